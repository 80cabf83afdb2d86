package com.telmetor.brainstem.ble

import com.telmetor.brainstem.ble.helpers.AccelerationDataParser

// Lazy initialization factory
internal object AccelerationDataParserProvider : () -> AccelerationDataParser {
    /**
     * AccelerationDataParser is an object, so every call gives the same instance.
     */
    override fun invoke(): AccelerationDataParser = AccelerationDataParser
}
