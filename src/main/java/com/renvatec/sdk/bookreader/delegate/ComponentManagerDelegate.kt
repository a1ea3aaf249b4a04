package com.renvatec.sdk.bookreader.delegate

import com.renvatec.sdk.bookreader.component.IComponent
import com.renvatec.sdk.bookreader.widget.ComponentContainer

/**
 * Keeps the attached components in the order they were added, ignoring duplicates: adding attaches
 * a component to the container and tells the container's view model, removing releases it and
 * tells the view model, and back presses go to the newest first until one consumes it.
 * initComponentManager must run before any add or remove, as container is lateinit.
 */
class ComponentManagerDelegate : IComponentManager {

    private lateinit var container: ComponentContainer
    private val componentList = mutableListOf<IComponent>()

    override fun initComponentManager(container: ComponentContainer) {
        this.container = container
    }

    override fun addComponent(component: IComponent, index: Int) {
        if (componentList.contains(component)) return
        componentList.add(component)
        component.attachToController(container, index)
        container.viewModel.addComponent(component)
    }

    override fun removeComponent(component: IComponent) {
        if (!componentList.remove(component)) return
        component.release()
        container.viewModel.removeComponent(component)
    }

    /**
     * A copy is iterated so a component that removes itself while handling the press doesn't
     * disturb the list; any stops at the first component that returns true.
     */
    override fun dispatchBackPressed(): Boolean {
        // 后加入的组件先处理
        return componentList.toList().asReversed().any { it.onBackPressed() }
    }

    override fun removeAllComponent() {
        // Iterates a copy because removeComponent shrinks componentList.
        componentList.toList().forEach { removeComponent(it) }
    }
}
