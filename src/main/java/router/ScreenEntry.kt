package router

/**
 * One screen of the back stack: its fragment tag and how it was shown. [toString] is the name of the
 * FragmentManager back-stack entry and [fromName] reads it back.
 */
class ScreenEntry(
    val tag: String,
    val type: Type,
) {

    /** ADD keeps the screen below (hidden); REPLACE removes it. */
    enum class Type { ADD, REPLACE }

    override fun toString(): String = "${type.name}|$tag"

    companion object {

        fun fromName(name: String): ScreenEntry =
            ScreenEntry(name.substringAfter('|'), Type.valueOf(name.substringBefore('|')))
    }
}
