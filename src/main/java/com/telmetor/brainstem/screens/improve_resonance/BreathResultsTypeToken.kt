/*
 * Captures List<BreathResults> as a runtime type, so Gson can deserialize a JSON array into that
 * list.
 */
package com.telmetor.brainstem.screens.improve_resonance

import com.google.gson.reflect.TypeToken

class BreathResultsTypeToken : TypeToken<List<BreathResults>>()
