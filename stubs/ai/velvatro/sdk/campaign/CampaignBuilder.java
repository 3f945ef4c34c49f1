// Stand-in for the VelvaTro SDK's campaign builder and its callback interfaces: build() opens the
// stand-in campaign screen on the url.
package ai.velvatro.sdk.campaign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ai.velvatro.sdk.campaign.properties.CampaignCallbackProperties;
import ai.velvatro.sdk.campaign.properties.ListenerEventProperties;
import ai.velvatro.sdk.campaign.properties.ListenerPointProperties;
import ai.velvatro.sdk.campaign.properties.ListenerRedirectProperties;
import ai.velvatro.sdk.campaign.properties.ListenerShareProperties;

public class CampaignBuilder {
    public interface EventListenerCallback {
        void onSuccess(Context campaignActivity, ListenerEventProperties properties);
    }

    public interface RedirectListenerCallback {
        void onSuccess(Context campaignActivity, ListenerRedirectProperties properties);
    }

    public interface PointListenerCallback {
        void onSuccess(Context campaignActivity, ListenerPointProperties properties);
    }

    public interface ShareListenerCallback {
        void onSuccess(Context campaignActivity, ListenerShareProperties properties);
    }

    public interface LoginListenerCallback {
        void onSuccess(Context campaignActivity);
    }

    public interface RegListenerCallback {
        void onSuccess(Context campaignActivity);
    }

    public interface CampaignCreateCallback {
        void onSuccess(Context campaignActivity, CampaignCallbackProperties properties);
    }

    public interface CampaignDestroyCallback {
        void onSuccess(Context campaignActivity, CampaignCallbackProperties properties);
    }

    private final Activity activity;
    private final String url;

    public CampaignBuilder(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void build() {
        activity.startActivity(new Intent(activity, CampaignActivity.class).putExtra(CampaignActivity.EXTRA_URL, url));
    }
}
