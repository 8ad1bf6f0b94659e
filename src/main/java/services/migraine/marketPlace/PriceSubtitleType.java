/*
 * Enum of four price subtitle kinds, plain constants without fields.
 */
package services.migraine.marketPlace;

public enum PriceSubtitleType {

    USD(),
    AND_UP(),
    MONTHLY(),
    YEARLY();

}
