package cash.z.ecc.android.bip39

/**
 * Poor-man's bit set: in order, highest to lowest bit, this represents an array of bits within a
 * byte.
 */
internal fun Byte.toBooleanBits(): ArrayList<Boolean> = (7 downTo 0).map { i ->
    (toInt() and (1 shl i)) != 0
} as ArrayList<Boolean>
