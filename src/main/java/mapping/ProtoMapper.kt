package mapping

/** Form text into the value of an address message's field. */
object ProtoMapper {
    /** A street address as typed: surrounding blanks dropped, lines joined by a space. */
    fun toProto(detail: String): String = detail.trim().replace(Regex("\\s*\\n\\s*"), " ")
}
