/*
 * Scans a sleep segment's RR intervals once. It flags large jumps between consecutive intervals
 * and records periods spent above 130 and 170 bpm. Two HeartRateZone objects hold the open runs.
 * The close extension turns an open zone into a HeartRateRun only when it lasted long enough.
 * Zones still open at the end are closed at the last timestamp seen.
 */
package com.telmetor.brainstem.common.algo

import android.util.Log
import kotlin.math.abs

class MeasureSegmentForSleep(type: Int, series: OrderedDictionaryT<Long, ShortArray>?, startTime: Long, deviceName: Pair<String, String>?, startIndex: Int, ignorePostureChange: Boolean, count: Int = -1, flags: Int = 0) : MeasureSegment(type, series, startTime, deviceName, startIndex, ignorePostureChange, count, flags) {

    companion object {

        @JvmStatic
        fun analyzeChangesAndRuns(msg: MeasureSegmentForSleep): RRIAnalysisResult {
            // === 設定 ===
            val gradeThresholdPercent = 40 // RRI変動しきい値（±40%）
            val fastHr1 = 130            // HR130+ run
            val fastHr2 = 170            // HR170+ run
            // Each RRI threshold is 60000 ms divided by the HR: 60000/130 ≈ 461.5 gives 462, and
            // 60000/170 ≈ 352.9 gives 353.
            val fastRri1 = 462           // HR130相当のRRIしきい値(ms)
            val fastRri2 = 353           // HR170相当のRRIしきい値(ms)
            val fastHrMinSeconds = 5.0   // 5秒以上のHRゾーンのみ取得

            // === 出力リスト ===
            val changes = mutableListOf<RRIChange>()
            val fastRuns130 = mutableListOf<HeartRateRun>()
            val fastRuns170 = mutableListOf<HeartRateRun>()

            // === 入力データのチェック ===
            val d = msg.series ?: return RRIAnalysisResult(emptyList(), emptyList())
            // A null or empty series gives an empty result, not an error.
            if (d.map.isEmpty()) return RRIAnalysisResult(emptyList(), emptyList())

            // === 状態管理変数 ===
            var lastRRI = 0
            // This counts consecutive entries that have no intervals. The second such entry clears
            // lastRRI, so no jump is measured across a gap.
            var isNoData = 0
            var hrZone130 = HeartRateZone(fastHr1)
            var hrZone170 = HeartRateZone(fastHr2)

            // ---|HR.130|------------|HR.170|-+-----------|HR.170|----|HR.130|--- HR
            //          <-----run1---->       <--same-->       <--run2--->
            //                                                <-----run1---->

            var lastTimestamp: Long? = null

            for (i in 0 until msg.count) {
                val pos = msg.startIndex + i
                // The window stops at the end of the series even if count asks for more.
                if (pos >= d.map.size) break

                val time = d.keys[pos]
                lastTimestamp = time

                // A missing value skips the entry, but lastTimestamp has already moved to its
                // time.
                val array = d.valueAt(pos) ?: continue
                val size = array.size

                if (size <= 1) {
                    isNoData++
                    if (isNoData > 1) lastRRI = 0
                } else isNoData = 0

                // Element 0 is not read as an interval. Every interval in an entry shares that
                // entry's timestamp.
                for (j in 1 until size) {
                    val rri = array[j].toInt()
                    if (rri <= 0) {
                        Log.d(
                            "MeasureSegmentForSleep",
                            "getChangesAndRunsRRi: illegal core interval $rri at ${pos}($j)"
                        )
                    } else {
                        // === RRI変動の検出 ===
                        if (lastRRI > 0 && abs((rri - lastRRI).toDouble()) > lastRRI * gradeThresholdPercent / 100.0) {
                            changes.add(RRIChange(time, 0))
                        }
                        lastRRI = rri

                        // === 高心拍ゾーンの判定 === (RRIが短いほどHRが高い)
                        if (rri < fastRri1) {
                            if (hrZone130.startTime == null) hrZone130.startTime = time
                            if (rri < fastRri2) {
                                if (hrZone170.startTime == null) hrZone170.startTime = time
                            } else {
                                // An rri from 353 to 461 ends only the faster zone and leaves the
                                // 130 run open.
                                hrZone170.close(time, fastHrMinSeconds, fastRuns170)
                            }
                        } else {
                            hrZone170.close(time, fastHrMinSeconds, fastRuns170)
                            hrZone130.close(time, fastHrMinSeconds, fastRuns130)
                        }
                    }
                }
            }

            // 最後のタイムスタンプで開いているゾーンを閉じる
            if (lastTimestamp != null) {
                hrZone170.close(lastTimestamp, fastHrMinSeconds, fastRuns170)
                hrZone130.close(lastTimestamp, fastHrMinSeconds, fastRuns130)
            }

            // All 170 runs come before all 130 runs, so the combined list is not sorted by time.
            val runs = fastRuns170 + fastRuns130
            return RRIAnalysisResult(changes, runs)
        }

        internal fun HeartRateZone.close(
            endTime: Long,
            minDurationSec: Double,
            output: MutableList<HeartRateRun>
        ) {
            // Duration is in seconds from millisecond timestamps. For example, start 1000 and end
            // 7000 gives 6.0 s, which meets the 5 s minimum. A shorter run is dropped, but the
            // zone is still reset.
            startTime?.let { start ->
                val durSec = (endTime - start) / 1000.0

                if (durSec >= minDurationSec) {
                    output.add(HeartRateRun(zoneType, start, endTime))
                }
                startTime = null
            }
        }
    }

}
