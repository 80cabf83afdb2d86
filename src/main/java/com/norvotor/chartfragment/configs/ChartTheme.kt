/*
 * Supplies default chart colors and text size as open properties that subclasses may override.
 * Each color is an ARGB Int from the android.graphics.Color helpers, and several names repeat the
 * same value, such as textColor, whiteColor and colorWhite.
 */
package com.norvotor.chartfragment.configs

import android.graphics.Color
import android.graphics.Color.argb
import android.graphics.Color.rgb

open class ChartTheme {
    open val textSize = 30F
    open var backgroundColor = rgb(32,32,32)
    open var textColor = rgb(255, 255, 255)
    open var axisColor = rgb(32,32,32)
    open var borderColor = Color.BLACK
    /**
     * Alpha 64 of 255 leaves the grid about 25% opaque.
     */
    open var gridColor: Int = argb(64, 64, 64, 64)
    open var redColor = Color.RED
    /**
     * toInt() is needed because 0xFFFF7F00 exceeds Int range as a literal; its top byte gives full
     * alpha.
     */
    open var lightRedColor :Int = 0xFFFF7F00.toInt()
    open val lightRedFill: Int = 0xFFFF7F00.toInt()
    open var whiteColor = Color.WHITE
    open var colorWhite = rgb(255, 255, 255)
    open var colorWhiteAlpha = argb(119, 255, 255, 255)
    open var colorSilver = rgb(192, 192, 192)
    open var redStyle: StylePair =  StylePair(
        redColor,
        3
    )
    open var lightRedStyle : StylePair = StylePair(lightRedColor,3)
    open var gridLineColor = argb(64, 127,127,127)
    open var minorGridColor = argb(64, 127,127,127)
    open var translucentRedColor = argb(127,255,0,0)
    open var colorSilverFade = rgb(204, 204, 204)
    open var labelTextColor = argb(64, 127, 127, 127)
    open var faintGray = rgb(119, 119, 119)
    open var redFade = rgb(255, 0, 0)
    open var darkRedColor = rgb(189, 16, 24)

    init {
        rgb(32, 32, 32)
        argb(64, 127, 127, 127)
        rgb(119, 119, 119)
        rgb(255, 0, 0)
        rgb(192, 192, 192)
        argb(64, 127, 127, 127)
    }
}
