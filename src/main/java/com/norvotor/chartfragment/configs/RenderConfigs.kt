/*
 * Holds configs by string key; getConfig returns null when absent.
 */
package com.norvotor.chartfragment.configs

abstract class RenderConfigs<Type> {

    val configMap: HashMap<String, Type> = HashMap()

    fun getConfig(configKey: String): Type? = configMap[configKey]

}
