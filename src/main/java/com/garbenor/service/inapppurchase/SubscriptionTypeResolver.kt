/*
 * Maps a product id to a subscription type label by case-insensitive substring checks, where the
 * first match wins, so "unlimited_monthly" gives UNLIMITED; an id matching none gives an empty
 * string.
 */
package com.garbenor.service.inapppurchase

object SubscriptionTypeResolver {

  @JvmStatic
  fun resolveSubscriptionType(productId: String, isTrial: Boolean): String {
    val productIdLowerCase = productId.lowercase()
    when {
        productIdLowerCase.contains("unlimited") -> {
            return "UNLIMITED"
        }
        productIdLowerCase.contains("bimonthly") -> {
            return "BIMONTHLY"
        }
        // Checked before plain "yearly", so "pro_yearly_x" gives ANNUAL even when isTrial is true.
        productIdLowerCase.contains("yearly_")   -> {
            return "ANNUAL"
        }
        productIdLowerCase.contains("yearly")    -> {
            return if (isTrial) "TRIAL" else "ANNUAL"
        }
        productIdLowerCase.contains("monthly")   -> {
            return "MONTHLY"
        }
    }
    return ""
  }

}
