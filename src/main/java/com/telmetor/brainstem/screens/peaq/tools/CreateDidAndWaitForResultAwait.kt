/*
 * Suspends until the shared deferred is completed, then returns its pair of block and error
 * strings.
 */
package com.telmetor.brainstem.screens.peaq.tools

import kotlinx.coroutines.CompletableDeferred

internal class CreateDidAndWaitForResultAwait constructor(
    private val deferred: CompletableDeferred<Pair<String?, String?>>
) {
    suspend fun run(): Pair<String?, String?> {
        return deferred.await()
    }
}
