package com.braze.ui.banners

import androidx.annotation.Keep

/** Snapshot of the fields identifying a banner instance when it is dismissed. */
@Keep
data class BannerDismissSnapshot(
  val placementId: String,
  val stableKey: String,
  val trackingId: String,
) {
  companion object {
    fun fromNullableFields(
      placementId: String?,
      stableKey: String?,
      trackingId: String?,
    ): BannerDismissSnapshot? {
      // Each `?: return null` exits the whole function, so any missing field yields null rather
      // than a partial snapshot.
      return BannerDismissSnapshot(
        placementId = placementId ?: return null,
        stableKey = stableKey ?: return null,
        trackingId = trackingId ?: return null,
      )
    }
  }
}
