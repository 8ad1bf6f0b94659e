/*
 * Creates a patient account on the migraine service from an email and password or from a Google or
 * Facebook token. The factory picks a creator from a PatientCredentialsType, and the caller then
 * passes a CreationRequest whose kind must match: the email creator takes EmailCreationRequest and
 * the token creators take TokenCreationRequest. A mismatch comes back as a failure rather than
 * being thrown. Every service error, including a null patient, is returned as CreationFailure,
 * while coroutine cancellation is rethrown so it still propagates.
 */
package com.garbenor.migraineapp.util.auth

import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.Date
import java.util.concurrent.CancellationException
import services.common.AccessToken
import services.common.AccessTokenType
import services.common.SyncState
import services.migraine.Patient

sealed class PatientCreator {

    /**
     * Looked up on first use per creator instance rather than at construction.
     */
    protected val migraineService: MigraineService by lazy {
        MigraineServiceFactory.migraineService
    }

    class EmailPatientCreator : PatientCreator() {
        override suspend fun createPatient2(details: CreationRequest): CreationResult {

            // A token request here returns a failure holding an IllegalStateException; nothing is
            // thrown to the caller.
            if (details !is CreationRequest.EmailCreationRequest) {
                return CreationResult.CreationFailure(
                    exception = IllegalStateException("You cannot create patient with email, but using Token creation data")
                )
            }

            val email = details.email
            // Builds a local Patient from the email alone, marked NEW for sync and stamped with
            // the current time before it is sent.
            val patient = Patient(
                null, null, null, null, null, email, null, null, true, false, true, null, 5, false
            )
            patient.setSyncState(SyncState.NEW)
            patient.setLastModifiedTime(Date())
            val userGroup = RemoteConfig.getUserGroup()

            try {
                // The password is passed separately from the patient, together with the sync
                // choice and the remote config user group.
                val createdPatient = migraineService.createPatient(
                    null,
                    patient,
                    details.password,
                    details.isSyncEnabled,
                    userGroup
                )

                // A null result throws NullPointerException inside the try, and the catch turns it
                // into a CreationFailure.
                return CreationResult.CreationSuccess(
                    patient = createdPatient!!
                )
            } catch (exception: Exception) {
                // Cancellation is rethrown so a cancelled coroutine stops instead of reporting an
                // ordinary failure.
                if (exception is CancellationException) {
                    throw exception
                }
                return CreationResult.CreationFailure(
                    exception = exception
                )
            }
        }

    }

    class GooglePatientCreator : PatientCreator() {
        override suspend fun createPatient2(details: CreationRequest): CreationResult {
            if (details !is CreationRequest.TokenCreationRequest) {
                return CreationResult.CreationFailure(
                    exception = IllegalStateException("You cannot create patient with token, but using Email creation data")
                )
            }

            try {
                // Wraps the token as a GOOGLE AccessToken; no local Patient is built, and the
                // service returns the created one.
                val patient = migraineService.createPatient(
                    AccessToken(AccessTokenType.GOOGLE, details.token),
                    details.isSyncEnabled,
                    RemoteConfig.getUserGroup(),
                )

                return CreationResult.CreationSuccess(
                    patient = patient!!
                )
            } catch (exception: Exception) {
                if (exception is CancellationException) {
                    throw exception
                }
                return CreationResult.CreationFailure(
                    exception = exception
                )
            }
        }

    }

    class FacebookPatientCreator : PatientCreator() {
        override suspend fun createPatient2(details: CreationRequest): CreationResult {
            if (details !is CreationRequest.TokenCreationRequest) {
                return CreationResult.CreationFailure(
                    exception = IllegalStateException("You cannot create patient with token, but using Email creation data")
                )
            }
            try {
                // Same flow as the Google creator; only the token type differs.
                val patient = migraineService.createPatient(
                    AccessToken(AccessTokenType.FACEBOOK, details.token),
                    details.isSyncEnabled,
                    RemoteConfig.getUserGroup(),
                )

                return CreationResult.CreationSuccess(
                    patient = patient!!
                )
            } catch (exception: Exception) {
                if (exception is CancellationException) {
                    throw exception
                }
                return CreationResult.CreationFailure(
                    exception = exception
                )
            }

        }


    }

    /**
     * The sync choice is shared by both request kinds; the subclasses add either the email and
     * password or the token.
     */
    sealed class CreationRequest(
        val isSyncEnabled: Boolean
    ) {

        class EmailCreationRequest(
            email: String,
            password: String,
            isSyncEnabled: Boolean,
        ) : CreationRequest(isSyncEnabled) {
            val email = email
            val password = password
        }

        class TokenCreationRequest(
            token: String,
            isSyncEnabled: Boolean,
        ) : CreationRequest(isSyncEnabled) {
            val token = token
        }

    }

    sealed interface CreationResult {
        class CreationSuccess(
            val patient: Patient,
        ) : CreationResult

        /**
         * Nullable, though each creator in this class passes a non-null exception.
         */
        class CreationFailure(
            val exception: Exception?
        ) : CreationResult
    }

    /**
     * Implementations check the request kind first and report every non-cancellation error as a
     * result, not as an exception.
     */
    abstract suspend fun createPatient2(details: CreationRequest): CreationResult

    companion object SignUpServiceFactory {

        /**
         * Only the variant of the credentials type is used; the email and password it carries are
         * not read here.
         */
        fun create(credentialsType: PatientCredentialsType): PatientCreator {
            return when (credentialsType) {
                is PatientCredentialsType.EmailCredentialsType -> EmailPatientCreator()
                PatientCredentialsType.FacebookCredentialsType -> FacebookPatientCreator()
                PatientCredentialsType.GoogleCredentialsType -> GooglePatientCreator()
            }
        }
    }

}
