/*
 * Holds the string constants used as analytics event names, property keys and a few header, token
 * and action labels, all as static fields read directly through the class. Some fields share a
 * value, so code that writes under one name and reads under the other still sees the same key. The
 * fields are not final, so assigning one at runtime changes the string that every later reader
 * gets.
 */
package analytics;

/**
 * Declared abstract with only static members, so it is never instantiated and only serves as a
 * namespace for the fields.
 */
public abstract class EventKeys {
    public static String startTimeKey = "start_time";
    public static String endTimeKey = "end_time";
    public static String openCustomBuddyKey = "open_custom_buddy";
    public static String botIdKey = "bot_id";
    public static String botNameKey = "bot_name";
    public static String botUrlKey = "bot_url";
    public static String migraineClientIdNullKey = "migraine_client_id_null";
    public static String classNameKey =  "class_name";
    public static String inWizardKey =  "in_wizard";
    public static String cardVideoPausedEvent =  "card_video_paused";
    public static String cardVideoPlayEvent =  "card_video_play";
    public static String cardVideoFinishedEvent =  "card_video_finished";
    public static String cardClickShareEvent = "card_click_share";
    public static String cardClickLikeEvent = "card_click_like";
    public static String cardClickUnlikeEvent = "card_click_unlike";
    public static String cardClickCommentEvent = "card_click_comment";
    public static String cardClickPlayVideoEvent = "card_click_play_video";
    public static String surveyResultSubmitEvent = "survey_result_submit";
    public static String videoSourceKey = "video_source";
    public static String cardIdKey = "card_id";
    public static String cardTitleKey = "card_title";
    public static String insightsViewedDayIndexKey = "insights_viewed_day_index";
    public static String failedToConnectWithChannelEvent = "failed_to_connect_with_channel";
    public static String channelUrlKey = "channel_url";
    public static String errorMessageKey = "error_message";
    public static String errorCodeKey = "error_code";
    public static String authorizationHeader = "AUTHORIZATION";
    public static String expectedChannelOpenKey = "expected_channel_should_be_open";
    public static String authToken = "AUTH_TOKEN";
    public static String inviteBuddiesClickEvent = "invite_buddies_click";
    /**
     * The refresh-token values use a hyphenated "auth-response-interceptor-" prefix rather than
     * the underscore style used by most keys here, so matching on these strings must keep the
     * hyphens.
     */
    public static String refreshTokenStartEvent = "auth-response-interceptor-start-refresh-token";
    public static String sendChatMessageEvent ="send_chat_message";
    public static String refreshTokenFailedUnauthorizedEvent = "auth-response-interceptor-refresh-token-failed-unauthorized";
    public static String productExternalIdKey = "product_external_id";
    public static String refreshTokenFailedOtherEvent = "auth-response-interceptor-refresh-token-failed-not-unauthorized";
    public static String appInstalledFromCampaignKey = "app_installed_from_campaign";
    public static String refreshTokenSucceedEvent = "auth-response-interceptor-refresh-token-succeed";
    public static String userSignedUpFromCampaignKey = "user_signed_up_from_campaign";
    public static String refreshTokenSkippedNoTokenEvent = "auth-response-interceptor-refresh-token-skipped-no-token";
    public static String broadcastAction =  "BROADCAST";
    public static String sendBroadcastAction =  "SEND_BROADCAST_ACTION";
    public static String receiveRemoteNotificationEvent =  "receive_remote_notification";
    /**
     * These remote-push values are also hyphenated, unlike receiveRemoteNotificationEvent just
     * above.
     */
    public static String clickRemotePushEvent =  "click-remote-push";
    public static String clickRemotePushOpenSuccessEvent =  "click-remote-push-open-success";
    public static String clickRemotePushOpenFailEvent =  "click-remote-push-open-fail";
    public static String exportMigraineListingEvent =  "export_migraine_listing";
    public static String exportMigraineListingSuccessEvent =  "export_migraine_listing_success";
    public static String exportMigraineListingFailureEvent =  "export_migraine_listing_failure";
    public static String signupDateKey =  "signup_date";
    public static String emailSubscribeKey =  "email_subscribe";
    public static String researchSubscribeKey = "research_subscribe";
    public static String onboardingMinChronicityKey = "onboarding_min_chronicity";
    public static String onboardingMaxChronicityKey = "onboarding_max_chronicity";
    public static String unsubscribedKey = "unsubscribed";
    public static String optedInKey = "opted_in";
    /**
     * Each Attribute field below holds the same string as a lowercase key above where one exists:
     * AttributeSignUpDate equals signupDateKey, and the two chronicity attributes equal
     * onboardingMinChronicityKey and onboardingMaxChronicityKey. The two subscription attributes
     * differ from emailSubscribeKey and researchSubscribeKey ("email_subscription" versus
     * "email_subscribe").
     */
    public static String AttributeSignUpDate = "signup_date";
    public static String AttributeEmailSubscription = "email_subscription";
    public static String AttributeResearchSubscription = "research_subscription";
    public static String AttributeOnboardingMinChronicity = "onboarding_min_chronicity";
    public static String AttributeOnboardingMaxChronicity = "onboarding_max_chronicity";
    public static String startMigraineKey = "start_migraine";
    public static String endMigraineKey = "end_migraine";
    public static String migraineClientIdKey = "migraine_client_id";

}
