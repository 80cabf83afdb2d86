package actions

import com.norvotor.chartfragment.ChartFragmentCore
import com.norvotor.chartfragment.types.Instrument

/**
 * An instrument request deferred until the parallel works have finished; run repeats
 * requestImpl with the saved code.
 */
class UnsafeAction(val core: ChartFragmentCore, val code: String?, val repeat: Boolean) : Runnable {
    override fun run() {
        core.requestImpl(Instrument(code ?: ""), repeat)
    }
}
