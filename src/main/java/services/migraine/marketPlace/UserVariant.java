/*
 * Records one user's purchase of a ProductVariant: who bought which variant, the store transaction
 * and product ids, and the quantity. It also holds the purchase, start, expiry and cancellation
 * times, the trial and billing-retry flags, the auto-renew details and a UserVariantStatus.
 * Constructors chain from the four bare identifiers up to purchase time, status, payment platform
 * and language. deepEquals and deepHashCode extend the parent's versions over the same nineteen
 * fields, leaving out lang and the variant object. The order details, payment platform, token and
 * linked variant are hidden from JSON, while variantId still names the variant.
 */
package services.migraine.marketPlace;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import services.common.AbstractTimeBaseIdentifiable;

public class UserVariant extends AbstractTimeBaseIdentifiable<UserVariant>
{
    private static final long serialVersionUID = -8128773947484223905L;

    private String autoRenewProductId;
    private String autoRenewStatus;
    private String cancellationReason;
    /**
     * Times are nullable Long values, so an unset time stays null rather than zero, and deepEquals
     * treats two nulls as equal.
     */
    private Long cancellationTime;
    private Long expiresTime;
    private String externalProductId;
    private Integer isInBillingRetryPeriod;
    private Boolean isTrialPeriod;
    private String lang;
    /**
     * A field-level JsonIgnore keeps the whole property out of JSON; the raw Map type means its
     * keys and values are not type-checked.
     */
    @JsonIgnore
    private Map orderDetail;
    private Long originalUserProductId;
    @JsonIgnore
    private PlatformType paidOn;
    private Long purchaseTime;
    /**
     * quantity is a primitive, so a record built with the no-arg or four-argument constructor has
     * quantity 0.
     */
    private int quantity;
    private Long startTime;
    private UserVariantStatus status;
    @JsonIgnore
    protected String token;
    private String transactionId;
    private long userId;
    /**
     * The linked variant object is hidden from JSON by the annotation on getVariant and is not
     * part of deepEquals; variantId is the field that gets compared.
     */
    private ProductVariant variant;
    private long variantId;

    /**
     * Leaves every field at its Java default; the other constructors start from it through this().
     */
    public UserVariant ()
    {
    }

    public UserVariant (
        long userId,
        long variantId,
        String transactionId,
        String externalProductId
    )
    {
        this ();
        this.userId = userId;
        this.variantId = variantId;
        this.transactionId = transactionId;
        this.externalProductId = externalProductId;
    }

    public UserVariant (
        long userId,
        long variantId,
        String transactionId,
        String externalProductId,
        int quantity,
        Long purchaseTime,
        UserVariantStatus status,
        PlatformType paidOn
    )
    {
        // The purchase time also becomes the start time; the two can later diverge through
        // setStartTime.
        this (userId, variantId, transactionId, externalProductId);
        this.quantity = quantity;
        this.purchaseTime = purchaseTime;
        this.startTime = purchaseTime;
        this.status = status;
        this.paidOn = paidOn;
    }

    public UserVariant (
        long userId,
        long variantId,
        String transactionId,
        String externalProductId,
        int quantity,
        Long purchaseTime,
        String lang,
        UserVariantStatus status,
        PlatformType paidOn
    )
    {
        // Delegates everything else to the eight-argument constructor and only adds the language.
        this (userId, variantId, transactionId, externalProductId, quantity, purchaseTime, status, paidOn);
        this.lang = lang;
    }

