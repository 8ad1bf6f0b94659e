package report

/** A state or territory (administrative area level 1) of a country, from /v36/doctors/listAdminAreas. */
data class AdminArea(
    val id: Int = -1,
    val serviceLocation: String = "",
    val countryCode: String = "",
    val stateCode: String = "",
    val state: String,
    val timeZone: String = ""
)
