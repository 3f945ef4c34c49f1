/*
 * Gives typed access to the ten views of the title bar layout below a RelativeLayout root. inflate
 * builds the tree from base_titlebar_layout and passes its root to bind, which looks the views up
 * one by one in a fixed order. bind either returns a binding holding all of them or throws for the
 * first one missing. Each field is final and set once in the private constructor, so a binding
 * exists only when every view was found.
 */
package com.draretra.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draretra.base.R;

/**
 * TitleBar 布局视图
 */
public final class BaseTitlebarLayoutBinding implements ViewBinding {
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivOperationIcon;

  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final RelativeLayout rlOperation;

  @NonNull
  public final ImageView shadowView;

  @NonNull
  public final RelativeLayout titleBarLayout;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final TextView tvOperationLeft;

  @NonNull
  public final TextView tvOperationRight;

  @NonNull
  public final TextView tvTitle;

  /**
   * Not looked up; it is the view passed to bind, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Only bind calls this, after every lookup has returned a non-null view.
   */
  private BaseTitlebarLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivOperationIcon, @NonNull RelativeLayout rlBack,
      @NonNull RelativeLayout rlOperation, @NonNull ImageView shadowView,
      @NonNull RelativeLayout titleBarLayout, @NonNull RelativeLayout titleLayout,
      @NonNull TextView tvOperationLeft, @NonNull TextView tvOperationRight,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivOperationIcon = ivOperationIcon;
    this.rlBack = rlBack;
    this.rlOperation = rlOperation;
    this.shadowView = shadowView;
    this.titleBarLayout = titleBarLayout;
    this.titleLayout = titleLayout;
    this.tvOperationLeft = tvOperationLeft;
    this.tvOperationRight = tvOperationRight;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseTitlebarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseTitlebarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView below, so the returned
    // view is the layout root, not the parent.
    View root = inflater.inflate(R.layout.base_titlebar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseTitlebarLayoutBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, when a lookup fails, the throw below can report which id was
    // being searched.
    int id;
    missingId: {
      // Lookups search the root's descendants, not the root itself, and run in this order; if both
      // iv_back and tv_title are absent, only iv_back is reported, because the first null ends the
      // block.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_operation_icon;
      ImageView ivOperationIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivOperationIcon == null) {
        break missingId;
      }

      id = R.id.rl_back;
      RelativeLayout rlBack = ViewBindings.findChildViewById(rootView, id);
      if (rlBack == null) {
        break missingId;
      }

      id = R.id.rl_operation;
      RelativeLayout rlOperation = ViewBindings.findChildViewById(rootView, id);
      if (rlOperation == null) {
        break missingId;
      }

      id = R.id.shadow_view;
      ImageView shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.title_bar_layout;
      RelativeLayout titleBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleBarLayout == null) {
        break missingId;
      }

      id = R.id.title_layout;
      RelativeLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.tv_operation_left;
      TextView tvOperationLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvOperationLeft == null) {
        break missingId;
      }

      id = R.id.tv_operation_right;
      TextView tvOperationRight = ViewBindings.findChildViewById(rootView, id);
      if (tvOperationRight == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a RelativeLayout; it runs only
      // here, after all ten lookups succeed.
      return new BaseTitlebarLayoutBinding((RelativeLayout) rootView, ivBack, ivOperationIcon,
          rlBack, rlOperation, shadowView, titleBarLayout, titleLayout, tvOperationLeft,
          tvOperationRight, tvTitle);
    }
    // Reached only through a break; getResourceName turns the int id into a "package:id/name"
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
