/*
 * Turns a measured segment plus optional ECG and accelerometer samples into an upload record, and
 * then into UTF-8 JSON bytes. Builder collects inputs through chained setters. build() then reads
 * the segment's RR data, writes each series as delimited text with UTC timestamps, and adds coarse
 * demographics from MetaDataRepository. RecordData holds only the prepared strings and numbers.
 * toJsonData() nests them as root, datasource, sensor and payloads, adding each payload only when
 * its data is present.
 */
package com.telmetor.brainstem.common.networking.model

import com.telmetor.brainstem.common.algo.MeasureSegment
import com.telmetor.brainstem.screens.share_metadata.MetaDataRepository
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * Instances come only from Builder.build(), so the text fields are already formatted when
 * toJsonData() or generateFilename() reads them.
 */
class RecordData private constructor(
    val recordType: String,
    val timestamp: String,
    val deviceName: String,
    val deviceId: String,
    val hbrRr: String,
    val ecgSeries: String?, // comma separated list
    val ecgTimestamp: String?, // UTC timestamp in "yyyy-MM-dd_HHmmss" format
    val ecgFrequency: Int,
    val accRare: String?, // semicolon separated list of "time,value" pairs
    val accFreqSeries: String?, // comma separated list of doubles with one decimal point
    val accFreqTimestamp: String?, // UTC timestamp in "yyyy-MM-dd_HHmmss" format
    val accFreqFrequency: Int,
    val metadata: Map<String, Any?>,
    val metrics: Map<String, Any?>?,
    var duration: String = "0.0"
) {
    fun generateFilename(): String {
        // The fields are joined with underscores as they stand, so any underscore inside the
        // device name or id stays in the name unescaped.
        return "Record_${recordType}_${timestamp}_${duration}_${deviceName}_${deviceId}.json"
    }

    data class Builder(
        var segment: MeasureSegment? = null,
        var recordType: String? = null,
        var ecgStartTime: Long = 0L,
        var ecgSeries: List<Long>? = null,
        var ecgFrequency: Int = 0,
        var accStartTime: Long = 0L,
        var accSeries: List<Double>? = null,
        var accFrequency: Int = 0,
        var accelTimeSeriesMap: Map<Long, Double>? = null,
        var metrics: Map<String, Any?>? = null
    ) {
        /**
         * Each Builder owns its own formatter, fixed to UTC and Locale.US. The same segment time
         * gives the same text on any device, e.g. Date(0) becomes "1970-01-01_000000".
         */
        private val dateFormatter = SimpleDateFormat(DATETIME_FILE_FMT, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        fun segment(segment: MeasureSegment) = apply { this.segment = segment }

        fun recordType(recordType: String) = apply { this.recordType = recordType }

        fun ecgData(
            startTime: Long,
            series: List<Long>,
            frequency: Int
        ) = apply {
            this.ecgStartTime = startTime
            this.ecgSeries = series
            this.ecgFrequency = frequency
        }

        fun accData(
            startTime: Long,
            series: List<Double>,
            frequency: Int
        ) = apply {
            this.accStartTime = startTime
            this.accSeries = series
            this.accFrequency = frequency
        }

        fun accelTimeSeriesMap(accelMap: Map<Long, Double>) = apply {
            this.accelTimeSeriesMap = accelMap
        }

        fun metrics(metrics: Map<String, Any?>?) = apply {
            this.metrics = metrics
        }

        /**
         * Returns null when the segment is missing, when recordType is null or empty, or when
         * there is neither RR text nor ECG text. Accelerometer data alone never yields a record.
         */
        fun build(): RecordData? {
            val measureSegment = segment ?: return null
            val recordType = recordType?.takeIf { it.isNotEmpty() } ?: return null

            // The record timestamp comes from the segment's start time, not from ecgStartTime or
            // accStartTime.
            val timestamp = dateFormatter.format(Date(measureSegment.startTime))
            val rrString = measureSegment.generateHbrRrString()
            // hasRrData is checked again only at the end, together with the ECG text, to decide
            // whether a record is returned at all.
            val hasRrData = rrString.isNotEmpty()

            val ecgTimestamp: String?
            val ecgFrequency = this.ecgFrequency
            // The ECG text and its timestamp are filled together only when the start time, series
            // and frequency are all positive or non-empty. Otherwise the builder stays empty and
            // ecgTimestamp is null, so toJsonData() skips the ECG payload.
            val ecgString = StringBuilder().let { string ->
                ecgTimestamp = if (this.ecgStartTime > 0 &&
                    !this.ecgSeries.isNullOrEmpty() &&
                    ecgFrequency > 0
                ) {
                    dateFormatter.format(Date(this.ecgStartTime)).also {
                        ecgSeries?.forEach {
                            string.append("$it,")
                        }
                        // Drops the trailing comma, so [12, -3, 7] becomes "12,-3,7".
                        if (string.isNotEmpty()) {
                            string.deleteCharAt(string.lastIndex)
                        }
                    }
                } else {
                    null
                }
                string
            }

            // Each map entry becomes "key,value" with the value multiplied by 1000 and printed to
            // one decimal. Entries are joined by ';'. For example, 5000 to 0.0123 gives
            // "5000,12.3". An empty or null map leaves the field null.
            val tsString = StringBuilder().let { string ->
                accelTimeSeriesMap?.forEach { (time, value) ->
                    val timeSeconds = value * 1_000
                    string.append("$time,${String.format(Locale.US, "%.1f", timeSeconds)};")
                }
                if (string.isNotEmpty()) {
                    string.deleteCharAt(string.lastIndex)
                }
                string.toString().ifEmpty { null }
            }

            val accFrequency: Int
            val accTimestamp: String?
            val accString = StringBuilder().let { string ->
                accFrequency = this.accFrequency
                // Uses the same gating as ECG. If any of start time, series or frequency is
                // missing, accFreqSeries and accFreqTimestamp both end up null.
                accTimestamp = if (this.accStartTime > 0 &&
                    !this.accSeries.isNullOrEmpty() &&
                    accFrequency > 0
                ) {
                    dateFormatter.format(Date(this.accStartTime)).also {
                        accSeries?.forEach {
                            // Locale.US keeps '.' as the decimal mark, so 1.23 is written as "1.2"
                            // and never "1,2", which would clash with the comma separator.
                            string.append("${String.format(Locale.US, "%.1f", it)},")
                        }
                        if (string.isNotEmpty()) {
                            string.deleteCharAt(string.lastIndex)
                        }
                    }
                } else {
                    null
                }
                string
            }

            val metaData = MetaDataRepository.loadMetaData()

            // Date.year counts from 1900, hence the offset.
            val currentYear = Date().year + 1900
            val metaByMetadata = metaData.copy()
            // If the stored age is not a number, age falls back to the current year and the
            // derived year becomes 0.
            val age = metaByMetadata.age.toIntOrNull() ?: currentYear
            val year = currentYear - age
            // build() always supplies all three keys, which toJsonData() requires before it writes
            // a metadata block.
            val metadataMap = mapOf(
                "region" to metaByMetadata.ethnicity,
                "year" to year,
                "gender" to metaByMetadata.bornGender
            )

            // Requires either RR text or ECG text, matching the null case described for build().
            return if (!hasRrData && ecgString.isEmpty()) null else {
                RecordData(
                    recordType = recordType,
                    timestamp = timestamp,
                    deviceName = measureSegment.deviceName,
                    deviceId = measureSegment.deviceId,
                    hbrRr = rrString,
                    ecgSeries = ecgString.toString().ifEmpty { null },
                    ecgTimestamp = ecgTimestamp,
                    ecgFrequency = ecgFrequency,
                    accRare = tsString,
                    accFreqSeries = accString.toString().ifEmpty { null },
                    accFreqTimestamp = accTimestamp,
                    accFreqFrequency = accFrequency,
                    metadata = metadataMap,
                    metrics = metrics,
                    duration = measureSegment.formattedDuration()
                )
            }
        }

        companion object {
            private const val DATETIME_FILE_FMT = "yyyy-MM-dd_HHmmss"
            private const val ECG_READING_LEN = 5
            private const val TS_ACC_READING_LEN = 16
            private const val ACC_READING_LEN = 5
        }
    }
}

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
    // "700000123,60,812;". Nothing is added when series is null.
    series?.let { dict ->
        for (key in dict.keys) {
            dict.map[key]?.let { value -> appendFun(key, value) }
        }
    }
    // Removes only the final ';', so records are separated rather than terminated.
    if (buffer.isNotEmpty()) buffer.deleteCharAt(buffer.length - 1)

    return buffer.toString()
}

