/*
 * Mutable call-to-action data for a marketplace item, split into a paid group and a pay group.
 * Each group pairs a button text and an enum kind with a free-form data string.
 * Product.getDefaultDetail copies only the paid group from a product detail onto a variant detail.
 */
package services.migraine.marketPlace;

public class ProductCta {

    public enum PaidAction {
        APPLY_THEME(),
        OPEN_DEEPLINK();
    }

    public enum PayAction {
        INAPP(),
        EXTERNAL();
    }

    private String paidButtonText;
    private PaidAction paidActionType;
    private String paidActionData;
    /**
     * Product.getDefaultDetail never writes this pay group, so a variant detail keeps its own
     * values here.
     */
    private String payButtonText;
    private PayAction payActionType;
    private String payActionData;

    public String getPaidActionData() {
        return paidActionData;
    }

    public PaidAction getPaidActionType() {
        return paidActionType;
    }

    public String getPaidButtonText() {
        return paidButtonText;
    }

    public String getPayActionData() {
        return payActionData;
    }

    public PayAction getPayActionType() {
        return payActionType;
    }

    public String getPayButtonText() {
        return payButtonText;
    }

    public void setPaidActionData(String paidActionData) {
        this.paidActionData = paidActionData;
    }

    public void setPaidActionType(PaidAction paidActionType) {
        this.paidActionType = paidActionType;
    }

    public void setPaidButtonText(String paidButtonText) {
        this.paidButtonText = paidButtonText;
    }

    public void setPayActionData(String payActionData) {
        this.payActionData = payActionData;
    }

    public void setPayActionType(PayAction payActionType) {
        this.payActionType = payActionType;
    }

    public void setPayButtonText(String payButtonText) {
        this.payButtonText = payButtonText;
    }
}
