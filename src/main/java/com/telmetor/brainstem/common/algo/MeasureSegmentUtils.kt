/*
 * Evaluates one segment by running the measurement for its type. Success is judged mainly by
 * whether the required metrics came out as numbers rather than NaN. On failure it writes a
 * readable reason into the segment's message, built from any duration and RR-count details plus a
 * list of the metrics that are NaN.
 */
package com.telmetor.brainstem.common.algo

/**
 * 各セグメント毎に評価を実施
 *
 * @param segment 対象のセグメントデータ
 * @return true:成功 false:失敗
 */
fun validateSegment(segment: MeasureSegment, measureType: MeasureType): Boolean {
    // These fields are cleared before measuring, so text left by an earlier evaluation is not
    // mixed into this one's message.
    segment.durationDetail = ""
    segment.rrCountDetail = ""
    segment.message = ""

    return try {
        val rate = 4
        val duration = 50
        val result = when (measureType) {
            MeasureType.VITAL -> {
                segment.measureVital(rate)
                // 必要な指標がすべて算出できていれば成功
                !segment.averageHr.isNaN() && !segment.lfPower.isNaN() && !segment.rlfhf.isNaN() &&
                    !segment.plf.isNaN() && !segment.rmssd.isNaN()
            }
            MeasureType.SLEEP_SCORE -> {
                segment.measure(rate, duration)
                // 必要な指標がすべて算出できていれば成功
                !segment.averageHr.isNaN() && !segment.sdnn.isNaN() && !segment.rmssd.isNaN() &&
                    !segment.cvv.isNaN() && !segment.ftp.isNaN()
            }
            else -> segment.measure(rate, duration)
        }

        if (!result) {
            // The detail part is added only when at least one detail field was filled during
            // measurement.
            val detailMsg = if (segment.durationDetail.isNotEmpty() || segment.rrCountDetail.isNotEmpty()) {
                " Details: ${segment.durationDetail} ${segment.rrCountDetail}. "
            } else ""

            // SLEEP_SCORE lists only the five sleep metrics. All other types get the full HRV
            // list.
            val invalidMetricsMsg = if (measureType == MeasureType.SLEEP_SCORE) {
                describeInvalidSleepMetrics(segment)
            } else {
                describeInvalidMetrics(segment)
            }

            segment.message = detailMsg + invalidMetricsMsg
        }

        result
    } catch (e: Exception) {
        // A thrown exception also counts as failure. If the exception has no message, the text
        // "null" is stored.
        segment.message = e.message.toString()
        false
    }
}

fun describeInvalidMetrics(segment: MeasureSegment): String {
    val invalidFields = mutableListOf<String>()

    if (segment.averageHr.isNaN()) invalidFields.add("HR")
    if (segment.avnn.isNaN()) invalidFields.add("AVNN")
    if (segment.sdnn.isNaN()) invalidFields.add("SDNN")
    if (segment.rmssd.isNaN()) invalidFields.add("RMSSD")
    if (segment.pnn50.isNaN()) invalidFields.add("PNN50")
    if (segment.vlf.isNaN()) invalidFields.add("VLF")
    if (segment.lfPower.isNaN()) invalidFields.add("LF")
    if (segment.hf.isNaN()) invalidFields.add("HF")
    if (segment.plf.isNaN()) invalidFields.add("PLF")
    if (segment.phf.isNaN()) invalidFields.add("PHF")
    if (segment.rlfhf.isNaN()) invalidFields.add("RLFHF")
    // NN50 is a count rather than a Double, so a negative value takes the place of NaN.
    if (segment.nn50 < 0) invalidFields.add("NN50")

    // This returns an empty string when every metric is valid, so adding it to a message changes
    // nothing.
    return if (invalidFields.isEmpty()) "" else "Invalid metrics: ${invalidFields.joinToString(", ")}"
}

fun describeInvalidSleepMetrics(segment: MeasureSegment): String {
    val invalidFields = mutableListOf<String>()

    if (segment.averageHr.isNaN()) invalidFields.add("HR")
    if (segment.sdnn.isNaN()) invalidFields.add("SDNN")
    if (segment.rmssd.isNaN()) invalidFields.add("RMSSD")
    if (segment.cvv.isNaN()) invalidFields.add("CVV")
    if (segment.ftp.isNaN()) invalidFields.add("FTP")

    return if (invalidFields.isEmpty()) "" else "Invalid metrics: ${invalidFields.joinToString(", ")}"
}
