/*
 * Sealed parse outcome: a nullable acceleration pair or an error message.
 */
package com.telmetor.brainstem.ble.helpers

sealed class ParseResult {
	data class AccelerationData(
		val data: AccelerationDataPair?
	) : ParseResult()

	data class Error(
		val message: String
	) : ParseResult()
}
