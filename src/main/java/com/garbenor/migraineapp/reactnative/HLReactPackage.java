/*
 * Registers the app's native modules with React Native through one process-wide package, and
 * contributes no view managers. Each createNativeModules call builds a fixed list of modules bound
 * to the given React context. Most modules are constructed directly, while two are resolved from
 * the Koin container with the context passed in as an injection parameter. The most recent list is
 * kept in a field and returned.
 */
package com.garbenor.migraineapp.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.garbenor.migraineapp.reactnative.event.RNAnalyticsHandler;
import com.garbenor.migraineapp.reactnative.module.Config;
import com.garbenor.migraineapp.reactnative.module.NativeDoctorAndTreatmentHandler;
import com.garbenor.migraineapp.reactnative.module.NativeHomeScreenHandler;
import com.garbenor.migraineapp.reactnative.module.NativeMigraineRiskHandler;
import com.garbenor.migraineapp.reactnative.module.NativeNotificationHandler;
import com.garbenor.migraineapp.reactnative.module.NativePermissionHandler;
import com.garbenor.migraineapp.reactnative.module.NativePreventiveMedicationHandler;
import com.garbenor.migraineapp.reactnative.module.NativeUserHandler;
import com.garbenor.migraineapp.reactnative.module.NativeWeatherHandler;
import com.garbenor.migraineapp.reactnative.module.RNExportReportHandler;
import com.garbenor.migraineapp.reactnative.module.RNFeatureHandler;
import com.garbenor.migraineapp.reactnative.module.RNLoginHandler;
import com.garbenor.migraineapp.reactnative.module.RNMigraineHandler;
import com.garbenor.migraineapp.reactnative.module.RNMigraineTimePeriodHandler;
import com.garbenor.migraineapp.reactnative.module.RNOptInResearchHandler;
import com.garbenor.migraineapp.reactnative.module.RNPatientHandler;
import com.garbenor.migraineapp.reactnative.module.RNProgramsHandler;
import com.garbenor.migraineapp.reactnative.module.RNSignupHandler;
import com.garbenor.migraineapp.reactnative.module.RNSubscriptionHandler;
import com.garbenor.migraineapp.reactnative.module.RNSyncModule;
import com.garbenor.migraineapp.reactnative.navigation.RNNavigationHandler;
import com.garbenor.service.taylemetry.RNTaylemetryHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.koin.core.parameter.ParametersHolderKt;
import org.koin.java.KoinJavaComponent;

public class HLReactPackage implements ReactPackage {
    /**
     * Created lazily by getInstance. Synchronizing on the class keeps concurrent first calls from
     * creating two instances.
     */
    private static HLReactPackage instance;
    /**
     * Replaced, not appended to, on every createNativeModules call, and null until the first call.
     */
    private List nativeModules;

    public static synchronized HLReactPackage getInstance() {
        if (instance == null) {
            instance = new HLReactPackage();
        }

        return instance;
    }

    /**
     * Protected rather than public, so callers outside this package that are not subclasses must
     * go through getInstance.
     */
    protected HLReactPackage() {}

    // Resolves the module through the dependency container, passing the React context as parameter
    private ReactContextBaseJavaModule createModule(final ReactApplicationContext reactContext, Class clazz) {
        // The lambda defers building the parameter holder until Koin resolves the definition. A
        // null qualifier selects the unqualified definition for clazz. The cast throws
        // ClassCastException if the resolved object is not a ReactContextBaseJavaModule.
        return (ReactContextBaseJavaModule) KoinJavaComponent.get(clazz, null, () -> {
            return ParametersHolderKt.parametersOf(reactContext);
        });
    }

    @Override public List createNativeModules(final ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so adding or removing entries later throws
        // UnsupportedOperationException. The directly constructed modules are new instances on
        // each call, each bound to this reactContext.
        nativeModules = Arrays.asList(
            new RNAnalyticsHandler(reactContext),
            new RNProgramsHandler(reactContext),
            createModule(reactContext, RNDefaultPreferenceModule.class),
            new RNNativeToastHandler(reactContext),
            new RNLoginHandler(reactContext),
            new RNSignupHandler(reactContext),
            new RNSubscriptionHandler(reactContext),
            new RNPatientHandler(reactContext),
            new RNOptInResearchHandler(reactContext),
            new RNMigraineTimePeriodHandler(reactContext),
            new RNMigraineHandler(reactContext),
            new RNFeatureHandler(reactContext),
            new RNNavigationHandler(reactContext),
            new RNExportReportHandler(reactContext),
            new RNSyncModule(reactContext),
            new NativePermissionHandler(reactContext),
            new NativeHomeScreenHandler(reactContext),
            new NativeUserHandler(reactContext),
            new NativeWeatherHandler(reactContext),
            new NativeDoctorAndTreatmentHandler(reactContext),
            new NativeNotificationHandler(reactContext),
            new NativeMigraineRiskHandler(reactContext),
            createModule(reactContext, RNTaylemetryHandler.class),
            new Config(reactContext),
            new NativePreventiveMedicationHandler(reactContext)
            );
        return nativeModules;
    }
    @Override
    public List createViewManagers(final ReactApplicationContext reactContext) {
      // This package adds no native UI components; it only supplies modules.
      return Collections.emptyList();
    }
}
