/*
 * Four channel categories, ALL among them, used to pick which channels apply.
 */
package services.migraine.buddy;

public enum GroupChannelType {
    ALL, CUSTOM_BUDDIES, SB_GROUPCHANNELS, SB_OPENCHANNELS;
}
