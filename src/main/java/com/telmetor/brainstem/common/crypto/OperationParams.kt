/*
 * Sealed per-operation argument bundles, so a when over them can be checked exhaustively across
 * all three.
 */
package com.telmetor.brainstem.common.crypto

sealed class OperationParams {
    class UploadFile(val fileContent: ByteArray, val fileName: String) : OperationParams()
    class PeaqAddress(val peaqAddress: String) : OperationParams()
    class RegisterDevice(val deviceId: String) : OperationParams()
}
