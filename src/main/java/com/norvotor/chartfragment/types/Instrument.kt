/*
 * Keeps only the part of symbol after the first '#', unless '#' is the first character.
 */
package com.norvotor.chartfragment.types

class Instrument(var symbol: String) {

    init {
        val idx = symbol.indexOf("#")
        if (idx > 0) {
            symbol.substringBefore("#")
            symbol = symbol.substringAfter("#")
        }
    }

}
