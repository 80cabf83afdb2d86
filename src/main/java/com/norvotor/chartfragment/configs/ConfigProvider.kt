package com.norvotor.chartfragment.configs

class ConfigProvider(
    val chartConfig: ChartConfig,
    lightPlotConfig : RenderPlotLightConfigsMap,
    darkPlotConfig : RenderPlotDarkConfigsMap,
    val calcRenderConfig : RenderCalcConfigMap)
{
    /**
     * Typed Any?, so readers must cast each slot back to its map type.
     */
    val configs:Array<Any?> = arrayOfNulls(2)

    // light configs at index 0, dark configs at index 1
    init {
        configs[0] = lightPlotConfig
        configs[1] = darkPlotConfig
    }
}
