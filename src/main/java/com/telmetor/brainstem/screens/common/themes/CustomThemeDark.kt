/*
 * Customizes the chart library's dark theme by reassigning inherited color and style properties.
 * The parent constructor runs before this init block, so these values replace its defaults.
 */
package com.telmetor.brainstem.screens.common.themes

import android.graphics.Color
import com.norvotor.chartfragment.configs.ChartThemeDark
import com.norvotor.chartfragment.configs.StylePair

class CustomThemeDark : ChartThemeDark() {
    init {
        colorWhite = Color.rgb(47, 50, 60)
        colorSilver = Color.rgb(42, 45, 55)
        colorWhiteAlpha = Color.argb(170, 47, 50, 60)
        colorSilverFade = Color.rgb(204, 204, 204)
        gridColor = Color.argb(64, 128, 128, 128)
        backgroundColor = Color.rgb(204, 204, 204)
        textColor = Color.rgb(255, 255, 255)
        axisColor = Color.rgb(204, 204, 204)
        labelTextColor = Color.argb(64, 127, 127, 127)
        faintGray = Color.rgb(58, 61, 71)
        borderColor = Color.BLACK
        redColor = Color.RED
        // redColor is set on the line above, so this StylePair takes Color.RED; the same order
        // matters for lightRedStyle.
        redStyle = StylePair(redColor, 3)
        lightRedColor = lightRedFill
        redFade = Color.BLACK
        lightRedStyle = StylePair(lightRedColor, 3)
        // These overwrite values set earlier in this block; init runs top to bottom, so the later
        // assignments here and below are the ones kept.
        colorWhite = Color.BLACK;
        colorSilver = Color.BLACK;
        backgroundColor = Color.rgb(105, 121, 145)
        textColor =  Color.rgb(35, 255, 29)
        axisColor = Color.rgb(204, 214, 226);
        labelTextColor = Color.argb(64, 127, 127, 127);
        faintGray = Color.rgb(80, 79, 87);
        darkRedColor = Color.rgb(189, 16, 24);
        whiteColor = Color.argb(32, 128, 127, 135);
        gridLineColor = Color.argb(32, 128, 127, 135);
        minorGridColor = Color.rgb(95, 95, 95);
        translucentRedColor = Color.argb(255, 244, 133, 36);
    }
}
