/*
 * Sets up process-wide singletons at startup. onCreate installs a crash-reporting
 * uncaught-exception handler built from the previous one, stores the instance for getInstance,
 * registers the Bluetooth state receiver, hands filesDir to DeviceService and fills URLs from
 * resources. peaqRepo is built lazily on first access and restores its state from JSON in private
 * shared preferences. getInstance works only after onCreate has set instance; an earlier call
 * throws because the lateinit field is still unset.
 */
package com.telmetor.brainstem.app

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.util.Log
import com.telmetor.brainstem.common.URLs
import com.telmetor.brainstem.screens.peaq.tools.PeaqRepository
import com.telmetor.brainstem.screens.peaq.tools.PeaqState
import com.telmetor.brainstem.services.DeviceService
import com.telmetor.brainstem.services.MonitorService
import crash.handler.CrashReportingHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class BrainstemApplication : Application() {
    private val logTag = "BrainstemApp"

    companion object {
        private lateinit var instance: BrainstemApplication

        /**
         * The SupervisorJob keeps one failed child coroutine from cancelling the others in this
         * shared IO scope.
         */
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        fun getInstance(): BrainstemApplication = instance
    }

    val peaqRepo: PeaqRepository by lazy {
        val repository = PeaqRepository()
        val context: Context = this@BrainstemApplication
        // Load the persisted state only once
        if (!repository.initialized) {
            val sharedPreferences = context.getSharedPreferences("peaq_prefs", Context.MODE_PRIVATE)
            repository.sharedPreferences = sharedPreferences
            val stored = sharedPreferences.getString("peaq_state_v_live_dev", null)
            val state = if (stored != null) {
                // Malformed stored JSON is logged and replaced by a default PeaqState instead of
                // failing the first access to peaqRepo.
                val parsed: PeaqState? = try {
                    repository.gson.fromJson(stored, PeaqState::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    PeaqState()
                }
                parsed!!
            } else {
                PeaqState()
            }
            // The restored state is published to stateFlow before initialized is set to true.
            repository.stateFlow.value = state
            repository.initialized = true
        }
        repository
    }

    override fun onCreate() {
        super.onCreate()

        // The previous default handler is read before the new one is installed and is passed to
        // it.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(CrashReportingHandler(defaultHandler))

        instance = this
        Log.i(logTag, "BrainstemApp hast started")

        // The flag on MonitorService keeps the receiver from being registered a second time if
        // onCreate runs again in the same process.
        if (!MonitorService.receiverRegistered) {
            val filter = IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED")
            registerReceiver(MonitorService.bluetoothStateReceiver, filter)
            MonitorService.receiverRegistered = true
        }
        Log.d("MonitorService", "init() done")

        val dir = filesDir
        DeviceService.filesDir = dir
        Log.d("DeviceService", "init() done: filesDir:" + dir.absolutePath)

        // helpBaseUrl is baseUrl with the help path appended, so baseUrl must be assigned before
        // it.
        if (URLs.initialized) {
            Log.w("URLs", "URLs already initialized.")
        } else {
            URLs.resources = applicationContext.resources
            URLs.baseUrl = URLs.getResourceString(2131951646, "base_url")
            val helpPath = URLs.getResourceString(2131951687, "help_path")
            URLs.helpBaseUrl = URLs.baseUrl + helpPath
            URLs.initialized = true
        }
    }
}
