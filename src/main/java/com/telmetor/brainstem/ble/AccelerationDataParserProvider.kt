package com.telmetor.brainstem.ble

import com.telmetor.brainstem.ble.helpers.AccelerationDataParser

// Lazy initialization factory
internal object AccelerationDataParserProvider : () -> AccelerationDataParser {
    /**
     * Each call builds a new AccelerationDataParser, so callers that need one shared instance must
     * keep the result.
     */
    override fun invoke(): AccelerationDataParser = AccelerationDataParser()
}
