/*
 * Bot buddy that opens a web page. A click logs an analytics event and then either launches the
 * URL directly or returns an intent for CustomBuddyActivity. Both paths build the URL from the
 * base URL plus user id, locale language and country, app version and any key=value pairs in the
 * stored query. It is always available and allows neither invites nor unfriending.
 */
package com.garbenor.service.buddy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import analytics.Analytics;
import analytics.EventKeys;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.UrlLauncher;
import com.garbenor.migraineapp.util.BotBuddies;
import com.garbenor.migraineapp.view.activity.CustomBuddyActivity;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.HashMap;
import java.util.Map;

import app.locale.LocaleUtils;

import services.migraine.buddy.Bot;
import services.migraine.buddy.BotResponse;
import services.migraine.buddy.BotType;
import services.migraine.buddy.CustomBuddyBotRequest;

import utils.StringUtils;

public class CustomBuddyBotBuddy extends BotBuddy<CustomBuddyBotRequest, BotResponse> {

    private static final long serialVersionUID = 3092884421020591515L;

    /**
     * Package-private, so only code in this package can create blank instances.
     */
    CustomBuddyBotBuddy() {
        super();
    }

    public CustomBuddyBotBuddy(Bot bot) {
        super(bot);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onBuddiesScreenClick(Context ctx) {
        Uri uri = Uri.parse(BotBuddies.getUrlStringWithQuery(getBaseUrl(), buildUrlParams()));
        logOpenEvent();
        UrlLauncher.openUrl(ctx, uri, getName(), null, false);
    }

    @Override
    public Intent onBuddiesScreenClickOpenIntent(Context ctx) {
        logOpenEvent();
        return CustomBuddyActivity.createStartIntentWithUrl(ctx, this,
                BotBuddies.getUrlStringWithQuery(getBaseUrl(), buildUrlParams()), getName(), true);
    }

    @Override
    public CustomBuddyBotRequest createBotRequest() {
        // The request carries the current user id from the migraine service.
        return new CustomBuddyBotRequest(MigraineServiceFactory.getMigraineService().getUserId());
    }

    @Override
    public boolean canInviteBuddies() {
        return false;
    }

    @Override
    public boolean canUnfriend() {
        return false;
    }

    @Override
    public BotType getBotType() {
        return BotType.CUSTOM_BUDDY;
    }

    private void logOpenEvent() {
        Map<String, Object> map = new HashMap<>();
        map.put(EventKeys.botIdKey, getId());
        map.put(EventKeys.botNameKey, getName());
        map.put(EventKeys.botUrlKey, getBaseUrl());
        Analytics.logEventWithProperties(EventKeys.openCustomBuddyKey, map);
    }

    /**
     * Reads the base URL's premium query parameter, which counts only when it equals "true" in any
     * case: "?premium=TRUE" gives true, while a missing parameter or a null base URL gives false.
     */
    public boolean isPremium() {
        String baseUrlString = getBaseUrl();
        if (baseUrlString == null)
            return false;
        Uri uri = Uri.parse(baseUrlString);
        return Boolean.parseBoolean(uri.getQueryParameter("premium"));
    }

    private HashMap buildUrlParams() {
        // Values are fetched on each call, so a locale change shows up in the next URL built.
        String patientId = String.valueOf(MigraineServiceFactory.getMigraineService().getUserId());
        String country = LocaleUtils.getCurrentLocaleCountry();
        String language = LocaleUtils.getCurrentLocaleLang();
        String appVersion = String.valueOf(MainApplication.getAppVersionCode());

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", patientId);
        params.put("lang", language);
        params.put("country", country);
        params.put("appv", appVersion);

        // Query pairs are added after the defaults, so the query "lang=fr&x" overrides lang with
        // fr and drops x, which has no value. For "k=a=b" only k=a is kept.
        if (StringUtils.isNullOrEmpty(getQuery()) == false) {
            String[] arr = getQuery().split("&");
            for (String param : arr) {
                String[] keyVal = param.split("=");
                // TODO attention, we still got key&, not sure how to handle them !!!
                if (keyVal.length > 1) {
                    params.put(keyVal[0], keyVal[1]);
                }
            }
        }
        return params;
    }

}
