package com.telmetor.brainstem.screens.peaq.tools

import android.util.Log

internal class StoreLiftOffSeriesRegisterTask constructor(
    private val controller: PeaqController,
    private val tag:String,
    private val items:List<Any>) {
    suspend fun run() {
        // A non-String result makes this cast throw; a null result is logged as "null".
        val taskResult:String? = (controller.registerTaskCompletion(
            tag , items
        )) as String?

        Log.d("PeaqController", "registerTaskCompletion: Last stored item type: $taskResult")
    }
}
