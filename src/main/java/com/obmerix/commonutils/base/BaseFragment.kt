/*
 * Abstract base fragment that inflates the subclass layout once, returns that same view on later
 * onCreateView calls and runs fixed setup hooks from onViewCreated. isRunning follows onStart and
 * onStop.
 */
package com.obmerix.commonutils.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * 基础Fragment
 */
abstract class BaseFragment : Fragment() {

    var isRunning = false
        private set
    private var myView: View? = null

    /**
     * 加载布局
     */
    @LayoutRes
    protected abstract fun setLayoutViewId(): Int

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cached view is returned whenever the view is recreated, such as coming back from the
        // back stack, so its widget state carries over.
        if (myView == null) {
            myView = inflater.inflate(setLayoutViewId(), null)
        }
        return myView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These hooks run on every onViewCreated, so on a reused view listeners and data are set
        // again.
        init()
        initView(savedInstanceState)
        initView()
        initData()
        initListener()
        initSubscribe()
    }

    inline fun <reified T : ViewModel> getViewModel(factory: ViewModelProvider.Factory): T {
        return ViewModelProvider(this, factory).get(T::class.java)
    }

    override fun onStart() {
        super.onStart()
        isRunning = true
    }

    override fun onStop() {
        super.onStop()
        isRunning = false
    }

    /**
     * 主要用于初始化
     */
    protected open fun init() {}

    /**
     * 次要用于初始化
     */
    protected open fun initView(savedInstanceState: Bundle?) {}

    /**
     * 再次绑定控件
     */
    protected open fun initView() {}

    /**
     * 加载数据
     */
    protected open fun initData() {}

    /**
     * 设置事件监听
     */
    protected open fun initListener() {}

    /**
     * 订阅
     */
    protected open fun initSubscribe() {}
}
