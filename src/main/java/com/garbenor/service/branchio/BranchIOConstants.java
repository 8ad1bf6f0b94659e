/*
 * String keys shared by the Branch link code: keys for bot, buddy, channel and sender values
 * carried in link URIs, campaign attribution keys, and the key of the flag that marks a first
 * session.
 */
package com.garbenor.service.branchio;

public class BranchIOConstants {
    // Uri keys
    public static final String BRANCH_IO_BOT_ID_KEY = "mb_bot_id";
    public static final String BRANCH_IO_BUDDY_ID_KEY = "mb_b_id";
    public static final String BRANCH_IO_CHANNEL_TYPE_OPEN = "mb_channel_type_open";
    public static final String BRANCH_IO_CHANNEL_URL_KEY = "mb_channel_url";
    public static final String BRANCH_IO_SENDER_NAME_KEY = "mb_sender_name";
    // campaign naming from Branch IO
    public static final String CAMPAIGN_ID_KEY = "utm_campaign";
    public static final String CAMPAIGN_KEY = "campaign";
    public static final String ADSET_KEY = "adset";
    public static final String AD_KEY = "ad";

    // Parameter keys
    public static final String NEW_INSTALL_KEY = "+is_first_session";
}
