package com.telmetor.brainstem.common.crypto

/**
 * Declares no members, so implementing it requires no methods.
 */
interface WalletRepositoryObserver
