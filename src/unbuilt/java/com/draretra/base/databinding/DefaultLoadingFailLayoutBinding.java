/*
 * Gives typed access to the fallback load-failure view: a DefaultFailLayout root with a button, an
 * image, a tips text and a reload layout. inflate builds the tree from default_loading_fail_layout
 * and passes the root to bind, which resolves the children in order and throws for the first one
 * missing.
 */
package com.draretra.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draretra.base.R;
import com.draretra.base.frame.widget.DefaultFailLayout;

/**
 * 页面兜底加载默认失败布局
 */
public final class DefaultLoadingFailLayoutBinding implements ViewBinding {
  @NonNull
  public final Button btn;

  /**
   * Same object as rootView; the constructor receives the one cast root for both parameters.
   */
  @NonNull
  public final DefaultFailLayout defaultFailLayout;

  @NonNull
  public final ImageView loadFailImgView;

  @NonNull
  public final TextView loadFailTipsView;

  @NonNull
  public final LinearLayout reloadLayout;

  @NonNull
  private final DefaultFailLayout rootView;

  private DefaultLoadingFailLayoutBinding(@NonNull DefaultFailLayout rootView, @NonNull Button btn,
      @NonNull DefaultFailLayout defaultFailLayout, @NonNull ImageView loadFailImgView,
      @NonNull TextView loadFailTipsView, @NonNull LinearLayout reloadLayout) {
    this.rootView = rootView;
    this.btn = btn;
    this.defaultFailLayout = defaultFailLayout;
    this.loadFailImgView = loadFailImgView;
    this.loadFailTipsView = loadFailTipsView;
    this.reloadLayout = reloadLayout;
  }

  @Override
  @NonNull
  public DefaultFailLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DefaultLoadingFailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DefaultLoadingFailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; addView below attaches when asked, so bind receives the
    // layout root.
    View root = inflater.inflate(R.layout.default_loading_fail_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DefaultLoadingFailLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // btn is looked up before the root is cast, so a layout lacking btn reports the missing id
      // even when the root is not a DefaultFailLayout.
      id = R.id.btn;
      Button btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      // From here on, a wrong root type throws ClassCastException before the remaining three
      // lookups run.
      DefaultFailLayout defaultFailLayout = (DefaultFailLayout) rootView;

      id = R.id.load_fail_img_view;
      ImageView loadFailImgView = ViewBindings.findChildViewById(rootView, id);
      if (loadFailImgView == null) {
        break missingId;
      }

      id = R.id.load_fail_tips_view;
      TextView loadFailTipsView = ViewBindings.findChildViewById(rootView, id);
      if (loadFailTipsView == null) {
        break missingId;
      }

      id = R.id.reload_layout;
      LinearLayout reloadLayout = ViewBindings.findChildViewById(rootView, id);
      if (reloadLayout == null) {
        break missingId;
      }

      return new DefaultLoadingFailLayoutBinding(defaultFailLayout, btn, defaultFailLayout,
          loadFailImgView, loadFailTipsView, reloadLayout);
    }
    // id holds the last value set before the break, one of btn, load_fail_img_view,
    // load_fail_tips_view or reload_layout, never the root's id, since the root is cast and not
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
