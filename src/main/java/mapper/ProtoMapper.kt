package mapper

/** How the address forms' text goes into the address messages. */
object ProtoMapper {
    /** The street address as typed, its lines joined and its spaces trimmed. */
    fun toDetail(detail: String): String = detail.lines().joinToString(" ") { it.trim() }.trim()

    /** Whether deliveries to this country (its code) need the recipient's ID number. */
    fun requiresIdNumber(country: String): Boolean = country.uppercase() in ID_NUMBER_COUNTRIES

    /** Customs of these countries ask the recipient's ID number. */
    private val ID_NUMBER_COUNTRIES = setOf("CN", "KR")
}
