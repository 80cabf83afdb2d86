package com.telmetor.brainstem.screens.improve_breathing

import com.google.gson.reflect.TypeToken

/**
 * Type for deserializing the list of previous BreathExerciseResults from JSON.
 */
class LoadPreviousBreathResultsType :
    TypeToken<List<BreathExerciseResults>>()
