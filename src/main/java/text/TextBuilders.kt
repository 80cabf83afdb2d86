package text

/**
 * StringBuilder shortcuts for legend texts.
 */
object TextBuilders {
    fun startWith(text: String): StringBuilder = StringBuilder(text)
}
