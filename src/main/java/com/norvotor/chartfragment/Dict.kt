package com.norvotor.chartfragment

/**
 * Process-wide display settings and texts of the chart library: language, theme and the text
 * shown for a missing value.
 */
object Dict {
    var isEnglish = true
    val isJapanese: Boolean get() = !isEnglish
    /** Swaps the up and down colours of candles and bars. */
    var invertColors = false
    var isDebug = false
    var isDarkTheme = false
        private set

    val enMonths = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    val jaMonths = arrayOf("1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月")

    /** Selects the dark plot configs and theme for every chart. */
    fun setDarkTheme(dark: Boolean) {
        isDarkTheme = dark
    }

    /** Text shown in place of a missing or NaN value. */
    fun empty(): String = "-"
}
