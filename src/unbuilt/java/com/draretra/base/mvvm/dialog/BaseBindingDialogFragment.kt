/*
 * Base dialog fragment that inflates a binding picked from the subclass's generic type argument,
 * sizes and places its window, and runs subclass setup hooks. onCreateView reads the first type
 * argument by reflection. If that class directly extends ViewDataBinding, it inflates layoutResId
 * through DataBindingUtil; otherwise it delegates to ViewBindingUtil. onActivityCreated applies
 * the width, height, gravity, animation and padding chosen through the setters and overridable
 * hooks, so the setters must be called before it runs. onViewCreated then calls initView,
 * initListener and initData in that order.
 */
package com.draretra.base.mvvm.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.IdRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import com.draretra.base.R
import com.draretra.base.frame.view.BaseView
import com.draretra.base.mvvm.activity.ViewBindingUtil
import com.draretra.base.util.DensityUtils
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.FragmentEvent
import com.trello.rxlifecycle3.components.support.RxAppCompatDialogFragment
import java.lang.reflect.ParameterizedType

abstract class BaseBindingDialogFragment<VB : ViewBinding> : RxAppCompatDialogFragment(), BaseView {
    private var mGravity = 0
    private var isResetHeight = false
    private var isResetWidth = false

    private var _binding: VB? = null

    /**
     * Non-null only once onCreateView has assigned the binding; reading it earlier throws.
     */
    protected val mBinding: VB
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val type = javaClass.genericSuperclass
        // Requires the concrete class to extend this one directly with a concrete class as type
        // argument, or the casts throw. Only the immediate superclass's simple name is compared.
        if ((type as ParameterizedType).actualTypeArguments[0].let { it as Class<*> }.superclass.simpleName == "ViewDataBinding") {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutResId, null, false).apply {
                // Setting the lifecycle owner lets LiveData bound in the layout update with this
                // fragment's lifecycle.
                lifecycleOwner = this@BaseBindingDialogFragment
            }
            _binding = binding as VB
        } else {
            _binding = ViewBindingUtil.inflateWithGeneric(this, layoutInflater)
        }
        return _binding?.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run in onCreate, before the dialog is built, for the no-title fullscreen
        // style to apply.
        setStyle(STYLE_NO_TITLE, R.style.CommonDialog_Fullscreen)
    }

    open val layoutHeight: Int
        /**
         * 设置布局高度
         */
        get() = WindowManager.LayoutParams.WRAP_CONTENT
    protected abstract val layoutResId: Int
    override fun showNetErrorView() {}

    open val layoutWidth: Int
        /**
         * 设置布局宽度
         */
        get() = WindowManager.LayoutParams.MATCH_PARENT

    /**
     * 是否重置高度
     */
    open fun setResetHeight(isResetHeight: Boolean) {
        this.isResetHeight = isResetHeight
    }

    /**
     * 是否重置宽度
     */
    open fun setResetWidth(isResetWidth: Boolean) {
        this.isResetWidth = isResetWidth
    }

    /**
     * 设置gravity
     */
    fun setGravity(gravity: Int) {
        mGravity = gravity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window ?: return
        val screenWidth = DensityUtils.getScreenWidth(context)
        val screenHeight = DensityUtils.getScreenHeight(context)
        val statusBarHeight = DensityUtils.getStatusBarHeight(context)
        val attributes = window.attributes
        // isResetWidth selects layoutWidth; otherwise the window takes the full screen width.
        if (isResetWidth) attributes.width = layoutWidth else {
            attributes.width = screenWidth
        }
        // isResetHeight fills the screen below the status bar, for example 2400 - 80 = 2320 px;
        // otherwise layoutHeight (WRAP_CONTENT by default) is used.
        if (isResetHeight) {
            attributes.height = screenHeight - statusBarHeight
        } else {
            attributes.height = layoutHeight
        }
        // Gravity 0 means no gravity was set, so the window keeps its default.
        if (mGravity != 0) {
            attributes.gravity = mGravity
        }
        window.attributes = attributes
        // 0 is the default and means no custom animation style is applied.
        if (setWindowAnimations() != 0) {
            window.setWindowAnimations(setWindowAnimations())
        }
        // The same horizontal value pads left and right, and the same vertical value pads top and
        // bottom.
        window.decorView.setPadding(horizontalPadding(), verticalPadding(), horizontalPadding(), verticalPadding())
    }

    open fun horizontalPadding(): Int {
        return 0
    }

    open fun verticalPadding(): Int {
        return 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        initData()
    }

    override fun getLifecycleProvider(): LifecycleProvider<FragmentEvent> = this

    protected abstract fun initView()
    protected abstract fun initListener()
    protected abstract fun initData()
    override fun dismiss() {
        // Dismissal always allows state loss, and any exception is printed rather than rethrown.
        try {
            hideSoftInput()
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open protected fun setWindowAnimations(): Int {
        return 0
    }

    /**
     * 添加到FragmentManager
     */
    open fun show(manager: FragmentManager?) {
        // A null manager makes this a no-op. The class name serves as the fragment tag.
        manager ?: return
        try {
            super.show(manager, this.javaClass.name)
        } catch (e: Exception) {
            // If the normal show throws, the fragment is added by a transaction committed
            // immediately while allowing state loss.
            manager.beginTransaction().add(this, this.javaClass.name)
                .commitNowAllowingStateLoss()
        }
    }

    protected fun <T : View> find(@IdRes id: Int): T {
        // Throws when the view is not created yet or the id is missing from it.
        return view?.findViewById<T>(id)!!
    }

    private fun hideSoftInput() {
        val view = view
        if (view != null) {
            val imm =
                view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (view.windowToken != null && imm != null) imm.hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }
    }
}
