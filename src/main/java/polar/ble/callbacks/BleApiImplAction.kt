/*
 * Holds a BDBleApiImpl and an action code as an RxJava Action, and reads neither field when it
 * runs.
 */
package polar.ble.callbacks

import com.velvotro.sdk.impl.BDBleApiImpl
import io.reactivex.rxjava3.functions.Action

class BleApiImplAction(val implementation: BDBleApiImpl, val action: Int) : Action {
    // both actions complete without further work
    override fun run() {
        when (action) {
            0 -> return
            else -> return
        }
    }
}
