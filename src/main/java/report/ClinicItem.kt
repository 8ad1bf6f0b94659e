/*
 * Adapts a suggested clinic to ClinicPledge: clinicId becomes the string id, and state and email
 * always read blank.
 */
package report

/** A clinic suggested by /v36/doctors/suggestDoctors?clinic. */
data class ClinicItem(
    val clinicId: Int,
    override val name: String,
    override val timeZone: String
) : ClinicPledge {
    override val id: String get() = clinicId.toString()
    override val state: String get() = ""
    override val email: String get() = ""
}
