/*
 * Wraps the given initializers in a ViewModelProvider.Factory.
 */
package app.lifecycle.extras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import viewmodelsupport.ViewModelFactoryHelper

internal class ViewModelFactory(
  private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The helper receives the Kotlin class, the extras and every initializer. Its result is
        // cast to T without a check.
        @Suppress("UNCHECKED_CAST")
        return ViewModelFactoryHelper.createViewModel(
            modelClass.kotlin,
            extras,
            *initializers,
        ) as T
    }
}