    @Override
    public boolean deepEquals (UserVariant variant)
    {
        if (!super.deepEquals (variant))
            return false;
        if (userId != variant.userId)
            return false;
        if (variantId != variant.variantId)
            return false;
        if (quantity != variant.quantity)
            return false;
        if (originalUserProductId != null ? !originalUserProductId.equals (variant.originalUserProductId) :
            variant.originalUserProductId != null)
            return false;
        if (externalProductId != null ? !externalProductId.equals (variant.externalProductId) :
            variant.externalProductId != null)
            return false;
        if (transactionId != null ? !transactionId.equals (variant.transactionId) : variant.transactionId != null)
            return false;
        if (purchaseTime != null ? !purchaseTime.equals (variant.purchaseTime) : variant.purchaseTime != null)
            return false;
        if (startTime != null ? !startTime.equals (variant.startTime) : variant.startTime != null)
            return false;
        if (expiresTime != null ? !expiresTime.equals (variant.expiresTime) : variant.expiresTime != null)
            return false;
        // Boolean.equals compares values, so two distinct Boolean objects that both hold true are
        // equal.
        if (isTrialPeriod != null ? !isTrialPeriod.equals (variant.isTrialPeriod) : variant.isTrialPeriod != null)
            return false;
        if (isInBillingRetryPeriod != null ? !isInBillingRetryPeriod.equals (variant.isInBillingRetryPeriod) :
            variant.isInBillingRetryPeriod != null)
            return false;
        if (cancellationReason != null ? !cancellationReason.equals (variant.cancellationReason) :
            variant.cancellationReason != null)
            return false;
        if (cancellationTime != null ? !cancellationTime.equals (variant.cancellationTime) :
            variant.cancellationTime != null)
            return false;
        if (autoRenewStatus != null ? !autoRenewStatus.equals (variant.autoRenewStatus) :
            variant.autoRenewStatus != null)
            return false;
        if (autoRenewProductId != null ? !autoRenewProductId.equals (variant.autoRenewProductId) :
            variant.autoRenewProductId != null)
            return false;
        if (status != variant.status)
            return false;
        if (token != null ? !token.equals (variant.token) : variant.token != null)
            return false;
        if (paidOn != variant.paidOn)
            return false;
        return orderDetail != null ? orderDetail.equals (variant.orderDetail) : variant.orderDetail == null;
    }

