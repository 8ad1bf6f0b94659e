package cache

import java.util.concurrent.ConcurrentHashMap

/** What is kept in memory for the logged-in user; cleared when the user logs out. */
class UserCache private constructor() {

    private val entries = ConcurrentHashMap<String, Any>()

    fun clear() {
        entries.clear()
    }

    companion object {
        private val instance = UserCache()

        @JvmStatic
        fun getInstance(): UserCache = instance
    }
}
