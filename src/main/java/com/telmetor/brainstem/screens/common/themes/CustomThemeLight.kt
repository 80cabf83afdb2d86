/*
 * Subclasses the chart library's light theme and, after its constructor runs, overrides only
 * colorWhite and colorSilver.
 */
package com.telmetor.brainstem.screens.common.themes

import android.graphics.Color
import com.norvotor.chartfragment.configs.ChartThemeLight

class CustomThemeLight : ChartThemeLight() {
    init {
        colorWhite = Color.rgb(255, 255, 255)
        colorSilver = Color.rgb(192, 192, 192)
    }
}
