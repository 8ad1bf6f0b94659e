/*
 * Enum of six product kinds, plain constants without fields or methods.
 */
package services.migraine.marketPlace;

public enum ProductType {

    NONE(),
    DEFAULT(),
    FREE(),
    ONETIME(),
    SUBSCRIPTION(),
    EXTERNAL();
}
