/*
 * Request body holding a doctor appointment time and both parties' timezones.
 */
package services.migraine.rest.client.request

data class UpdateDoctorShareRequest(
    val doctorAppointmentTime: String,
    val userTimezone: String,
    val doctorTimezone: String,
)
