// Stand-in for the VelvaTro SDK's campaign screen: a WebView that carries LinkEventListener and
// LinkShareListener as JavaScript interfaces and loads the campaign url; it fires the campaign create
// and destroy callbacks.
package ai.velvatro.sdk.campaign;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import ai.velvatro.sdk.VelvaTro;
import ai.velvatro.sdk.campaign.properties.CampaignCallbackProperties;

public class CampaignActivity extends Activity {
    public static final String EXTRA_URL = "campaign_url";

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new LinkEventListener(this), "LinkEventListener");
        webView.addJavascriptInterface(new LinkShareListener(this), "LinkShareListener");
        setContentView(webView);
        webView.loadUrl(url());
        if (VelvaTro.campaignCreateCallback != null) {
            VelvaTro.campaignCreateCallback.onSuccess(this, new CampaignCallbackProperties().setCampaignUrl(url()));
        }
    }

    @Override
    protected void onDestroy() {
        if (VelvaTro.campaignDestroyCallback != null) {
            VelvaTro.campaignDestroyCallback.onSuccess(this, new CampaignCallbackProperties().setCampaignUrl(url()));
        }
        super.onDestroy();
    }

    private String url() {
        return getIntent().getStringExtra(EXTRA_URL);
    }
}
