package app.lifecycle.extras

/**
 * Runtime [CreationExtras] that can be used to pass values that are used in
 * creation of a ViewModel.
 *
 * By default, this class is initialized with empty extras and must be filled manually. Use
 * constructor with parameter to pass non-empty [CreationExtras].
 */
class MutableCreationExtras(initialExtras: Map<CreationExtras.Key2, Any?>) : CreationExtras() {

    /**
     * Copies the entries once, so later changes to the source map do not reach this instance.
     */
    init {
        getExtras().putAll(initialExtras)
    }

    /**
     * Gives Java callers a no-argument constructor that starts with no extras.
     */
    @JvmOverloads
    constructor(
        initialExtras: CreationExtras = CreationExtras.EmptyCreationExtras
    ) : this(initialExtras.getExtras())

    /**
     * Set [key] to [element] in the current [MutableCreationExtras]
     */
    operator fun <T> set(key: Key2, element: T) {
        // Replaces any value already stored under the same key.
        getExtras()[key] = element
    }

    override fun <T> get(key: Key2): T? {
        // T is erased, so this cast cannot fail here. A missing key gives null, and a wrong T
        // throws where the value is used.
        @Suppress("UNCHECKED_CAST") return getExtras()[key] as? T
    }
}
