/*
 * Gives typed access to the fallback empty-state view: a DefaultEmptyLayout root with an inner
 * LinearLayout, an image, a tips text and a refresh button. inflate builds the tree from
 * default_empty_layout and passes the root to bind, which resolves the four children in order and
 * throws for the first one missing.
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
import com.draretra.base.frame.widget.DefaultEmptyLayout;

/**
 * 兜底默认空布局
 */
public final class DefaultEmptyLayoutBinding implements ViewBinding {
  /**
   * A child found by id below the root, so it is a different view from rootView.
   */
  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final ImageView loadFailImgView;

  @NonNull
  public final TextView loadFailTipsView;

  @NonNull
  public final Button refreshBtn;

  /**
   * The inflated root, cast to DefaultEmptyLayout; getRoot returns it with that type.
   */
  @NonNull
  private final DefaultEmptyLayout rootView;

  private DefaultEmptyLayoutBinding(@NonNull DefaultEmptyLayout rootView,
      @NonNull LinearLayout emptyLayout, @NonNull ImageView loadFailImgView,
      @NonNull TextView loadFailTipsView, @NonNull Button refreshBtn) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.loadFailImgView = loadFailImgView;
    this.loadFailTipsView = loadFailTipsView;
    this.refreshBtn = refreshBtn;
  }

  @Override
  @NonNull
  public DefaultEmptyLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DefaultEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DefaultEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; addView below attaches when asked, so bind receives the
    // layout root.
    View root = inflater.inflate(R.layout.default_empty_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DefaultEmptyLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup sets id first; on a null result the break skips the return and the throw
      // reports that id, so a layout lacking refresh_btn passes three lookups and fails on the
      // fourth with a name ending in "id/refresh_btn".
      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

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

      id = R.id.refresh_btn;
      Button refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a missing child is reported before a
      // wrong root type would be.
      return new DefaultEmptyLayoutBinding((DefaultEmptyLayout) rootView, emptyLayout,
          loadFailImgView, loadFailTipsView, refreshBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
