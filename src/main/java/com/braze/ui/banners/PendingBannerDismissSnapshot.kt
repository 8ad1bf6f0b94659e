/*
 * Nullable counterpart of BannerDismissSnapshot; its fromNullableFields returns null if any field
 * is missing.
 */
package com.braze.ui.banners

internal data class PendingBannerDismissSnapshot(
  val placementId: String?,
  val stableKey: String?,
  val trackingId: String?,
)
