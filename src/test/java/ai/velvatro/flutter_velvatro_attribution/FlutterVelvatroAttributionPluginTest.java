/*
 * Drives the attribution plugin through its method channel inside a Robolectric MainActivity. It
 * checks what reaches the VelvaTro class's static fields and what the plugin sends back to Dart.
 * Before each test, that static state and the messenger's received log are reset; the log is
 * cleared again after setup, so messages sent while launching are not counted. call sends one
 * method call from the Dart side and idles the main looper before the reply is read. openCampaign
 * and postToPage reach the campaign page and the objects its WebView exposes to script, so tests
 * can act on the page as well as on the channel.
 */
package ai.velvatro.flutter_velvatro_attribution;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.draretra.aigrammar.MainActivity;
import com.draretra.aigrammar.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ai.velvatro.sdk.VelvaTro;
import ai.velvatro.sdk.campaign.CampaignActivity;
import ai.velvatro.sdk.campaign.properties.ListenerPointProperties;
import ai.velvatro.sdk.campaign.properties.ListenerRedirectProperties;
import ai.velvatro.sdk.campaign.properties.ListenerShareProperties;
import ai.velvatro.sdk.request.response.EventResponse;
import io.flutter.plugin.common.BinaryMessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlutterVelvatroAttributionPluginTest {
    private ActivityController<MainActivity> controller;
    private BinaryMessenger messenger;

    @Before
    public void launch() throws Exception {
        for (Field field : VelvaTro.class.getFields()) { // the SDK stand-in's state is static
            // Only non-final public fields are reset: booleans go to false and everything else to
            // null. Callbacks and flags left by an earlier test are therefore gone before the
            // activity starts.
            if (!Modifier.isFinal(field.getModifiers())) field.set(null, field.getType() == boolean.class ? false : null);
        }
        // The loop leaves final fields alone, so these collections are emptied in place rather
        // than reassigned.
        VelvaTro.sentEvents.clear();
        VelvaTro.settings.clear();
        BinaryMessenger.received.clear();
        // With this set, starting an activity that cannot be resolved throws, as it would on a
        // device, so the plugin's campaign launch has to resolve for real.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Dart-side calls go through the engine's DartExecutor, the messenger the plugins
        // registered their channels on.
        messenger = controller.get().getFlutterEngine().getDartExecutor();
        BinaryMessenger.received.clear();
    }

    /**
     * Idling the main looper runs anything the handler posted, so the Reply's text, such as
     * "success null", is final when read.
     */
    private Reply call(String method, Object args) {
        Reply reply = new Reply();
        messenger.callFromDart("flutter_velvatro_attribution", method, args, reply);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /**
     * Arguments alternate key then value, so map("a", 1) gives {a=1}. Calling it with no arguments
     * gives an empty map, which the tests use to reach defaults.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /**
     * loadUrl must start CampaignActivity. Robolectric only records a started intent, so that
     * intent is used to build and run the activity itself.
     */
    private ActivityController<Activity> openCampaign(String url) {
        call("loadUrl", map("url", url));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CampaignActivity.class.getName(), opened.getComponent().getClassName());
        // The double cast widens CampaignActivity's class to Class<Activity> to fit the
        // controller's type.
        return Robolectric.buildActivity((Class<Activity>) (Class<?>) CampaignActivity.class, opened).setup();
    }

    /**
     * Looks up the object the page's WebView exposes under name and calls its postMessage
     * reflectively, as page script would.
     */
    private void postToPage(Activity campaign, String name, String message) throws Exception {
        Object listener = shadowOf(((CampaignActivity) campaign).webView).getJavascriptInterface(name);
        listener.getClass().getMethod("postMessage", String.class).invoke(listener, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoInstanceSetsUpOnceAndReplaysTheProfile() {
        // A non-map argument is answered with an error, not thrown.
        assertEquals("error error: Map argument expected", call("autoInstance", "bad").text);
        assertEquals("success null", call("setAppUser", map("userId", "u1", "userLevel", "2")).text);
        call("setAppUserInfo", map("userId", "u1", "nickName", "Ann", "tags", Arrays.asList("x")));
        // Before autoInstance, user calls answer success but leave the SDK settings empty; the
        // user and profile are held for later.
        assertTrue(VelvaTro.settings.isEmpty());

        // The first real setup applies the held user and profile. The settings show the plugin
        // identifying itself as flutter, plus the keys passed in.
        call("autoInstance", map("projectID", "p", "appKey", "k", "appSecret", "s"));
        assertEquals("flutter", VelvaTro.settings.get("sdkType"));
        assertEquals(true, VelvaTro.settings.get("isPlugin"));
        assertEquals("p k s u1", VelvaTro.settings.get("projectId") + " " + VelvaTro.settings.get("appKey") + " "
                + VelvaTro.settings.get("appSecret") + " " + VelvaTro.settings.get("userId"));
        // Profile fields that were never given read as empty strings.
        assertEquals("{userId=u1, nickName=Ann, avatar=, tags=[x], inviteCode=}", VelvaTro.settings.get("userInfo").toString());
        assertEquals(MainActivity.class.getName(), VelvaTro.settings.get("sessionActivity"));

        // A second autoInstance is ignored, so projectId stays "p".
        call("autoInstance", map("projectID", "other", "appKey", "k2", "appSecret", "s2"));
        assertEquals("p", VelvaTro.settings.get("projectId"));
        // After setup, setAppUser goes straight to the SDK. A missing userLevel becomes an empty
        // string, which is why the joined value is "u2 ".
        call("setAppUser", map("userId", "u2"));
        assertEquals("u2 ", VelvaTro.settings.get("userId") + " " + VelvaTro.settings.get("userLevel"));
        // Only userId and inviteCode are given, so nickName and avatar come through empty and tags
        // as an empty list.
        call("setAppUserInfo", map("userId", "u3", "inviteCode", "INV"));
        assertEquals("{userId=u3, nickName=, avatar=, tags=[], inviteCode=INV}", VelvaTro.settings.get("userInfo").toString());
    }

    @Test
    public void eventsReachTheSdkWithTheirValues() {
        call("register", map("userId", "u1", "nickName", "Ann", "tags", Arrays.asList("a", "b")));
        // login builds a full profile from just userId, filling the rest with empty values.
        call("login", map("userId", "u1"));
        // A null argument still sends the event, with an empty map.
        call("logout", null);
        call("customEvent", map("eventId", "lesson", "eventKeyValue", Collections.singletonMap("n", "3")));
        // With neither key given, the event id is empty and its values an empty map, which appears
        // as ",  {}" in the list.
        call("customEvent", map());
        call("codeSearch", map("code", "XYZ"));
        assertEquals("[register {userId=u1, nickName=Ann, avatar=, tags=[a, b], inviteCode=}, "
                + "login {userId=u1, nickName=, avatar=, tags=[], inviteCode=}, logout {}, lesson {n=3},  {}, "
                + "codeSearch {code=XYZ}]", VelvaTro.sentEvents.toString());
    }

    @Test
    public void settersReachTheSdkWithDefaults() {
        call("setLang", map("lang", "ja"));
        call("setNightMode", map("nightMode", true));
        call("setInitTitle", map("title", "Hi"));
        // Missing values fall back to defaults, titleSize 16 and launchCampaignDelay 0, as the
        // settings string shows.
        call("setTitleSize", map());
        call("setLaunchCampaignDelay", map());
        // Calls that take no arguments store true for their setting.
        call("setScreenOrientationAll", null);
        call("loadDelayRedirectUrl", null);
        call("setSimpleParameterMode", null);
        call("setIdSimpleMode", null);
        call("enableLogger", null);
        assertEquals("{lang=ja, nightMode=true, initTitle=Hi, titleSize=16, launchCampaignDelay=0, screenOrientationAll=true, "
                + "loadDelayRedirectUrl=true, simpleParameterMode=true, idSimpleMode=true}", VelvaTro.settings.toString());
        // enableLogger sets a flag rather than a settings entry.
        assertTrue(VelvaTro.loggerEnabled);
        assertEquals("not implemented", call("other", null).text);
    }

    @Test
    public void sdkCallbacksReachDartWithTheirPayloads() {
        for (String name : new String[]{"withEventCallback", "withEventListenerCallback", "withRedirectListenerCallback",
                "withPointListenerCallback", "withShareListenerCallback", "withLoginListenerCallback",
                "withRegListenerCallback", "withCampaignCreateCallback", "withCampaignDestroyCallback"}) {
            // Registering each callback answers success with no value.
            assertEquals("success null", call(name, null).text);
        }
        // Opening a campaign fires the create callback with the page URL, which is checked below.
        Activity campaign = openCampaign("https://c.example/1").get();
        EventResponse response = new EventResponse();
        response.linkHashId = "h";
        // Null keys and null values in linkData are both sent as empty strings, so this map
        // reaches Dart as {=v, k=}.
        response.linkData.put(null, "v");
        response.linkData.put("k", null);
        // Only start is set; the other campaign fields arrive as empty strings, while start keeps
        // 5.
        response.campaignData.start = 5L;
        VelvaTro.eventCallback.onSuccess(response);
        ListenerRedirectProperties redirect = new ListenerRedirectProperties();
        redirect.rewardInfo = new ListenerRedirectProperties.RewardInfo();
        redirect.rewardInfo.title = "coins";
        redirect.rewardInfo.kvData = Collections.singletonMap("n", "10");
        VelvaTro.redirectListenerCallback.onSuccess(campaign, redirect);
        // A redirect with no reward info is sent with an empty title and an empty kvData map.
        VelvaTro.redirectListenerCallback.onSuccess(campaign, new ListenerRedirectProperties());
        ListenerPointProperties point = new ListenerPointProperties();
        point.position = "top";
        VelvaTro.pointListenerCallback.onSuccess(campaign, point);
        VelvaTro.shareListenerCallback.onSuccess(campaign, new ListenerShareProperties().setShareLink("L"));
        VelvaTro.loginListenerCallback.onSuccess(campaign);
        VelvaTro.regListenerCallback.onSuccess(campaign);
        // Callbacks may post to the main thread, so the looper is idled before reading what Dart
        // received.
        shadowOf(Looper.getMainLooper()).idle();

        // The checks use contains on the joined log. Only the last check depends on position: the
        // login and register callbacks are the final two entries, both with empty payloads.
        String dart = BinaryMessenger.received.toString();
        assertTrue(dart, dart.contains("withCampaignCreateCallbackCB https://c.example/1"));
        assertTrue(dart, dart.contains("withEventCallbackCB {linkHashId=h, blackBox=, deviceStatus=, linkData={=v, k=}, "
                + "campaignData={campaignId=, title=, start=5, end=, status=}, fromUser={userId=, inviteCode=}}"));
        assertTrue(dart, dart.contains("rewardTitle=coins, kvData={n=10}}"));
        assertTrue(dart, dart.contains("rewardTitle=, kvData={}}"));
        assertTrue(dart, dart.contains("withPointListenerCallbackCB {campaignTitle=, campaignLang=, campaignUrl=, user=, position=top}"));
        assertTrue(dart, dart.contains("shareLink=L"));
        assertTrue(dart, dart.contains("withLoginListenerCallbackCB , flutter_velvatro_attribution withRegListenerCallbackCB ]"));

        // closeCampaignPage finishes the campaign page that the callbacks above were given.
        call("closeCampaignPage", null);
        assertTrue(campaign.isFinishing());
    }

    @Test
    public void campaignPageMessagesReachDartAndCloseFinishesOnce() throws Exception {
        ActivityController<Activity> campaign = openCampaign("https://c.example/2");
        assertEquals("https://c.example/2", shadowOf(((CampaignActivity) campaign.get()).webView).getLastLoadedUrl());
        String event = "{\"campaign_title\":\"T\",\"campaign_lang\":\"en\",\"user\":\"u\","
                + "\"arguments\":\"a\",\"scheme\":\"s\",\"campaignUrl\":\"c\",\"additionalParam\":\"p\"}";
        // With no event listener callback registered, a page event only sets the SDK flag, and
        // nothing reaches Dart.
        postToPage(campaign.get(), "LinkEventListener", event);
        assertTrue(VelvaTro.clickedAppEventListener);
        assertTrue(BinaryMessenger.received.isEmpty());
        // Before any callback has been registered, closeCampaignPage leaves the page open.
        call("closeCampaignPage", null);
        assertFalse(campaign.get().isFinishing());

        call("withEventListenerCallback", null);
        postToPage(campaign.get(), "LinkEventListener", event);
        // Only the first of these two messages reaches Dart. Its payload keeps arguments, scheme,
        // campaignUrl and additionalParam and drops the title, language and user. The message with
        // only arguments sends nothing.
        postToPage(campaign.get(), "LinkEventListener", "{\"arguments\":\"a\"}");
        assertEquals("[flutter_velvatro_attribution withEventListenerCallbackCB {arguments=a, scheme=s, campaignUrl=c, additionalParam=p}]",
                BinaryMessenger.received.toString());
        // Once a callback has received the page, closing finishes it. A page opened later with no
        // further callback stays open, so a close takes effect only once.
        call("closeCampaignPage", null);
        assertTrue(campaign.get().isFinishing());
        ActivityController<Activity> second = openCampaign("https://c.example/3");
        call("closeCampaignPage", null);
        assertFalse(second.get().isFinishing());
    }

    @Test
    public void shareMessagesOpenTheTargetOrReachDart() throws Exception {
        Activity campaign = openCampaign("https://c.example/4").get();
        // When no app handles the target scheme, the page's no_install_prompt is shown as a toast.
        postToPage(campaign, "LinkShareListener", "{\"target_scheme\":\"nosuch://x\",\"sharing_text\":\"t\",\"no_install_prompt\":\"Install it\"}");
        assertEquals("Install it", ShadowToast.getTextOfLatestToast());

        // Registers a browsable VIEW activity for the "line" scheme so that the next share message
        // resolves to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new android.content.ComponentName("line.app", "line.app.Share"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("line");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new android.content.ComponentName("line.app", "line.app.Share"), filter);
        postToPage(campaign, "LinkShareListener", "{\"target_scheme\":\"line://msg\",\"sharing_text\":\"t\"}");
        // Without a share callback, the plugin opens the target URI itself.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("line://msg"), opened.getData());

        // Once a share callback is registered, the message goes to Dart instead and no activity
        // starts. Missing fields get defaults, including the stock noInstallPrompt text.
        call("withShareListenerCallback", null);
        postToPage(campaign, "LinkShareListener", "{\"target_scheme\":\"line://msg\",\"sharing_text\":\"hi\",\"campaign_id\":\"c9\"}");
        assertEquals("[flutter_velvatro_attribution withShareListenerCallbackCB {campaignId=c9, targetScheme=line://msg, "
                + "noInstallPrompt=That social media platform is not installed., shareLink=, shareText=, sharingText=hi}]",
                BinaryMessenger.received.toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
