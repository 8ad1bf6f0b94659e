/*
 * Gives the app one shared object for identifying this device to the backend and checking
 * connectivity. getDeviceId reads a stored id from a private preference file and creates a random
 * UUID the first time. saveDeviceId overwrites that id, and buildDevice wraps it with build and
 * locale details. isOnline, isOffline and isSyncBlocked all rest on the active network reported by
 * ConnectivityManager.
 */
package com.garbenor.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

import services.common.Device;

/**
 * This device as the backend knows it: its id (made once and kept in preferences, or the one the
 * server assigned), its description, and whether it is online.
 */
public class DeviceInfo {

    private static final String PREFS_NAME = "device_info";
    private static final String KEY_DEVICE_ID = "deviceId";

    private static DeviceInfo instance;

    private final Context context;

    protected DeviceInfo(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity that was passed in first.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context builds the single instance; contexts passed on later calls are
     * ignored.
     */
    public static synchronized DeviceInfo getDeviceInfoFetcher(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized with saveDeviceId on the same object, so two first calls cannot each create and
     * store a different UUID.
     */
    public synchronized String getDeviceId() {
        String id = prefs().getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            saveDeviceId(id);
        }
        return id;
    }

    public synchronized void saveDeviceId(String deviceId) {
        // commit writes synchronously, so a new id is stored before getDeviceId returns it.
        prefs().edit().putString(KEY_DEVICE_ID, deviceId).commit();
    }

    public Device buildDevice() {
        Device device = new Device(getDeviceId());
        device.setBrand(Build.BRAND);
        device.setManufacturer(Build.MANUFACTURER);
        device.setModel(Build.MODEL);
        device.setOs("Android");
        device.setOsVersion(Build.VERSION.RELEASE);
        device.setLocale(Locale.getDefault().toString());
        return device;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return info != null && info.isConnected();
    }

    public boolean isOffline() {
        return !isOnline();
    }

    /** Syncing needs the network. */
    public boolean isSyncBlocked() {
        return isOffline();
    }
}
