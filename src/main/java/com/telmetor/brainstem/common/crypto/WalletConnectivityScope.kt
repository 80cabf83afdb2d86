/*
 * Callable factory that builds a fresh IO-dispatched coroutine scope on every invocation.
 */
package com.telmetor.brainstem.common.crypto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object WalletConnectivityScope : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        // SupervisorJob lets sibling coroutines keep running when one child fails.
        return CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
