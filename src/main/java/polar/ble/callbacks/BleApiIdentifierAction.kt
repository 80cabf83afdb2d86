/*
 * An RxJava Action that does nothing for code 0 and, for any other code, only reads
 * implementation.i without using it.
 */
package polar.ble.callbacks

import com.velvotro.sdk.impl.BDBleApiImpl
import io.reactivex.rxjava3.functions.Action

class BleApiIdentifierAction(val implementation: BDBleApiImpl, val device: String, val action: Int) : Action {
    override fun run() {
        when (action) {
            0 -> return
            else -> {
                if (implementation.i != null) {
                    // nothing is reported for the device identifier
                }
                return
            }
        }
    }
}
