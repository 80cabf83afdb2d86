package com.norvotor.chartfragment.configs

class ConfigProvider(
    val chartConfig: ChartConfig,
    lightConfigs : RenderPlotLightConfigsMap,
    darkConfigs : RenderPlotDarkConfigsMap,
    val calcConfigs : RenderCalcConfigMap)
{
    /**
     * Typed Any?, so readers must cast each slot back to its map type.
     */
    val configs:Array<Any?> = arrayOfNulls(2)

    // light configs at index 0, dark configs at index 1
    init {
        configs[0] = lightConfigs
        configs[1] = darkConfigs
    }
}
