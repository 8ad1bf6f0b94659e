package app.di

import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.migraineapp.reactnative.RNDefaultPreferenceModule
import com.garbenor.service.taylemetry.RNTaylemetryHandler
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

val reactNativeModule: Module = module {
   // The React context is passed in as the first definition parameter
   factory<RNTaylemetryHandler> { (context: ReactApplicationContext) -> RNTaylemetryHandler(context, get()) }
   // Both are factories, so each lookup builds a new instance with the ReactApplicationContext
   // passed in as its parameter.
   factory<RNDefaultPreferenceModule> { (context: ReactApplicationContext) -> RNDefaultPreferenceModule(context, get(named("default_shared_pref"))) }
}
