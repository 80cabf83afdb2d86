/*
 * Estimates respiratory sinus arrhythmia as the average heart-rate swing per breathing cycle.
 * calculateRsa walks the points in list order and cuts them into blocks one breath period long.
 * Within a block it raises the maximum on rising steps and lowers the minimum on falling steps. It
 * then averages max−min over the blocks that have both values.
 */
package com.telmetor.brainstem.common.algo

import android.util.Log
import com.telmetor.brainstem.common.model.HeartRatePoint

/**
 * 呼吸性洞性不整脈（RSA）計算
 *
 * @param HRValues: 元のHRデータ系列
 * @param respRate: 呼吸数（回/分）
 */
fun calculateRsa(HRValues: List<HeartRatePoint>, startTime: Long, respRate: Double): Double {
    // An empty list or a non-positive respiratory rate returns NaN.
    if (HRValues.isEmpty() || respRate <= 0.0) return Double.NaN

    // For example, 15 breaths per minute gives 4000 ms per block.
    val breathCycleMs = (60.0 / respRate) * 1000.0 // 呼吸周期(msec)
    Log.d("RSA", "Starting RSA calculation with ${HRValues.size} points, breathing rate: $respRate cpm")

    var blockStartTs = startTime // startTimeから最初のデータポイントまでのギャップは無視
    var isFirstPoint = true
    var hrMax: Double? = null
    var hrMin: Double? = null
    var lastHr = 0.0
    var totalRsa = 0.0
    var blockCount = 0

    for (dataPoint in HRValues) {
        val currentTime = dataPoint.date.time
        val currentHr = dataPoint.hr.toDouble()

        // 最初のデータポイントをブロックの開始とする
        if (isFirstPoint) {
            blockStartTs = currentTime
            isFirstPoint = false
        }

        // 呼吸周期のブロックの最初のデータポイントは、前のブロックの統計情報の計算のみを行います。
        if (currentTime - blockStartTs >= breathCycleMs) {
            // hrMin, hrMax が揃っている場合のみ RSA を計算する。
            if (hrMin != null && hrMax != null) {
                val rsa = hrMax - hrMin
                totalRsa += rsa
                blockCount++
                Log.d("RSA", "Cycle $blockCount: HR max=$hrMax, min=$hrMin, RSA=$rsa")
            }
            // 呼吸周期の最初のブロックとして統計情報をリセットします。
            hrMin = currentHr
            hrMax = currentHr
            blockStartTs = currentTime

        } else {
            // lastHr starts at 0, so the first point always counts as rising. The first block gets
            // a minimum only after a falling step.
            if (currentHr >= lastHr) {
                // 直前の呼吸周期ポイントの HR は増加中なので、この最大値候補を chckする
                if (hrMax == null || currentHr > hrMax) {
                    hrMax = currentHr
                }
            } else {
                // 直前の呼吸周期ポイントの HR は減少中なので、この最小値候補を chckする
                if (hrMin == null || currentHr < hrMin) {
                    hrMin = currentHr
                }
            }
        }
        lastHr = currentHr
    }

    // 完了したブロックが一つもない場合のみ最終ブロックを処理する
    if (hrMin != null && hrMax != null && blockCount == 0) {
        val rsa = hrMax!! - hrMin!!
        totalRsa += rsa
        blockCount++
        Log.d("RSA", "Final cycle: HR max=$hrMax, min=$hrMin, RSA=$rsa")
    }

    // The result is NaN when no block ever had both a minimum and a maximum.
    val result = if (blockCount > 0) totalRsa / blockCount else Double.NaN
    Log.d("RSA", "RSA calculation complete: $blockCount cycles, average RSA: $result bpm")
    return result
}
