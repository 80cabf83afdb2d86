/*
 * An RxJava Action that forwards the held session to one method of the callback's a field, chosen
 * by the action code. Codes 0 to 4 map in turn to m, h, k, l and e, codes 5 and 6 both call g, and
 * any other code calls l, the same as code 3.
 */
package brimevia.session.callbacks

import com.velvotro.androidcommunications.enpoints.ble.brimevia.host.BDDeviceSessionImpl
import com.velvotro.androidcommunications.enpoints.ble.brimevia.host.GattCallback
import io.reactivex.rxjava3.functions.Action

class GattCallbackAction(val callback: GattCallback, val session: BDDeviceSessionImpl, val action: Int) : Action {
    override fun run() {
        when (action) {
            0 -> {
                callback.a.m(session)
                return
            }
            1 -> {
                callback.a.h(session)
                return
            }
            2 -> {
                callback.a.k(session)
                return
            }
            3 -> {
                callback.a.l(session)
                return
            }
            4 -> {
                callback.a.e(session)
                return
            }
            5 -> {
                callback.a.g(session)
                return
            }
            // Same call as code 5, so the two codes have the same effect here.
            6 -> {
                callback.a.g(session)
                return
            }
            else -> {
                callback.a.l(session)
                return
            }
        }
    }
}
