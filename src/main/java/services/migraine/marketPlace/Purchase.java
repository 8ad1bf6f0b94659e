package services.migraine.marketPlace;

/** A store purchase as sent for verification: the product and its purchase token. */
public class Purchase extends UserVariant {

    private static final long serialVersionUID = 1L;

    public Purchase(String externalProductId, String token) {
        setExternalProductId(externalProductId);
        this.token = token;
    }
}
