/*
 * Base for reader components that own a view binding and a coroutine scope. attachToController
 * must run first: it fills the lateinit context, activity, viewModel and binding, adds the binding
 * root to the container at the given index, and only then calls initView and initData, so
 * subclasses can use those fields in both hooks. hide and removeSelf both hand the component to
 * the container's removeComponent. release cancels the scope, takes the root out of the container
 * and drops the container reference.
 */
package com.renvatec.sdk.componentui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.component.IComponent
import com.renvatec.sdk.bookreader.viewmodel.BookVM
import com.renvatec.sdk.bookreader.widget.ComponentContainer
import com.renvatec.sdk.init.manager.PdpSDKManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.lang.reflect.ParameterizedType
import kotlin.coroutines.CoroutineContext

/**
 * A reader component with a view binding VB: attached to a [ComponentContainer] it inflates VB into it and runs
 * initView and initData; removed, it leaves the container and its coroutines end.
 */
abstract class BaseBindingComponent<VB : ViewBinding> : IComponent, CoroutineScope {
    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected val TAG: String = javaClass.simpleName
    /**
     * With SupervisorJob a failing child coroutine does not cancel its siblings; Main.immediate
     * runs a launch at once when already on the main thread.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate

    private var controller: ComponentContainer? = null
    protected lateinit var binding: VB
    protected lateinit var activity: BookReaderActivity
    protected lateinit var context: Context
    protected lateinit var viewModel: BookVM
    protected val animationDuration: Long
        get() = PdpSDKManager.config.animationDuration

    override fun attachToController(controller: ComponentContainer, index: Int) {
        this.controller = controller
        context = controller.context
        // Throws ClassCastException unless the container's context is itself a BookReaderActivity.
        activity = controller.context as BookReaderActivity
        viewModel = controller.viewModel
        // Inflated without attaching, so the next line can insert the root at the requested index
        // rather than at the end.
        binding = inflateBinding(LayoutInflater.from(context), controller)
        controller.addView(binding.root, index)
        initView()
        initData()
    }

    override fun initView() {}

    override fun initData() {}

    override fun show() {
        binding.root.visibility = View.VISIBLE
    }

    override fun hide() {
        removeSelf()
    }

    override fun removeSelf() {
        controller?.removeComponent(this)
    }

    override fun release() {
        // After this the scope's job is cancelled, so any later launch from this component does
        // not run.
        cancel()
        // The guard lets release run before attachToController without an
        // UninitializedPropertyAccessException.
        if (::binding.isInitialized) controller?.removeView(binding.root)
        controller = null
    }

    /**
     * False before attachment and after release, because the container reference is null then.
     */
    override fun isShown(): Boolean = controller != null && ::binding.isInitialized && binding.root.isShown

    override fun onBackPressed(): Boolean = false

    /**
     * VB's own static inflate(LayoutInflater, ViewGroup, boolean), found from the type argument.
     */
    @Suppress("UNCHECKED_CAST")
    private fun inflateBinding(inflater: LayoutInflater, parent: ViewGroup): VB {
        // Walks up to the class that extends BaseBindingComponent directly, since only its generic
        // superclass names VB. Example: for B extends A, where A extends
        // BaseBindingComponent<XBinding>, the loop stops at A and finds XBinding.
        var type: Class<*> = javaClass
        while (type.superclass != BaseBindingComponent::class.java) type = type.superclass
        // That class must bind VB to a concrete class: a type variable there fails this cast.
        val bindingClass = (type.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        // Needs a public static inflate(LayoutInflater, ViewGroup, boolean) on the binding class,
        // or getMethod throws NoSuchMethodException. The binding classes here declare one.
        val inflate = bindingClass.getMethod(
            "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
        )
        // The receiver is null because the method is static. false because the root is added by
        // hand right after.
        return inflate.invoke(null, inflater, parent, false) as VB
    }
}
