/*
 * Hosts reader components in a ConstraintLayout, with component management delegated to
 * ComponentManagerDelegate. Only the view whose id is R.id.componentContainer wires itself to the
 * activity. It registers the back-press callback and removes all components when the activity is
 * destroyed. It also collects the view model's magic-book result LiveData, so each result triggers
 * component initialization.
 */
package com.renvatec.sdk.bookreader.widget

import android.content.Context
import android.util.AttributeSet
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import com.renvatec.sdk.bookreader.delegate.ComponentManagerDelegate
import com.renvatec.sdk.bookreader.delegate.IComponentManager
import com.renvatec.sdk.bookreader.viewmodel.BookVM
import com.renvatec.sdk.sdk_rj.R
import kotlinx.coroutines.launch

class ComponentContainer @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet), IComponentManager by ComponentManagerDelegate() {
    /**
     * Requires the view to be created with a BookReaderActivity context; otherwise the first
     * access throws ClassCastException.
     */
    private val activity by lazy(ComponentContainerActivityProvider(context))
    internal val viewModel: BookVM by lazy { ViewModelProvider(activity)[BookVM::class.java] }
    private val isMainContainer: Boolean
        get() = id == R.id.componentContainer

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // A true result means a component handled the press; otherwise only the main container
            // finishes the activity.
            if (dispatchBackPressed()) return
            if (isMainContainer) {
                activity.finish()
            }
        }
    }

    init {
        // Binds the delegate to this view before initialize registers callbacks that call into it.
        initComponentManager(this)
        if (isMainContainer) initialize()
    }

    private fun initialize() {
        activity.onBackPressedDispatcher.addCallback(activity, backPressedCallback)
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                removeAllComponent()
            }
        })

        activity.lifecycleScope.launch {
            ComponentContainerInitLauncher(
                viewModel.requestMagicBookResultLiveData.asFlow(),
                this@ComponentContainer
            ).invoke(this)
        }
    }

    fun addBackPressedIntercept() {
        backPressedCallback.isEnabled = true
    }

    fun removeBackPressedIntercept() {
        backPressedCallback.isEnabled = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        backPressedCallback.remove()
    }
}
