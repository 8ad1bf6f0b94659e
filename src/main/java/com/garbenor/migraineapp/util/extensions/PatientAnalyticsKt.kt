/*
 * Copies a patient's profile into an AnalyticsUser field by field with no conversion, and this
 * includes personal data such as name, email, phone and birth date. The Patient Boolean getters
 * prefixed with "is" map to the unprefixed names.
 */
package com.garbenor.migraineapp.util.extensions

import analytics.AnalyticsUser
import services.migraine.Patient

fun Patient.toAnalyticsUser(): AnalyticsUser {
  return AnalyticsUser(
      serverId = this.serverId,
      clientId = this.clientId,
      firstName = this.firstName,
      lastName = this.lastName,
      female = this.female,
      birthDate = this.birthDate,
      email = this.email,
      phone = this.phone,
      signupDate = this.signupDate,
      researchOptOut = this.isResearchOptOut,
      gdprConsent = this.isGdprConsent,
      marketingOptOut  =this.isMarketingOptOut,
      emailVerified = this.isEmailVerified,
      hideProfile  = this.isHideProfile,
      objective  = this.objective,
      intenseMigrainePainThreshold = this.intenseMigrainePainThreshold,
      hasMenstruation  = this.hasMenstruation,
      chronicity = this.chronicity,
      profileImageUrl = this.profileImageUrl,
      )
}