/**
 * 转换的json格式
 */
fun RecordData.toJsonData(): ByteArray? {
    if (hbrRr == null && accRare == null && accFreqSeries == null && ecgSeries == null) return null

    val root = JSONObject()
    root.put("schemaVersion", "1.0")
    root.put("type", recordType)
    root.put("timestamp", timestamp)

    val metadataJO = JSONObject()
    // The metadata block is written only when all three keys exist. A partial map leaves it out
    // entirely.
    if (metadata.containsKey("gender") && metadata.containsKey("year") && metadata.containsKey("region")) {
        metadataJO.put("gender", metadata["gender"])
        metadataJO.put("year", metadata["year"])
        metadataJO.put("region", metadata["region"])
        root.put("metadata", metadataJO)
    }

    val payloadsJO = JSONObject()

    // RR is added only when the text is non-empty. Metrics are nested inside this payload, so they
    // are dropped whenever there is no RR text.
    hbrRr.takeIf { it.isNotEmpty() }?.let {
        val hbrRrJO = JSONObject()
        hbrRrJO.put("dataType", "hbr_rr")
        hbrRrJO.put("format", "csv")
        hbrRrJO.put("data", it)

        metrics?.let { metricValues ->
            val metricsJO = JSONObject()
            metricValues.forEach { metric -> metricsJO.put(metric.key, metric.value) }
            hbrRrJO.put("metrics", metricsJO)
        }

        payloadsJO.put("hbr_rr", hbrRrJO)
    }

    // acc_rare is passed through as the already joined "time,value;" text.
    accRare?.let {
        val accRareJO = JSONObject()
        accRareJO.put("dataType", "acc_rare")
        accRareJO.put("format", "csv")
        accRareJO.put("data", it)

        payloadsJO.put("acc_rare", accRareJO)
    }

    accFreqSeries?.let { series ->
        val timestamp = accFreqTimestamp
        // Both a timestamp and a positive frequency are needed. build() sets them together with
        // the series, so the series is dropped here only when they are missing.
        if (timestamp != null && accFreqFrequency > 0) {
            val accFreqJO = JSONObject()
            accFreqJO.put("dataType", "acc_frequent")
            accFreqJO.put("format", "structured")
            val dataJO = JSONObject()
            dataJO.put("t0", timestamp)
            dataJO.put("frequency", accFreqFrequency)
            // readings is the comma-separated string itself, not a JSON array.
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
            // ECG readings are likewise stored as one comma-separated string.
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
    // Payloads sit under datasource.sensor.payloads, next to the sensor's name and id.
    root.put("datasource", dataSourceJO)

    return root.toString().toByteArray(StandardCharsets.UTF_8)
}
