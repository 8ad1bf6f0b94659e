/*
 * Registers NativeAsyncStorageModule with React Native and adds no view managers.
 */
package reactnative.storage

import com.dravevio.breathesmart.reactnative.NativeAsyncStorageModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ReactStoragePackage : ReactPackage {
    /**
     * Each call builds a new module instance bound to the given context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        NativeAsyncStorageModule(reactContext)
    )

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    /**
     * Hands the lookup straight to the ReactPackage default implementation.
     */
    override fun getModule(name: String, context: ReactApplicationContext): NativeModule? = super.getModule(name, context)
}
