// Stand-in for the VelvaTro attribution SDK (an ad-tech service that no registry serves). It keeps what
// it is told in public fields, records each event a builder sends in sentEvents, and opens CampaignActivity
// for Campaign.loadUrl. It never reaches a server: the callbacks registered with with...Callback are fired
// by whoever plays the SDK's part (a test, or the start) through the fields below.
package ai.velvatro.sdk;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ai.velvatro.sdk.campaign.CampaignBuilder;
import ai.velvatro.sdk.events.VelvaTroEvent;

public final class VelvaTro {
    public static final List<VelvaTroEvent> sentEvents = new ArrayList<>();
    /** Everything set through the SDK's setters, by name. */
    public static final Map<String, Object> settings = new LinkedHashMap<>();
    public static boolean loggerEnabled;
    public static boolean clickedAppEventListener;

    public static VelvaTroEvent.VelvaTroEventCallback eventCallback;
    public static CampaignBuilder.EventListenerCallback eventListenerCallback;
    public static CampaignBuilder.RedirectListenerCallback redirectListenerCallback;
    public static CampaignBuilder.PointListenerCallback pointListenerCallback;
    public static CampaignBuilder.ShareListenerCallback shareListenerCallback;
    public static CampaignBuilder.LoginListenerCallback loginListenerCallback;
    public static CampaignBuilder.RegListenerCallback regListenerCallback;
    public static CampaignBuilder.CampaignCreateCallback campaignCreateCallback;
    public static CampaignBuilder.CampaignDestroyCallback campaignDestroyCallback;

    private VelvaTro() {
    }

    public static void enableLogger() {
        loggerEnabled = true;
    }

    public static void setSDKType(String type) {
        settings.put("sdkType", type);
    }

    public static void setIsPlugin() {
        settings.put("isPlugin", true);
    }

    public static void setIdSimpleMode() {
        settings.put("idSimpleMode", true);
    }

    public static void setSimpleParameterMode() {
        settings.put("simpleParameterMode", true);
    }

    public static void autoInstance(Application application, String projectId, String appKey, String appSecret, String userId) {
        settings.put("projectId", projectId);
        settings.put("appKey", appKey);
        settings.put("appSecret", appSecret);
        settings.put("userId", userId);
    }

    public static void setAppUser(String userId, String userLevel) {
        settings.put("userId", userId);
        settings.put("userLevel", userLevel);
    }

    public static void setAppUserInfo(String userId, String nickName, String avatar, String[] tags, String inviteCode) {
        settings.put("userInfo", VelvaTroEvent.values("userId", userId, "nickName", nickName, "avatar", avatar,
                "tags", Arrays.asList(tags), "inviteCode", inviteCode));
    }

    public static SessionBuilder activitySessionBuilder(Activity activity) {
        return new SessionBuilder(activity);
    }

    public static VelvaTroEvent customEvent(Activity activity, String eventId) {
        return new VelvaTroEvent(eventId, VelvaTroEvent.values());
    }

    public static void setToggleClickAppEventListenerCallback(boolean clicked) {
        clickedAppEventListener = clicked;
    }

    public static CampaignBuilder.EventListenerCallback getEventListenerCallback() {
        return eventListenerCallback;
    }

    public static CampaignBuilder.ShareListenerCallback getShareListenerCallback() {
        return shareListenerCallback;
    }

    public static void withEventCallback(VelvaTroEvent.VelvaTroEventCallback callback) {
        eventCallback = callback;
    }

    public static void withEventListenerCallback(CampaignBuilder.EventListenerCallback callback) {
        eventListenerCallback = callback;
    }

    public static void withRedirectListenerCallback(CampaignBuilder.RedirectListenerCallback callback) {
        redirectListenerCallback = callback;
    }

    public static void withPointListenerCallback(CampaignBuilder.PointListenerCallback callback) {
        pointListenerCallback = callback;
    }

    public static void withShareListenerCallback(CampaignBuilder.ShareListenerCallback callback) {
        shareListenerCallback = callback;
    }

    public static void withLoginListenerCallback(CampaignBuilder.LoginListenerCallback callback) {
        loginListenerCallback = callback;
    }

    public static void withRegListenerCallback(CampaignBuilder.RegListenerCallback callback) {
        regListenerCallback = callback;
    }

    public static void withCampaignCreateCallback(CampaignBuilder.CampaignCreateCallback callback) {
        campaignCreateCallback = callback;
    }

    public static void withCampaignDestroyCallback(CampaignBuilder.CampaignDestroyCallback callback) {
        campaignDestroyCallback = callback;
    }

    public static final class SessionBuilder {
        private final Activity activity;

        SessionBuilder(Activity activity) {
            this.activity = activity;
        }

        public SessionBuilder isAutoInitialization(boolean auto) {
            settings.put("autoInitialization", auto);
            return this;
        }

        public void sessionInit() {
            settings.put("sessionActivity", activity.getClass().getName());
        }
    }

    public static final class Campaign {
        private Campaign() {
        }

        public static CampaignBuilder loadUrl(Activity activity, String url) {
            return new CampaignBuilder(activity, url);
        }

        public static void loadDelayRedirectUrl(Activity activity) {
            settings.put("loadDelayRedirectUrl", true);
        }

        public static void setScreenOrientationAll() {
            settings.put("screenOrientationAll", true);
        }

        public static void setNightMode(boolean nightMode) {
            settings.put("nightMode", nightMode);
        }

        public static void setInitTitle(String title) {
            settings.put("initTitle", title);
        }

        public static void setTitleSize(int size) {
            settings.put("titleSize", size);
        }

        public static void setLaunchCampaignDelay(int delay) {
            settings.put("launchCampaignDelay", delay);
        }

        public static void setLang(String lang) {
            settings.put("lang", lang);
        }
    }

    public static final class DefaultEvent {
        private DefaultEvent() {
        }

        public static VelvaTroEvent codeSearch(Activity activity, String code) {
            return new VelvaTroEvent("codeSearch", VelvaTroEvent.values("code", code));
        }

        public static VelvaTroEvent register(Activity activity, String userId, String nickName, String avatar,
                                             String[] tags, String inviteCode) {
            return new VelvaTroEvent("register", VelvaTroEvent.values("userId", userId, "nickName", nickName,
                    "avatar", avatar, "tags", Arrays.asList(tags), "inviteCode", inviteCode));
        }

        public static VelvaTroEvent login(Activity activity, String userId, String nickName, String avatar,
                                          String[] tags, String inviteCode) {
            return new VelvaTroEvent("login", VelvaTroEvent.values("userId", userId, "nickName", nickName,
                    "avatar", avatar, "tags", Arrays.asList(tags), "inviteCode", inviteCode));
        }

        public static VelvaTroEvent logout(Activity activity) {
            return new VelvaTroEvent("logout", VelvaTroEvent.values());
        }
    }
}
