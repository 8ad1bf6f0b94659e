package logging

/** Tagged lines of the app's Logger. */
object Loggers {
    @JvmStatic
    fun tag(tag: String?): Logger = Logger.tag(tag)
}
