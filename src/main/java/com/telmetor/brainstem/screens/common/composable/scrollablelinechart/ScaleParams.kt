/*
 * Immutable minimum, maximum and step values for a scale, compared by value as a data class.
 */
package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

data class ScaleParams(val minVal: Float, val maxVal: Float, val step: Float)
