/*
 * Suspends until the given deferred holds an operation result, then returns it.
 */
package com.telmetor.brainstem.ble

import kotlinx.coroutines.CompletableDeferred

suspend fun HrDevice.awaitOpResult(deferred: CompletableDeferred<HrDevice.OpResult>): HrDevice.OpResult {
   return deferred.await()
}
