/*
 * Shared Gson, built on first use, that also writes NaN and infinite floats.
 */
package com.telmetor.brainstem.screens.improve_breathing.hist_table

import com.google.gson.GsonBuilder

internal val gson by lazy { GsonBuilder().serializeSpecialFloatingPointValues().create() }
