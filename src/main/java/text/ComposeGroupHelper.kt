package text

import com.norvotor.chartfragment.formatFixed

/**
 * Builds legend texts: a prefix such as "RSI(14):" followed by a formatted value.
 */
object ComposeGroupHelper {

    /** Appends value with digits decimals (Dict.empty() for null or NaN) and returns the text. */
    fun formatValue(value: Double?, digits: Int, text: StringBuilder): String =
        text.append(formatFixed(digits, value)).toString()

    /** Appends every part in order, e.g. (sb, 14, ", ", "Wilder", "):"). */
    fun appendParams(text: StringBuilder, vararg parts: Any?): StringBuilder {
        for (part in parts) text.append(part)
        return text
    }
}
