package report

/** A suggestion row of the doctor sharing form: a clinic or a doctor. */
interface ClinicPledge {
    val id: String
    val name: String
    val state: String
    val email: String
    val timeZone: String
}
