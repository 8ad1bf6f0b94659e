/*
 * Typed as UserVariant, so Purchase objects, which extend it, go in directly. The list is null
 * until setPurchases is called.
 */
package services.migraine.marketPlace.parameters;

import java.util.List;
import services.migraine.marketPlace.UserVariant;

/** Body of POST /v35/patients/{id}/playStore/verifyProducts: the purchases the store reports. */
public class VerifyPurchasesParameters {
    private List<UserVariant> purchases;

    public VerifyPurchasesParameters() {
    }

    public List<UserVariant> getPurchases() {
        return purchases;
    }

    public void setPurchases(List<UserVariant> purchases) {
        this.purchases = purchases;
    }
}
