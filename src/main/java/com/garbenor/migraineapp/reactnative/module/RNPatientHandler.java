/*
 * Serves patient and account requests from JavaScript under the name NativePatientHandler,
 * answering each through a React Promise. It reads the app version from the package manager and
 * the previous login from shared preferences. It delegates password reset, consent, research
 * opt-in and objective updates to the MigraineService from MigraineServiceFactory, and sync to the
 * SyncManager singleton. Only resetPassword runs off the calling thread, on
 * MigraineService.EXECUTOR. Consent and objective failures show a toast before rejecting.
 */
package com.garbenor.migraineapp.reactnative.module;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.garbenor.android.common.PreferenceUtils;
import com.garbenor.javax.ws.rs.NotFoundException;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.view.util.LoginType;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.sync.SyncManager;

import app.resources.R;

import services.common.ConnectionException;
import services.migraine.Patient;

public class RNPatientHandler extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "NativePatientHandler";

    public RNPatientHandler(ReactApplicationContext context) {
        super(context);
    }



    @ReactMethod()
    public void getAppVersion(Promise promise) {
        try {
            // The version name is inserted into the app_version_format resource string with
            // String.format. A missing package rejects the promise.
            PackageInfo pinfo = MainApplication.getContext().getPackageManager().getPackageInfo(MainApplication.getContext().getPackageName(), 0);
            String versionName = pinfo.versionName;

            String version = MainApplication.getContext().getString(R.string.app_version_format);

            versionName = String.format(version, versionName);

            promise.resolve(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            promise.reject(e);
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod()
    public void getPreviousEmail(Promise promise) {
        SharedPreferences preferences = PreferenceUtils
                .getDefaultSharedPreferences(MainApplication.requireStaticContext());
        final String DEFAULT_PREF_PREVIOUS_LOGIN_EMAIL = null;
        // The stored login type decides the reply: "FACEBOOK" or "GOOGLE" for those types. For any
        // other type the reply is the saved email, or "" when no email was saved. With no stored
        // type the reply is "".
        String loginType = preferences.getString("PREF_PREVIOUS_LOGIN_TYPE", DEFAULT_PREF_PREVIOUS_LOGIN_EMAIL);

        if(loginType!=null)
        {
            if(LoginType.FACEBOOK.name().equals(loginType))
            {
                promise.resolve("FACEBOOK");
            }else if(LoginType.GOOGLE.name().equals(loginType))
            {
                promise.resolve("GOOGLE");
            }else
            {
                if(preferences.contains("PREF_PREVIOUS_LOGIN_EMAIL"))
                {
                    promise.resolve(preferences.getString("PREF_PREVIOUS_LOGIN_EMAIL",DEFAULT_PREF_PREVIOUS_LOGIN_EMAIL));
                }else
                {
                    promise.resolve("");
                }
            }
        }else
        {
            promise.resolve("");
        }
    }

    @ReactMethod()
    public void resetPassword(String email, Promise promise) {
        ProgressDialogTask<String, Void> task = new ProgressDialogTask<String, Void>(
                getCurrentActivity()) {

            @Override
            protected Void doInBackground2(String... params) {
                MigraineService migraineService = MigraineServiceFactory.getMigraineService();
                migraineService.resetPassword(params[0]);
                return null;
            }

            @Override
            protected void onSuccess(Void result) {
                // On success the promise resolves with a string key, not a message.
                promise.resolve( "text_email_sent_message");
            }

            @Override
            public void onError(Exception e) {
                // An unknown email is not an error for JS: it resolves with the key
                // "text_sorry_message". Every other failure runs the task's default error handling
                // and then rejects.
                if (e instanceof NotFoundException) {
                    promise.resolve( "text_sorry_message");
                }
                else {
                    super.onError(e);
                    promise.reject(e);
                }
            }
        };

        task.executeOnExecutor(MigraineService.EXECUTOR, email);
    }


    @ReactMethod()
    public void syncUser(Promise promise) {
        // Without a current activity the promise rejects with an empty message and no sync starts.
        if (getCurrentActivity() == null) {
            promise.reject("");
            return;
        }

        SyncManager.getInstance().sync();
        // Resolves as soon as sync() returns, with an empty string.
        promise.resolve("");
    }

    @ReactMethod()
    public void updateMarketingConsent(boolean gdpr,boolean marketResearch, Promise promise) {
        // Runs the service call on the thread that invoked the method. A ConnectionException shows
        // the connection error toast, any other exception the generic one, and both reject.
        try {
            MigraineServiceFactory.getMigraineService().updatePatientGDPRAndMarketResearch(gdpr,marketResearch);
            promise.resolve(true);
        }catch (ConnectionException e) {
            e.printStackTrace();
            Toast.makeText(
                    getCurrentActivity(),
                    R.string.connection_error_message,
                    Toast.LENGTH_LONG).show();
            promise.reject(e);
        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(
                    getCurrentActivity(),
                    R.string.generic_error_message,
                    Toast.LENGTH_LONG).show();
            promise.reject(e);
        }
    }

    @ReactMethod()
    public void updateOptInResearch(boolean isOptIn) {
        MigraineServiceFactory.getMigraineService().updateOptInResearch(isOptIn);
    }

    @ReactMethod()
    public void updatePatientObjective(String objective,Promise promise) {
        // Fetches the current profile, changes only its objective and saves the whole patient
        // back. Failures are reported like those in updateMarketingConsent.
        try {
            MigraineService migraineService = MigraineServiceFactory.getMigraineService();
            Patient patient = migraineService.getUserProfile();
            patient.setObjective(objective);
            migraineService.updatePatient(patient);
            promise.resolve(true);
        }catch (ConnectionException e) {
            e.printStackTrace();
            Toast.makeText(
                    getCurrentActivity(),
                    R.string.connection_error_message,
                    Toast.LENGTH_LONG).show();
            promise.reject(e);
        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(
                    getCurrentActivity(),
                    R.string.generic_error_message,
                    Toast.LENGTH_LONG).show();
            promise.reject(e);
        }
    }
}
