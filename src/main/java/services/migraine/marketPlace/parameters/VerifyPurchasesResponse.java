/*
 * Response body listing the UserVariant entries reported as paid. The no-argument constructor
 * starts with an empty list, while the other stores the list it is given, which may be null.
 */
package services.migraine.marketPlace.parameters;

import java.util.ArrayList;
import java.util.List;

import services.migraine.marketPlace.UserVariant;

public class VerifyPurchasesResponse {
    private List<UserVariant> paidProducts;

    public VerifyPurchasesResponse() {
        this.paidProducts = new ArrayList<>();
    }
    public VerifyPurchasesResponse(List<UserVariant> paidProducts) {
        this.paidProducts = paidProducts;
    }

    public List<UserVariant> getPaidProducts() {
        return paidProducts;
    }

    public void setPaidProducts(List<UserVariant> paidProducts) {
        this.paidProducts = paidProducts;
    }
}
