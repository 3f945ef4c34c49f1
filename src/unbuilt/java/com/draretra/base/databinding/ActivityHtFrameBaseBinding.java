/*
 * Gives typed access to a FrameLayout screen frame that carries a title bar. inflate builds the
 * tree from activity_ht_frame_base and passes its root to bind, which finds the title bar among
 * the root's descendants and throws when it is absent.
 */
package com.draretra.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draretra.base.R;
import com.draretra.base.frame.widget.BaseTitleBar;

/**
 * 含有TitleBar 的布局视图
 */
public final class ActivityHtFrameBaseBinding implements ViewBinding {
  /**
   * Same object as rootView; bind casts the root itself instead of searching for a child, so this
   * field and getRoot return one view.
   */
  @NonNull
  public final FrameLayout baseRootLayout;

  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BaseTitleBar titleBar;

  private ActivityHtFrameBaseBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout baseRootLayout, @NonNull BaseTitleBar titleBar) {
    this.rootView = rootView;
    this.baseRootLayout = baseRootLayout;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHtFrameBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHtFrameBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching is requested, because the parent only
    // supplies layout params here; addView below does the attaching, so bind always receives the
    // layout's own root, not the parent.
    View root = inflater.inflate(R.layout.activity_ht_frame_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHtFrameBaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // 根布局本身即 baseRootLayout
      FrameLayout baseRootLayout = (FrameLayout) rootView;

      id = R.id.title_bar;
      BaseTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        // Jumps past the return to the throw while id still holds R.id.title_bar, so the message
        // names that view, ending in "id/title_bar".
        break missingId;
      }

      return new ActivityHtFrameBaseBinding((FrameLayout) rootView, baseRootLayout, titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
