/*
 * Reports completion of the items under a tag through the controller, then logs the returned
 * string at debug level. That string may be null.
 */
package com.telmetor.brainstem.screens.peaq.tools

import android.util.Log

internal class StoreLiftOffSeriesRegisterTask constructor(
    private val controller: PeaqController,
    private val tag:String,
    private val items:List<Any>) {
    suspend fun run() {
        val taskResult:String? = (controller.registerTaskCompletion(
            tag , items
        ))

        Log.d("PeaqController", "registerTaskCompletion: Last stored item type: $taskResult")
    }
}
