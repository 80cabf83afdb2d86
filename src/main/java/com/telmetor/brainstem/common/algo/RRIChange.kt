/*
 * Marks one interval jump at a timestamp. The grade defaults to zero.
 */
package com.telmetor.brainstem.common.algo

data class RRIChange(val timestamp: Long, val grade: Int = 0)
