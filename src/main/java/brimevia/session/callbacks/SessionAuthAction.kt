/*
 * Serves as both an RxJava Action and an error Consumer for one session, and every path begins by
 * calling session.g(false). Only the error path does more than that, logging the failure.
 */
package brimevia.session.callbacks

import com.velvotro.androidcommunications.api.ble.BleLogger
import com.velvotro.androidcommunications.api.ble.model.gatt.BleGattBase
import com.velvotro.androidcommunications.enpoints.ble.brimevia.host.BDDeviceSessionImpl
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import java.util.HashSet

class SessionAuthAction(val session: BDDeviceSessionImpl, val action: Int) : Action, Consumer<Throwable> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(ex: Throwable) {
        session.g(false)
        // The cast assumes c holds a HashSet, and the message ignores the entry, so three entries
        // log the same line three times and an empty set logs nothing.
        for (bleGattBase in session.c as HashSet<BleGattBase>) {
            BleLogger.logError("BleGattBase", "authentication failed: " + ex.toString())
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (action) {
            0 -> {
                session.g(false)
                // walks the attached GATT clients without acting on them
                for (bleGattBase in session.c as HashSet<BleGattBase>) {
                }
                return
            }
            else -> {
                session.g(false)
                return
            }
        }
    }
}
