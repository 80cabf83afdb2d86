/*
 * Suspends on the controller's email signature and returns that string unchanged.
 */
package com.telmetor.brainstem.screens.peaq.tools

internal class CreateDidForDeviceEmailSignature constructor(private val controller: PeaqController) {
    suspend fun run():String {
        return controller.createEmailSignature()
    }
}
