/*
 * Selects which patient creator the factory builds: email with its credentials, Google, or
 * Facebook.
 */
package com.garbenor.migraineapp.util.auth

sealed interface PatientCredentialsType {
    class EmailCredentialsType(val email: String, val password: String) : PatientCredentialsType
    object GoogleCredentialsType : PatientCredentialsType
    object FacebookCredentialsType : PatientCredentialsType
}
