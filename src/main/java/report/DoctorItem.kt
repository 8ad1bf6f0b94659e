/*
 * Adapts a suggested doctor to ClinicPledge: doctorId becomes the string id, and a null
 * doctorEmail reads as an empty email.
 */
package report

/** A doctor suggested by /v36/doctors/suggestDoctors or findByEmail. */
data class DoctorItem(
    val doctorId: Int,
    override val name: String,
    val organizationName: String,
    val doctorEmail: String?,
    override val state: String,
    override val timeZone: String
) : ClinicPledge {
    override val id: String get() = doctorId.toString()
    override val email: String get() = doctorEmail ?: ""
}