    @Override
    public int deepHashCode ()
    {
        // Folds the same nineteen fields as deepEquals into the parent's hash, multiplying by 31
        // at each step; quantity is added directly and nulls add 0, so deep-equal records hash
        // alike.
        int result = super.deepHashCode();
        // userId and variantId fold their high and low 32 bits with XOR; userId 5 contributes 5
        // because its high half is 0.
        result = 31 * result + (int) (userId
                                          ^ (userId >>> 32));
        result = 31 * result + (int) (variantId
                                          ^ (variantId >>> 32));
        result = 31 * result + (originalUserProductId != null ? originalUserProductId.hashCode() : 0);
        result = 31 * result + quantity;
        result = 31 * result + (externalProductId != null ? externalProductId.hashCode() : 0);
        result = 31 * result + (transactionId != null ? transactionId.hashCode() : 0);
        result = 31 * result + (purchaseTime != null ? purchaseTime.hashCode() : 0);
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (expiresTime != null ? expiresTime.hashCode() : 0);
        result = 31 * result + (isTrialPeriod != null ? isTrialPeriod.hashCode() : 0);
        result = 31 * result + (isInBillingRetryPeriod != null ? isInBillingRetryPeriod.hashCode() : 0);
        result = 31 * result + (cancellationReason != null ? cancellationReason.hashCode() : 0);
        result = 31 * result + (cancellationTime != null ? cancellationTime.hashCode() : 0);
        result = 31 * result + (autoRenewStatus != null ? autoRenewStatus.hashCode() : 0);
        result = 31 * result + (autoRenewProductId != null ? autoRenewProductId.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (token != null ? token.hashCode() : 0);
        result = 31 * result + (paidOn != null ? paidOn.hashCode() : 0);
        result = 31 * result + (orderDetail != null ? orderDetail.hashCode() : 0);
        return result;
    }

    public String getAutoRenewProductId ()
    {
        return autoRenewProductId;
    }

    public String getAutoRenewStatus ()
    {
        return autoRenewStatus;
    }

    public String getCancellationReason ()
    {
        return cancellationReason;
    }

    public Long getCancellationTime ()
    {
        return cancellationTime;
    }

    public Long getExpiresTime ()
    {
        return expiresTime;
    }

    public String getExternalProductId ()
    {
        return externalProductId;
    }

    public Integer getIsInBillingRetryPeriod ()
    {
        return isInBillingRetryPeriod;
    }

    public Boolean getIsTrialPeriod ()
    {
        return isTrialPeriod;
    }

    public String getLang ()
    {
        return lang;
    }

    public Map getOrderDetail ()
    {
        return orderDetail;
    }

    public Long getOriginalUserProductId ()
    {
        return originalUserProductId;
    }

    public PlatformType getPaidOn ()
    {
        return paidOn;
    }

    public Long getPurchaseTime ()
    {
        return purchaseTime;
    }

    public int getQuantity ()
    {
        return quantity;
    }

    public Long getStartTime ()
    {
        return startTime;
    }

    public UserVariantStatus getStatus ()
    {
        return status;
    }

    /**
     * token is hidden from JSON by its field annotation, so it can be read here in code but is
     * never serialized.
     */
    public String getToken ()
    {
        return token;
    }

    public String getTransactionId ()
    {
        return transactionId;
    }

    public long getUserId ()
    {
        return userId;
    }

    /**
     * Jackson leaves out the variant object, and clients get variantId instead.
     */
    @JsonIgnore
    public ProductVariant getVariant ()
    {
        return variant;
    }

    public long getVariantId ()
    {
        return variantId;
    }

    public void setAutoRenewProductId (String autoRenewProductId)
    {
        this.autoRenewProductId = autoRenewProductId;
    }

    public void setAutoRenewStatus (String autoRenewStatus)
    {
        this.autoRenewStatus = autoRenewStatus;
    }

    public void setCancellationReason (String cancellationReason)
    {
        this.cancellationReason = cancellationReason;
    }

    public void setCancellationTime (Long cancellationTime)
    {
        this.cancellationTime = cancellationTime;
    }

    public void setExpiresTime (Long expiresTime)
    {
        this.expiresTime = expiresTime;
    }

    public void setExternalProductId (String externalProductId)
    {
        this.externalProductId = externalProductId;
    }

    public void setIsInBillingRetryPeriod (Integer isInBillingRetryPeriod)
    {
        this.isInBillingRetryPeriod = isInBillingRetryPeriod;
    }

    public void setIsTrialPeriod (Boolean isTrialPeriod)
    {
        this.isTrialPeriod = isTrialPeriod;
    }

    public void setLang (String lang)
    {
        this.lang = lang;
    }

    public void setOrderDetail (Map orderDetail)
    {
        this.orderDetail = orderDetail;
    }

    public void setOriginalUserProductId (Long originalUserProductId)
    {
        this.originalUserProductId = originalUserProductId;
    }

    public void setPaidOn (PlatformType paidOn)
    {
        this.paidOn = paidOn;
    }

    public void setPurchaseTime (Long purchaseTime)
    {
        this.purchaseTime = purchaseTime;
    }

    public void setQuantity (int quantity)
    {
        this.quantity = quantity;
    }

    public void setStartTime (Long startTime)
    {
        this.startTime = startTime;
    }

    public void setStatus (UserVariantStatus status)
    {
        this.status = status;
    }

    public void setToken (String token)
    {
        this.token = token;
    }

    public void setTransactionId (String transactionId)
    {
        this.transactionId = transactionId;
    }

    public void setUserId (long userId)
    {
        this.userId = userId;
    }

    /**
     * setVariant does not update variantId, so callers keep the two in step themselves.
     */
    public void setVariant (ProductVariant variant)
    {
        this.variant = variant;
    }

    public void setVariantId (long variantId)
    {
        this.variantId = variantId;
    }
}
