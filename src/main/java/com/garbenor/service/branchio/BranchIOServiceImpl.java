/*
 * Fetches Branch deep-link info through an injected REST client, sending the Branch key that the
 * app declares in its manifest meta-data.
 */
package com.garbenor.service.branchio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garbenor.migraineapp.controller.MainApplication;

import di.DependencyInjection;

import java.util.Map;

import logging.Logger;

import services.migraine.rest.client.branchio.BranchIOServiceClient;

public class BranchIOServiceImpl implements BranchIOService {

    // Branch IO API key, read from the application's meta-data
    public static final String BRANCHIOKEY = "io.branch.sdk.BranchKey";

    private final BranchIOServiceClient client;

    public BranchIOServiceImpl() {
        // Resolved once through dependency injection at construction; the cast requires the
        // registered object to be a BranchIOServiceClient.
        client = (BranchIOServiceClient) DependencyInjection.get(BranchIOServiceClient.class);
    }

    /**
     * Reads the key fresh on each call. If the package is not found, or the app has no meta-data
     * bundle so bundle is null, the error is logged and an empty string is returned instead.
     */
    private String branchIOKey() {
        try {
            Context context = MainApplication.getContext();
            int copyFlags = PackageManager.GET_META_DATA;
            PackageManager pkgManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo info = pkgManager.getApplicationInfo(packageName, copyFlags);

            Bundle bundle = info.metaData;
            return bundle.getString(BRANCHIOKEY);
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.e("Failed to load meta-data, NameNotFound: %s", e.getMessage());
        }
        catch (NullPointerException e) {
            Logger.e("Failed to load meta-data, NullPointer: %s", e.getMessage());
        }
        return "";
    }

    @Override
    public Map getDeepLinkInfo(String deepLinkUrl) {
        // Because the key is looked up per request, each call makes a package-manager lookup.
        return client.getDeepLinkInfo(deepLinkUrl, branchIOKey());
    }
}
