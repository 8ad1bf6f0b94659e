/*
 * Enum listing four platform kinds, with no attached data or behaviour.
 */
package services.migraine.marketPlace;

public enum PlatformType {

    ANDROID(),
    IOS(),
    STRIPE(),
    DASHBOARD();
}
