/*
 * Shows a React Native screen inside a child ReactFragment placed in the reactContainer view of
 * the inflated layout. After the view exists, it reuses a ReactFragment already in that container,
 * such as one the child fragment manager restored, or builds one through ReactFragmentFactory from
 * the subclass's component name and arguments. Subclasses name the component and may supply other
 * arguments, and emitReactEvent sends events keyed by that same name.
 */
package com.garbenor.migraineapp.reactnative.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.facebook.react.ReactFragment
import app.resources.R
import com.garbenor.migraineapp.reactnative.ReactFragmentFactory
import com.garbenor.migraineapp.reactnative.RNEventEmitter

abstract class BaseReactFragment : Fragment() {

    private var reactFragment: ReactFragment? = null

    protected abstract fun getReactComponentName() : String?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragmentReactLayout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Checking the container first keeps a second ReactFragment from being stacked on top when
        // the view is created again.
        reactFragment = childFragmentManager.findFragmentById(R.id.reactContainer) as? ReactFragment
            ?: ReactFragmentFactory.create(getReactComponentName(), getFragmentArguments()).apply {
                reactFragment = this
                this@BaseReactFragment.childFragmentManager.beginTransaction().replace(R.id.reactContainer, this).commit()
            }
    }

    /**
     * Defaults to this fragment's own arguments, so whatever bundle was set on the host is what
     * the React component receives unless a subclass overrides this.
     */
    protected open fun getFragmentArguments(): Bundle? = arguments

    /**
     * The event is keyed by the same component name used to create the child fragment.
     */
    protected fun emitReactEvent(event: String, o: Any? = null) {
        RNEventEmitter.emit(getReactComponentName(), event, o)
    }

}
