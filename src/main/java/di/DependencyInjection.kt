package di

import org.koin.java.KoinJavaComponent

/** Objects from the app's Koin container (started by MainApplication), for code that is not a Koin component. */
object DependencyInjection {
    @JvmStatic
    fun <T : Any> get(clazz: Class<T>): T = KoinJavaComponent.get(clazz)

    @JvmStatic
    fun <T : Any> inject(clazz: Class<T>): Lazy<T> = KoinJavaComponent.inject(clazz)
}
