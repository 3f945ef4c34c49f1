/*
 * Builds a Flutter platform view that shows a native banner ad already held in the DataBean cache,
 * with creation params choosing the entry and how it is shown. The constructor reads the params,
 * fetches the ad, renders it through checkUi, opens a method channel for this view and wires the
 * optional close button to it. dispose destroys an AdMob native view, drops the ad and detaches
 * the channel handler.
 */
package com.example.ht_flutter_plugin_tradplus.view;

import android.content.Context;
import android.view.View;

import com.example.ht_flutter_plugin_tradplus.R;
import com.example.ht_flutter_plugin_tradplus.analysis.Admob;
import com.example.ht_flutter_plugin_tradplus.analysis.FaceBook;
import com.example.ht_flutter_plugin_tradplus.context.ContextAds;
import com.example.ht_flutter_plugin_tradplus.model.DataBean;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class BannerView implements PlatformView, MethodChannel.MethodCallHandler {
    View view;
    Context context;
    Object object;
    MethodChannel methodChannel;

    public BannerView(Context context, BinaryMessenger binaryMessenger, int id, Map<String, Object> params) {
        this.context = context;
        // Defaults apply when Flutter omits a key: index 0, isGetAndRemove true, type from
        // ContextAds, cacheType empty, isShowClose false and seeText from the see_more string.
        int index = 0;
        boolean isGetAndRemove = true;

        if (params.containsKey("index")) {
            index = (int) params.get("index");
        }

        if (params.containsKey("isGetAndRemove")) {
            isGetAndRemove = (boolean) params.get("isGetAndRemove");
        }

        String type = ContextAds.bannerAdsViewListType;

        if (params.containsKey("type")) {
            type = (String) params.get("type");
        }

        String cacheType = "";
        if (params.containsKey("cacheType")) {
            cacheType = (String) params.get("cacheType");
        }

        boolean isShowClose = false;
        if (params.containsKey("isShowClose")) {
            isShowClose = (boolean) params.get("isShowClose");
        }


        String seeText = context.getString(R.string.see_more);

        if (params.containsKey("seeText")) {
            seeText = (String) params.get("seeText");
        }

        // By default the ad is taken out of the cache, so no other banner can show it; with
        // isGetAndRemove false it is read by cacheType, index and type and stays cached.
        if (isGetAndRemove) {
            object = DataBean.getSingleton().getAndRemove(cacheType);
        } else {
            object = DataBean.getSingleton().get(cacheType, index, type);
        }


        // checkUi returns null when no ad was found or the ad is of another type; the banner is
        // then an empty view.
        view = checkUi(seeText);
        if (view == null) {
            view = new View(context);
        }

        // The channel name ends in the platform view id, so id 3 gives BannerView_3 and each
        // banner has its own channel to Dart.
        methodChannel = new MethodChannel(binaryMessenger, "com.example.ht_flutter_plugin_tradplus.view/BannerView_" + id);
        methodChannel.setMethodCallHandler(this);

        // Only ad layouts that contain iv_close get a close button; the empty fallback view has
        // none, so nothing is wired for it.
        View iv_close = view.findViewById(R.id.iv_close);

        if (iv_close != null) {
            if (isShowClose) {
                iv_close.setVisibility(View.VISIBLE);
            } else {
                iv_close.setVisibility(View.GONE);
            }

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    methodChannel.invokeMethod("isClose", null);
                }
            });
        }

    }

    public View checkUi(String seeText) {
        if (object != null) {
            if (object instanceof UnifiedNativeAd) {
                return Admob.setBannerView((UnifiedNativeAd) object, context, seeText);
            } else if (object instanceof NativeBannerAd) {
                return FaceBook.setBannerView((NativeBannerAd) object, context, seeText);
            }
        }
        return null;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void dispose() {
        // Only AdMob native views are destroyed here; a Facebook banner view is simply dropped.
        if (view instanceof UnifiedNativeAdView) {
            UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) view;
            unifiedNativeAdView.destroy();
        }

        view = null;
        object = null;
        // Detaching the handler stops calls on this banner's channel from reaching a disposed
        // instance.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

    }
}
