/*
 * Loads a Facebook Audience Network native banner for the TradPlus mediation layer and reports
 * each outcome through the CustomEventAdViewListener. loadAdView reads the placement id, layout
 * name and dp size from the extras, applies the privacy flags, initialises the SDK and starts the
 * load. The shared nativeAdListener then receives the results: on a load for the current ad,
 * inflateAd builds the view from the named layout when one was given, and the listener gets that
 * view and the raw ad. onInvalidate unregisters and clears the ad, so later results for it are
 * ignored.
 */
package com.tradplus.ads.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.tradplus.ads.mobileads.CustomEventAdView;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.TestDeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookNativeBanner extends CustomEventAdView {
    private Context mCxt;
    private String _pid;
    /**
     * Width and height in dp; they become 320 by 50 when neither is positive.
     */
    private Integer mWidth, mHeight;
    /**
     * Receives load, failure, click and impression reports; the SDK callbacks check it for null
     * before use.
     */
    private CustomEventAdViewListener _customEvnetAdViewListener;
    private NativeBannerAd mNativeBannerAd;
    private String _layoutName;    //承载自定义view的layout

    private String TAG = "FacebookNativeBanner";
    /**
     * Must run before any callback can fire, since it stores the context and listener those
     * callbacks use; without a placementId in serverExtras, _pid stays null.
     */
    @Override
    protected void loadAdView(Context context, CustomEventAdViewListener customEventAdViewListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.i(TAG, "loadAdView: ");
        mCxt = context;

        if (serverExtras != null && serverExtras.size() > 0) {
            if (serverExtras.containsKey("placementId")) {
                _pid = serverExtras.get("placementId");
            }
        }


        //获取Factory中放置的extra参数，可能有宽和高的值（可能没有）
        if (localExtras != null && localExtras.size() > 0) {
            // The layout is looked up by this name in inflateAd; when it is absent or empty,
            // onAdLoaded hands over an empty View instead.
            _layoutName = (String) localExtras.get("com_ad_layout_banner_name");

            //可能为null，设置时为int型的dp值
            mWidth = (Integer) localExtras.get("com_mopub_ad_width");
            mHeight = (Integer) localExtras.get("com_mopub_ad_height");
        }

        // A missing width or height counts as 0.
        mWidth = mWidth == null ? 0 : mWidth;
        mHeight = mHeight == null ? 0 : mHeight;
        //如果没有获取到后台配置的宽和高，传默认宽和高给Facebook
        if (mWidth <= 0 && mHeight <= 0) {
            // The default applies only when both are non-positive: width 0 and height 0 become 320
            // by 50, while width 300 with height 0 stays as given.
            mWidth = 320;
            mHeight = 50;
        }

        // Stored before the COPPA check so that its failure can be reported through this listener.
        _customEvnetAdViewListener = customEventAdViewListener;

        if(localExtras != null && localExtras.size() > 0){
            Log.i("FacebookNativeBanner", "suportGDPR ccpa: " + localExtras.get("CCPA") + ":COPPA:" + localExtras.get("COPPA"));
            // CCPA true sets an empty data processing option list; false sets LDU with the numeric
            // arguments 1 and 1000. Both go to the SDK's global AdSettings.
            if(localExtras.containsKey("CCPA")){
                if((boolean) localExtras.get("CCPA")){
                    AdSettings.setDataProcessingOptions(new String[]{});
                }else{
                    AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 1, 1000);
                }
            }
            // With COPPA true the load stops before the SDK is initialised and is reported as no
            // fill.
            if(localExtras.containsKey("COPPA")){
                if((boolean)localExtras.get("COPPA")){
                    _customEvnetAdViewListener.onAdViewFailed(TradPlusErrorCode.NETWORK_NO_FILL);
                    return;
                }
            }
        }

        FacebookInitializeHelper.initialize(context);

        //广告加载时，是否需要设置测试模式
        AdSettings.setTestMode(TestDeviceUtil.getInstance().isNeedTestDevice());

        // A new ad object replaces any earlier one, and onAdLoaded compares results against this
        // reference, so results for older loads are dropped.
        mNativeBannerAd = new NativeBannerAd(mCxt, _pid);
        // MediaCacheFlag.ALL asks the SDK to cache all of the ad's media; the shared listener
        // receives the results.
        mNativeBannerAd.loadAd(mNativeBannerAd.buildLoadAdConfig()
                .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                .withAdListener(nativeAdListener)
                .build());

    }


    @Override
    protected void onInvalidate() {
        Log.i(TAG, "onInvalidate: ");
        // Unregistering releases the views bound in inflateAd, and the null reference makes
        // onAdLoaded ignore any late result.
        if (mNativeBannerAd != null) {
            mNativeBannerAd.unregisterView();
            mNativeBannerAd = null;
        }
    }

    //填充广告
    private LinearLayout inflateAd(NativeBannerAd nativeBannerAd) {

        String advertiserName = nativeBannerAd.getAdvertiserName();
        String title = nativeBannerAd.getAdSocialContext();
        String cta = nativeBannerAd.getAdCallToAction();
        String sponsoredLabel = nativeBannerAd.getSponsoredTranslation();

        Log.d(TAG, "inflateAd nativeBannerAd: " +advertiserName + ":title:" + title +"::"+ cta +";;;;"+sponsoredLabel);

        // Unregister last ad
        nativeBannerAd.unregisterView();

        Log.i(TAG, "inflateAd _layoutName: " + _layoutName);
        // The layout is resolved by name at runtime. Its root must be a LinearLayout that contains
        // every id looked up below, or a cast or view access fails.
        int resId = mCxt.getResources().getIdentifier(_layoutName, "layout", mCxt.getPackageName());

        LinearLayout adView = (LinearLayout) LayoutInflater.from(mCxt).inflate(resId, null, false);
        float scale = mCxt.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding: 320 dp at density 2.75 gives 880 + 0.5, which is
        // cast to 880; the height wraps its content.
        int realWidth = (int)(mWidth * scale + 0.5f);
        adView.setLayoutParams(new LinearLayout.LayoutParams(realWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        int nativeAdTitleId = mCxt.getResources().getIdentifier("native_ad_title", "id", mCxt.getPackageName());
        int nativeAdSocialContextId = mCxt.getResources().getIdentifier("native_ad_social_context", "id", mCxt.getPackageName());
        int nativeAdSponsoredLabelId = mCxt.getResources().getIdentifier("native_ad_sponsored_label", "id", mCxt.getPackageName());
        int nativeAdCallToActionId = mCxt.getResources().getIdentifier("native_ad_call_to_action", "id", mCxt.getPackageName());

        TextView nativeAdTitle = (TextView)adView.findViewById(nativeAdTitleId);
        TextView nativeAdSocialContext = (TextView)adView.findViewById(nativeAdSocialContextId);
        TextView nativeAdSponsoredLabel = (TextView)adView.findViewById(nativeAdSponsoredLabelId);
        Button nativeAdCallToAction = (Button)adView.findViewById(nativeAdCallToActionId);

        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        Log.i(TAG, "inflateAd nativeAdTitle: " + nativeAdTitle.getText().toString());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());

        int nativeMediaId = mCxt.getResources().getIdentifier("native_icon_view", "id", mCxt.getPackageName());
        int nativeImageViewIconID = mCxt.getResources().getIdentifier("image_view_icon_view", "id", mCxt.getPackageName());
        int nativeAdIconViewId = mCxt.getResources().getIdentifier("ad_choices_container", "id", mCxt.getPackageName());

        // This MediaView is passed as the ad icon to registerViewForInteraction below.
        MediaView nativeAdIconView = (MediaView)adView.findViewById(nativeMediaId);
        nativeAdIconView.setVisibility(View.VISIBLE);

        ImageView imageViewIconView = (ImageView)adView.findViewById(nativeImageViewIconID);

        // Add the AdChoices icon
        FrameLayout frameLayout = adView.findViewById(nativeAdIconViewId);
        // The AdChoices view replaces any children the container already has.
        AdOptionsView adChoicesView = new AdOptionsView(mCxt, mNativeBannerAd, null, AdOptionsView.Orientation.HORIZONTAL, 20);
        frameLayout.removeAllViews();
        frameLayout.addView(adChoicesView);

        nativeAdSponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button are registered as clickable; their clicks
        // come back through onAdClicked.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);

        return adView;
    }

    NativeAdListener nativeAdListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
            Log.i(TAG, "onMediaDownloaded: ");
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // FacebookErrorUtil converts the SDK error to a TradPlus error code.
            Log.i(TAG, "onError: " + adError.getErrorMessage() + ":errorCode:" + adError.getErrorCode());
            if(_customEvnetAdViewListener != null){
                _customEvnetAdViewListener.onAdViewFailed(FacebookErrorUtil.getTradPlusErrorCode(adError));
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            //必须判断是否是当前mNativeBannerAd所载入的广告，否则会出现view展示错乱的问题
            Log.i(TAG, "onAdLoaded: ");
            if (mNativeBannerAd == null || mNativeBannerAd != ad) {
                return;
            }


            //回调填充的广告view
            if(!TextUtils.isEmpty(_layoutName)){
                LinearLayout adView = inflateAd(mNativeBannerAd);
                if(_customEvnetAdViewListener != null)
                    _customEvnetAdViewListener.onAdViewLoaded(adView);
            }else{
                if(_customEvnetAdViewListener != null)
                    _customEvnetAdViewListener.onAdViewLoaded(new View(mCxt));
            }

            //将广告源对象传递回TradPlus
            if(_customEvnetAdViewListener != null) {
                // This is sent after the view callback in either branch, so TradPlus gets the ad
                // object even without a custom layout.
                _customEvnetAdViewListener.onAdsSourceLoaded(mNativeBannerAd);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.i(TAG, "onAdClicked: ");
            if(_customEvnetAdViewListener != null){
                _customEvnetAdViewListener.onAdViewClicked();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Log.i(TAG, "onLoggingImpression: ");
            // An SDK impression is reported to TradPlus as onAdViewExpanded.
            if(_customEvnetAdViewListener != null){
                _customEvnetAdViewListener.onAdViewExpanded();
            }
        }
    };
}
