package com.telmetor.brainstem.common.networking.model

import com.telmetor.brainstem.common.algo.MeasureSegment
import java.nio.charset.StandardCharsets
import org.json.JSONObject

/**
 * 生成HBR_RR CSV字符串
 */
fun MeasureSegment.generateHbrRrString(): String {
    val buffer = StringBuilder()

    // 时间戳毫秒转秒并减去固定偏移，后接逗号分隔的数据，每条以分号结尾
    val appendFun = { k: Long, v: ShortArray ->
        buffer.append("${k / 1_000 - 1_000_000_000},${v.joinToString(",")};")
    }
    // Keys are ms; 1_700_000_123_456 becomes 1700000123 - 1000000000 = 700000123, giving
    // "700000123,60,812;". Nothing is added when hbrRrData is null.
    hbrRrData?.let { dict ->
        for (key in dict.keys) {
            // Keys whose value is null are skipped, so no empty record is written.
            dict.map[key]?.let { value -> appendFun(key, value) }
        }
    }
    // Drops the final ';' so records are only separated by it; with no records the result is "".
    if (buffer.isNotEmpty()) buffer.deleteCharAt(buffer.length - 1)

    return buffer.toString()
}

/**
 * 转换的json格式
 */
fun RecordData.toJsonData(): ByteArray? {
    // Returns null only when all four payload sources are null; metrics alone never produce
    // output.
    if (hbrRr == null && accRare == null && accFreqSeries == null && ecgSeries == null) return null

    val root = JSONObject()
    root.put("schemaVersion", "1.0")
    root.put("type", recordType)
    root.put("timestamp", timestamp)

    val metadataJO = JSONObject()
    // Metadata is written only when all three keys exist; a partial set is dropped entirely.
    if (metadata.containsKey("gender") && metadata.containsKey("year") && metadata.containsKey("region")) {
        metadataJO.put("gender", metadata["gender"])
        metadataJO.put("year", metadata["year"])
        metadataJO.put("region", metadata["region"])
        root.put("metadata", metadataJO)
    }

    val payloadsJO = JSONObject()

    hbrRr?.let {
        val hbrRrJO = JSONObject()
        hbrRrJO.put("dataType", "hbr_rr")
        hbrRrJO.put("format", "csv")
        hbrRrJO.put("data", it)

        metrics?.let { it1 ->
            val metricsJO = JSONObject()
            it1.forEach { metric -> metricsJO.put(metric.key, metric.value) }
            hbrRrJO.put("metrics", metricsJO)
        }

        payloadsJO.put("hbr_rr", hbrRrJO)
    }

    accRare?.let {
        val accRareJO = JSONObject()
        accRareJO.put("dataType", "acc_rare")
        accRareJO.put("format", "csv")
        accRareJO.put("data", it)

        payloadsJO.put("acc_rare", accRareJO)
    }

    accFreqSeries?.let { series ->
        val timestamp = accFreqTimestamp
        // Without a start time or a positive frequency this payload is left out, and the record
        // may end with empty payloads.
        if (timestamp != null && accFreqFrequency > 0) {
            val accFreqJO = JSONObject()
            accFreqJO.put("dataType", "acc_frequent")
            accFreqJO.put("format", "structured")
            val dataJO = JSONObject()
            dataJO.put("t0", timestamp)
            dataJO.put("frequency", accFreqFrequency)
            dataJO.put("readings", series)
            accFreqJO.put("data", dataJO)
            payloadsJO.put("acc_frequent", accFreqJO)
        }
    }

    ecgSeries?.let { series ->
        val timestamp = ecgTimestamp
        if (timestamp != null && ecgFrequency > 0) {
            val ecgJO = JSONObject()
            ecgJO.put("dataType", "ecg")
            ecgJO.put("format", "structured")
            val dataJO = JSONObject()
            dataJO.put("t0", timestamp)
            dataJO.put("frequency", ecgFrequency)
            dataJO.put("readings", series)
            ecgJO.put("data", dataJO)
            payloadsJO.put("ecg", ecgJO)
        }
    }

    val sensorJO = JSONObject()
    sensorJO.put("name", deviceName)
    sensorJO.put("id", deviceId)
    sensorJO.put("payloads", payloadsJO)

    val dataSourceJO = JSONObject()
    dataSourceJO.put("sensor", sensorJO)
    root.put("datasource", dataSourceJO)

    return root.toString().toByteArray(StandardCharsets.UTF_8)
}
