/*
 * Wraps a binding activity's content in a frame layout that holds a title bar, and pushes the
 * content down by the bar's height. When hasTitleBar() returns true, setContentView inflates the
 * frame around the given view. initBaseViews then finds the bar and root and places mContentLayout
 * with a top margin equal to the title bar height. That margin drops to 0 when the bar is GONE or
 * contentFit() is true. setTitleBarVisible and setTitleBarCoverContent change the margin
 * afterwards, and the title, image and colour setters do nothing while no bar was found.
 */
package com.draretra.base.mvvm.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.draretra.base.R
import com.draretra.base.frame.widget.BaseTitleBar
import com.draretra.base.util.DensityUtils
import com.draretra.base.util.SoftInputManager

abstract class BaseTitleBindingActivity<VB : ViewBinding> : BaseBindingActivity<VB>() {
    var baseTitleBar: BaseTitleBar? = null
        private set

    override fun initBaseViews() {
        if (hasTitleBar()) {
            // Assigned only when hasTitleBar() is true; otherwise it stays null and every setter
            // below returns early.
            baseTitleBar = find(R.id.title_bar)
            mBaseView = find(R.id.base_root_layout)
            addViewToRootLayout(mContentLayout)
            // The back action hides the soft keyboard before finishing, so the keyboard does not
            // outlive the activity.
            baseTitleBar?.setLeftBackListener {
                SoftInputManager.hideSoftInput(this)
                finish()
            }
        }
    }

    private var layoutId: Int? = null


    override fun setContentView(view: View) {
        if (hasTitleBar()) {
            val rootView = LayoutInflater.from(this).inflate(R.layout.activity_ht_frame_base, null)
            (rootView as ViewGroup).addView(view, 0)
            super.setContentView(rootView)
        } else {
            super.setContentView(view)
        }
    }

    override fun addViewToRootLayout(view: View) {
        // A parentless view gets fresh full-size FrameLayout params whose top margin leaves room
        // for the bar, for example 48 px when getTitlebarHeight returns 48.
        if (view.parent == null) {
            val rootView = find<ViewGroup>(R.id.base_root_layout)
            val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            lp.topMargin = DensityUtils.getTitlebarHeight(context)
            if (baseTitleBar?.visibility == View.GONE || contentFit()) {
                lp.topMargin = 0
            }
            // Any failure while attaching is printed and swallowed, so the view may end up not
            // attached.
            try {
                rootView.removeView(view)
                rootView.addView(view, 0, lp)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // An already attached view only has its margin updated, and only if its params are
            // FrameLayout.LayoutParams; other params are left unchanged.
            if (hasTitleBar()) {
                (view.layoutParams as? FrameLayout.LayoutParams)?.apply {
                    topMargin = DensityUtils.getTitlebarHeight(context)
                    if (baseTitleBar?.visibility == View.GONE || contentFit()) {
                        topMargin = 0
                    }
                    view.layoutParams = this
                }
            }
        }
        // With contentFit() the content sits under the bar, so the bar is made transparent to let
        // it show through.
        if (contentFit()) {
            baseTitleBar?.setTitleBarBackgroundColor(R.color.transparent)
        }
    }

    open fun setTitleBarVisible(isVisible: Boolean) {
        baseTitleBar?.visibility = if (isVisible) View.VISIBLE else View.GONE
        // The cast requires mContentLayout to already carry FrameLayout.LayoutParams, otherwise it
        // throws.
        val params = mContentLayout.layoutParams as FrameLayout.LayoutParams
        params.topMargin = if (isVisible) DensityUtils.getTitlebarHeight(context) else 0
        mContentLayout.layoutParams = params
    }

    /**
     * Keeps the bar shown but removes the content offset, so the bar overlays the top of the
     * content.
     */
    protected open fun setTitleBarCoverContent() {
        baseTitleBar?.visibility = View.VISIBLE
        val params = mContentLayout.layoutParams as FrameLayout.LayoutParams
        params.topMargin = 0
        mContentLayout.layoutParams = params
    }

    open fun contentFit(): Boolean = false

    protected open fun hasTitleBar(): Boolean {
        return true
    }

    open fun setLeftImage(resId: Int) {
        baseTitleBar ?: return
        // Replacing the left image also rebinds the same hide-keyboard-and-finish action.
        baseTitleBar?.setLeftImage(resId) {
            SoftInputManager.hideSoftInput(this)
            finish()
        }
    }


    override fun setTitle(titleId: Int) {
        baseTitleBar ?: return
        baseTitleBar?.setTitleText(titleId)
    }


    open fun setTitle(title: String) {
        baseTitleBar ?: return
        baseTitleBar?.setTitleText(title)
    }

    open fun setTitleBgColor(color: Int) {
        baseTitleBar ?: return
        baseTitleBar?.setTitleBarBackgroundColor(color)
    }
}
