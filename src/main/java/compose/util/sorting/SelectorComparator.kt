/*
 * A Comparator that reads selectors according to the action code: for 0 as an array of key
 * functions tried in order, otherwise as a two-argument function whose numeric result becomes the
 * comparison.
 */
package compose.util.sorting

import java.util.Comparator
import kotlin.comparisons.compareValues

class SelectorComparator(val selectors: Any, val action: Int) : Comparator<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Any?, b: Any?): Int {
        when (action) {
            0 -> {
                // the first selector whose values differ decides the order
                for (selector in selectors as Array<Function1<Any?, Comparable<*>?>>) {
                    // compareValues orders null before any non-null value, so an item whose
                    // selector returns null sorts first.
                    val i = compareValues(selector.invoke(a), selector.invoke(b))
                    if (i != 0) {
                        return i
                    }
                }
                return 0
            }
            else -> return ((selectors as Function2<Any?, Any?, Any?>).invoke(a, b) as Number).toInt()
        }
    }
}
