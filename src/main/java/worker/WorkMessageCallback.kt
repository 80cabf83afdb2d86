package worker

import android.os.Handler
import android.os.Message
import android.os.SystemClock
import com.norvotor.chartfragment.render.RenderWithThread
import com.norvotor.chartfragment.types.CalcState

/**
 * Message handler shared by a render's worker and main handlers. Message 1 runs the calculation on
 * the worker looper, message 2 reports the result back on the main looper.
 */
class WorkMessageCallback(val render: RenderWithThread) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> {
                render.lastRequest = SystemClock.uptimeMillis()
                render.calculate()
                render.mainHandler.obtainMessage(2).sendToTarget()
            }
            2 -> {
                // The progress check stops at its next tick.
                render.lastRequest = -1L
                render.calcState = CalcState.Ready
                render.workCallback.onWorkFinished()
            }
            else -> return false
        }
        return true
    }
}
