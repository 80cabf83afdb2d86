/*
 * Holds a color int and a stroke width, which are passed together to plotter configs.
 */
package com.norvotor.chartfragment.configs

class StylePair(val color: Int, val width: Int)
