/*
 * An RxJava Action that, when run, passes the held session to one of two ConnectionHandler methods
 * picked by the action code: k for code 0 and l for every other code.
 */
package brimevia.connection.callbacks

import com.velvotro.androidcommunications.enpoints.ble.brimevia.host.BDDeviceSessionImpl
import com.velvotro.androidcommunications.enpoints.ble.brimevia.host.connection.ConnectionHandler
import io.reactivex.rxjava3.functions.Action

class ConnectionHandlerAction(val handler: ConnectionHandler, val session: BDDeviceSessionImpl, val action: Int) : Action {
    override fun run() {
        when (action) {
            0 -> {
                handler.k(session)
                return
            }
            else -> {
                handler.l(session)
                return
            }
        }
    }
}
