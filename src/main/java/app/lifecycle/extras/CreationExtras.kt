/*
 * Holds values keyed by Key2 in a private map. Subclasses reach that map through getExtras.
 * Equality and hashing depend only on the map's contents.
 */
package app.lifecycle.extras

/**
 * Extra parameters, keyed by [Key2], that are passed to a [androidx.lifecycle.ViewModelProvider.Factory]
 * when creating a [androidx.lifecycle.ViewModel].
 */
abstract class CreationExtras internal constructor() {
    private val extras: MutableMap<Key2, Any?> = mutableMapOf()

    abstract operator fun <T> get(key: Key2): T?

    internal fun getExtras(): MutableMap<Key2, Any?> {
        return extras
    }

    internal companion object

    interface Key2

    /**
     * Returns null for every key and never fills its map. It serves as the empty default that
     * MutableCreationExtras copies from.
     */
    internal object EmptyCreationExtras : CreationExtras() {
        override fun <T> get(key: Key2): T? {
            return null
        }
    }

    override fun equals(other: Any?) = other is CreationExtras && extras == other.extras
    override fun hashCode() = extras.hashCode()
    override fun toString() = "CreationExtras(extras=$extras)"
}
