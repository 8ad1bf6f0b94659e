/*
 * Turns sign-up credentials into a new patient profile through the migraine service, with one
 * creator for email and password and one each for a Google or a Facebook token. forCredentials
 * picks the creator from the credentials type, and the caller then passes matching CreationData to
 * createProfile. Each creator returns ProfileSuccess with the patient the service created, or
 * ProfileFailure when the service throws or when the data kind does not fit that creator.
 * Coroutine cancellation is rethrown rather than wrapped as a failure.
 */
package com.garbenor.migraineapp.util.auth

import com.garbenor.migraineapp.util.FeatureUtil
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.Date
import java.util.concurrent.CancellationException
import services.common.AccessToken
import services.common.AccessTokenType
import services.common.SyncState
import services.migraine.Patient

sealed class MBProfileCreator {

    abstract suspend fun createProfile(data: CreationData): ProfileResult
    /**
     * Every creator passes remember through to createPatient unchanged.
     */
    sealed class CreationData(val remember: Boolean) {

        class TokenCreationData(val token: String, rememeber: Boolean) : CreationData(rememeber)
        class EmailCreationData(val email: String, val password: String, rememeber: Boolean) : CreationData(rememeber)
    }

    interface ProfileResult {
        class ProfileSuccess(val patient: Patient) : ProfileResult
        class ProfileFailure(val exception: Exception?) : ProfileResult
    }

    /**
     * Looked up on the first createProfile call, so building a creator does not touch the factory.
     */
    protected val migraineService: MigraineService by lazy {
        MigraineServiceFactory.migraineService
    }

    class EmailProfileCreator : MBProfileCreator() {
        override suspend fun createProfile(data: CreationData): ProfileResult {
            if (data is CreationData.EmailCreationData) {
                // The patient carries the email plus the fixed flags and the number 5 shown here;
                // the password is not stored on it but goes to createPatient as its own argument.
                val patient = Patient(
                        null,
                        null,
                        null,
                        null,
                        null,
                        data.email,
                        null,
                        null,
                        true,
                        false,
                        true,
                        null,
                        5,
                        false
                )
                // The new patient is marked NEW and stamped with the current time before the
                // service call.
                patient.syncState = SyncState.NEW
                patient.lastModifiedTime = Date()
                val userGroup = FeatureUtil.getUserGroup()

                return try {
                    // The first argument is null here, while the token creators pass an
                    // AccessToken instead.
                    val patientCreated =
                            migraineService.createPatient(
                                    null, patient, data.password, data.remember,
                                    userGroup
                            )

                    ProfileResult.ProfileSuccess(patientCreated)
                } catch (ex: Exception) {
                    // Rethrown so that a cancelled coroutine stops, instead of being reported to
                    // the caller as a profile failure.
                    if (ex is CancellationException) {
                        throw ex
                    }
                    ProfileResult.ProfileFailure(ex)
                }
            }
            // Reached for any data that is not EmailCreationData, such as TokenCreationData.
            return ProfileResult.ProfileFailure(
                    IllegalStateException("You cannot create patient with email, but using Token creation data")
            )
        }
    }

    class GoogleProfileCreator : MBProfileCreator() {
        override suspend fun createProfile(data: CreationData): ProfileResult {
            if (data is CreationData.TokenCreationData) {
                return try {
                    val patient = migraineService.createPatient(
                            AccessToken(AccessTokenType.GOOGLE, data.token), data.remember,
                            FeatureUtil.getUserGroup()
                    )

                    ProfileResult.ProfileSuccess(patient)
                } catch (ex: Exception) {
                    if (ex is CancellationException) {
                        throw ex
                    }
                    ProfileResult.ProfileFailure(ex)
                }
            }

            // The message names email data, but it is returned for any data that is not
            // TokenCreationData.
            return ProfileResult.ProfileFailure(
                    IllegalStateException("You cannot create patient with token, but using Email creation data")
            )
        }
    }

    class FacebookProfileCreator : MBProfileCreator() {
        override suspend fun createProfile(data: CreationData): ProfileResult {
            if (data is CreationData.TokenCreationData) {
                return try {
                    val patient = migraineService.createPatient(
                            AccessToken(AccessTokenType.FACEBOOK, data.token), data.remember,
                            FeatureUtil.getUserGroup()
                    )
                    ProfileResult.ProfileSuccess(patient)
                } catch (ex: Exception) {
                    if (ex is CancellationException) {
                        throw ex
                    }
                    ProfileResult.ProfileFailure(ex)
                }
            }
            // Same mismatch result and message as the Google creator.
            return ProfileResult.ProfileFailure(
                    IllegalStateException("You cannot create patient with token, but using Email creation data")
            )
        }
    }

    companion object {
        /**
         * Email is matched by type with is, while Facebook and Google are compared by equality;
         * the when is used as an expression, so it has to cover every kind of DisplayTextListener.
         */
        fun forCredentials(credentialsType: DisplayTextListener) = when (credentialsType) {
            is DisplayTextListener.Email -> EmailProfileCreator()
            DisplayTextListener.Facebook -> FacebookProfileCreator()
            DisplayTextListener.Google -> GoogleProfileCreator()
        }
    }

}
