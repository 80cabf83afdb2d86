/*
 * Shared Gson, created on first use, that writes NaN and infinities instead of rejecting them.
 * This matches the NaN defaults in BreathResults.
 */
package com.telmetor.brainstem.screens.improve_resonance

import com.google.gson.GsonBuilder

val lazyGson = lazy { GsonBuilder().serializeSpecialFloatingPointValues().create() }
