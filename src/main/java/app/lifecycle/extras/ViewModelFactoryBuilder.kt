package app.lifecycle.extras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import viewmodelsupport.ViewModelFactoryHelper
import viewmodelsupport.canonicalName
import kotlin.reflect.KClass

/**
 * Collects initializers added via [addInitializer] and builds a [ViewModelProvider.Factory]
 * from them with [build].
 *
 * An initializer is a lambda to create the instance of a [ViewModel] associated
 * with the given class in [addInitializer] with the given [CreationExtras].
 */
public class ViewModelFactoryBuilder {

    /**
     * Keyed by class, so each ViewModel class has at most one initializer.
     */
    private val initializers = mutableMapOf<KClass<*>, ViewModelInitializer<*>>()

    /**
     * Adds a lambda to create [ViewModel] class [clazz] with [CreationExtras] using [initializer].
     *
     * @param T the type of [ViewModel]
     * @param clazz the class object of the [ViewModel]
     * @param initializer the lambda that creates an instance of [ViewModel] [T] with
     * [CreationExtras].
     *
     * *Note*: Calling [addInitializer] twice for the same [ViewModel] is an error.
     */
    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (CreationExtras) -> T
    ) {
        // A second registration for the same class throws IllegalArgumentException, and the first
        // initializer stays in place.
        require(!initializers.containsKey(clazz)) {
            "A `initializer` with the same `clazz` has already been added: ${clazz.canonicalName}."
        }
        initializers[clazz] = ViewModelInitializer(clazz, initializer)
    }

    /**
     * Builds an instance of a [ViewModelProvider.Factory] with all of the
     * set initializers.
     */
    public fun build(): ViewModelProvider.Factory {
        // Passes every registered initializer. If nothing was added, the collection is empty.
        return ViewModelFactoryHelper.buildFactory(initializers.values)
    }
}
