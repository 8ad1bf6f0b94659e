package report

/** A doctor the user shared with, kept by AutocompleteStorage (Gson) for later suggestions. */
data class Doctor(
    val clinic: String,
    override val name: String,
    override val state: String,
    override val email: String,
    override val timeZone: String
) : ClinicPledge {
    override val id: String get() = name
}
