/*
 * RxJava completion action that only logs which stream finished, under the device's tag: type 0
 * logs the ECG message and any other value logs the HR one.
 */
package app.permissions

import android.util.Log
import com.telmetor.brainstem.ble.PolarDevice
import io.reactivex.rxjava3.functions.Action

class PolarStreamCompleteAction(
    private val device: PolarDevice,
    private val streamType: Int,
) : Action {
    override fun run() {
        when (streamType) {
            0 -> Log.d(device.tag, "ECG stream complete")
            else -> Log.d(device.tag, "Polar HR stream complete")
        }
    }
}
