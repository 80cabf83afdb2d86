/*
 * Shows the saved devices in a full-screen dialog and keeps their availability and wallet binding
 * current. Availability checks run only between onResume and onPause, tracked in deviceCheckers by
 * device address, and each result redraws one row. A swipe removes a device after confirmation;
 * the owner gets the device through onDeviceAction and the list is saved. A tap decides from
 * AppConfig and the cached wallet whether device registration and data share creation must run
 * first. That work runs on an IO coroutine behind a progress dialog, saves the wallet after each
 * step, and then reports on the main thread before handing the device to onDeviceSelected.
 */
package com.telmetor.brainstem.screens.common.devicefragment.dialogs

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telmetor.brainstem.R
import com.telmetor.brainstem.ble.DeviceChecker
import com.telmetor.brainstem.common.crypto.OperationParams
import com.telmetor.brainstem.common.crypto.WState
import com.telmetor.brainstem.common.crypto.WalletConnectivity
import com.telmetor.brainstem.common.crypto.WalletProps
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.common.crypto.clearDataFields
import com.telmetor.brainstem.common.model.Device
import com.telmetor.brainstem.common.model.saveDeviceList
import com.telmetor.brainstem.common.networking.AppConfig
import com.telmetor.brainstem.common.showToastSafely
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.devicefragment.DeviceRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onDeviceSelected returns whether this dialog should close after the selection. devices is the
 * same list the adapter renders and the one saved to storage, so changes made by the owner show up
 * here too.
 */
class DeviceManagerDialog(
    val devices: ArrayList<Device>,
    val onDeviceSelected: (Device) -> Boolean,
    val onDeviceAction: (Device) -> Unit,
    val onDismiss: () -> Unit
) : DialogFragment() {

    private val logTag = "DeviceManagerDialog"

    private var recyclerView: RecyclerView? = null
    private var deviceAdapter: DeviceAdapter? = null
    /**
     * Holds one checker per unselected device while the dialog is resumed. If two devices share an
     * address, the later checker replaces the earlier one in the map.
     */
    private val deviceCheckers = HashMap<String, DeviceChecker>()

    /** For the framework's restore; the callbacks are gone then, so the restored dialog closes. */
    constructor() : this(ArrayList(), { false }, {}, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the custom layout
        val view = inflater.inflate(R.layout.dialog_device_manager, container, false)
        view.background = requireContext().getDrawable(R.drawable.background_common_screens)

        //Toolbar
        val toolbar = view.findViewById<Toolbar>(R.id.settingsToolbarWithTitle)
        toolbar.title = "Device Manager"

        // Setup back button
        val btnBack = view.findViewById<AppCompatImageButton>(R.id.settingsMenuBack)
        btnBack.setOnClickListener {
            dismiss()
        }

        // Setup RecyclerView
        recyclerView = view.findViewById(R.id.devices_list)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())

        // Create adapter
        deviceAdapter = DeviceAdapter(
            requireContext(),
            devices,
            ::onDeviceClick
        )

        recyclerView?.adapter = deviceAdapter

        // The swiped position is read once and used by the prompt text, the Yes handler and both
        // cancel paths.
        val swipeHandler = object : SwipeToDeleteCallback(requireContext()) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                AlertDialog.Builder(requireContext())
                    .setTitle("Remove Device?")
                    .setMessage("Are you sure you want to remove device \"${devices[position].name}\"?")
                    .setPositiveButton("Yes") { _, _ ->
                        val existingDevice = devices[position]
                        // Stops the device's checker before the owner is told, so no availability
                        // callback fires for a row that is about to disappear.
                        stopChecking(existingDevice)
                        // Notify the owner that the device was removed
                        onDeviceAction(existingDevice)

                        // The entry is not taken out of devices here; onDeviceAction is relied on
                        // to have removed it before these notify calls and before the save.
                        deviceAdapter?.notifyItemRemoved(position)
                        // Rebinds every remaining row so that rows below the removed one show
                        // their new positions.
                        deviceAdapter?.notifyItemRangeChanged(0, devices.count())

                        devices.saveDeviceList(requireContext())
                    }
                    .setNegativeButton("No") { dialog, _ ->
                        // User cancelled the dialog
                        recyclerView?.adapter?.notifyItemChanged(position)
                        dialog.dismiss()
                    }
                    .setOnCancelListener {
                        // Dismissing with back or an outside touch restores the row the same way
                        // as No.
                        recyclerView?.adapter?.notifyItemChanged(position)
                    }
                    .show()
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(recyclerView)

        // Setup close button
        val btnClose = view.findViewById<AppCompatButton>(R.id.btnCloseDevices)
        btnClose.setOnClickListener {
            dismiss()
        }

        return view
    }

    /**
     * Stops every checker, which also empties deviceCheckers, and saves the list so availability
     * flags and any changes persist while the dialog is hidden.
     */
    override fun onPause() {
        super.onPause()
        // Stop listening for device availability when fragment is paused
        for (device in devices) {
            stopChecking(device)
        }
        devices.saveDeviceList(requireContext())
    }

    /**
     * Checkers are created fresh on each resume, matching onPause, which tears them all down.
     */
    override fun onResume() {
        super.onResume()
        
        // Subscribe to device availability updates when fragment becomes visible
        for (device in devices) {
            Log.d(logTag, "subscribeDeviceAvailability: ${device.name} (${device.address})")
            // A selected device gets no checker and keeps its stored available flag. Every other
            // device is marked unavailable until its checker reports.
            if (!device.selected) {
                Log.d(logTag, "Device ${device.name} (${device.address}) is not selected, do checking")
                device.available = false
                val checker = DeviceChecker(requireContext())
                Log.d(logTag, "Start checking device ${device.name} (${device.address})")
                deviceCheckers[device.address] = checker
                checker.startCheckingDevice(device.address) { isAvailable: Boolean ->
                    // Change device data
                    device.available = isAvailable
                    // The index is looked up on each callback because rows may have moved or been
                    // removed since the checker started; -1 means the device is gone and nothing
                    // is redrawn.
                    val index = devices.indexOf(device)
                    Log.d(logTag, "Device ${device.name} is available: ${isAvailable}, index = $index")
                    // Update the specific device item in the list
                    if (index >= 0) {
                        updateDeviceItem(index)
                    }
                }
            } else {
                Log.d(logTag, "Device ${device.name} (${device.address}) is selected, skip checking: initial state = ${device.available}")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Set dialog width to match parent
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Success carries the wallet props returned by the operation so the caller can save them;
     * Error carries the message shown to the user.
     */
    sealed class DataShareCreationResult {
        data class Success(val walletProps: WalletProps) : DataShareCreationResult()
        data class Error(val message: String) : DataShareCreationResult()
    }

    sealed class DeviceRegistrationResult {
        data class Success(val walletProps: WalletProps) : DeviceRegistrationResult()
        data class Error(val message: String) : DeviceRegistrationResult()
    }

    /**
     * Runs a one-step state queue holding only REGISTER_DEVICE. It counts as success only when the
     * result has no error and a non-empty registeredDeviceId; otherwise it returns the wallet's
     * error or "Unknown error".
     */
    private suspend fun registerDevice(props: WalletProps, deviceId: String): DeviceRegistrationResult {
        val walletProps = WalletConnectivity.performWalletOperation(
            props,
            ArrayDeque<WState>().apply { addLast(WState.REGISTER_DEVICE) },
            OperationParams.RegisterDevice(deviceId)
        )
            .walletProps
        return if (walletProps.noError && walletProps.registeredDeviceId.isNotEmpty()) {
            DeviceRegistrationResult.Success(walletProps)
        } else {
            DeviceRegistrationResult.Error(walletProps.error ?: "Unknown error")
        }
    }

    /**
     * Same success rule as registerDevice, but the check is on a non-empty dataShareId from a
     * single CREATE_DATA_SHARE step.
     */
    private suspend fun doCreateDataShare(props: WalletProps): DataShareCreationResult {
        val walletProps = WalletConnectivity.performStateOperation(
            props,
            WState.CREATE_DATA_SHARE
        )
            .walletProps
        return if (walletProps.noError && walletProps.dataShareId.isNotEmpty()) {
            DataShareCreationResult.Success(walletProps)
        } else {
            DataShareCreationResult.Error(walletProps.error ?: "Unknown error")
        }
    }

    /**
     * One of these is picked at random and shown only when data share creation has failed on every
     * attempt.
     */
    private val retryMessages = arrayOf(
        "No worries, do it again! \uD83D\uDCA1",
        "You got this! Try once more! \uD83D\uDCAA",
        "Failure is just a step to success. Go again! \uD83D\uDD01",
        "Almost there — one more try! \uD83D\uDE80",
        "Glitches happen. You're stronger! One more try!\uD83D\uDD27",
        "Press that button again like a boss \uD83D\uDE0E"
    )

    /**
     * The loop makes totalTries - 1 attempts, and the final call is the last one, whose result is
     * returned whatever it is. With 5, attempts 1 to 4 run in the loop. After attempt i fails, the
     * toast announces attempt i + 1 (#2 to #5), and there is a 200 ms pause before the next try.
     * With totalTries of 1 or less, only the final call runs.
     */
    private suspend fun doCreateDataShareWithRetries(props: WalletProps, totalTries: Int): DataShareCreationResult {
        for (i in 1 until totalTries) {
            val result = doCreateDataShare(props)
            if (result is DataShareCreationResult.Success) {
                return result
            }
            showToastSafely(requireContext(), "Create Data Share: attempt #${i + 1}...", Toast.LENGTH_LONG)
            delay(200)
        }
        // Last attempt
        return doCreateDataShare(props)
    }

    private fun startDeviceRegistration(
        needRegistration: Boolean?,
        deviceId: String,
        device: Device
    ) {
        // Only true starts work; false or null means the user declined or closed the prompt, so
        // nothing happens.
        when (needRegistration) {
            true -> {
                // Callback after registration
                val handleResult = { success: Boolean ->
                    if (success) {
                        // Runs only on success; failure leaves the dialog open so the user can
                        // pick again.
                        val onDismissDeviceFragment = onDeviceSelected(device)
                        if (onDismissDeviceFragment) {
                            dismiss()
                        }
                    }
                }

                // Show a progress dialog
                val progressDialog = AlertDialog.Builder(requireContext())
                    .setView(ProgressBar(requireContext()).apply { isIndeterminate = true })
                    .setCancelable(false)
                    .create()
                // The dialog cannot be cancelled, so it stays up until the coroutine closes it.
                progressDialog.show()

                // properties for storing asynchronous results
                var dialogTitleAndMessage: Pair<String, String>? = null
                // These are written on the IO thread and read only after the switch to Main, once
                // all writes are done.
                var result = false

                // Coroutine to handle device registration
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        showToastSafely(requireContext(), "Registering device...", Toast.LENGTH_SHORT)
                        // Starts from the cached wallet with any data share id cleared, so
                        // registration never carries over a share tied to another device.
                        val walletProps = WalletRepository.getCachedWallet().copy(dataShareId = "") // clean any dataShareId if exists
                        val registrationStatus = registerDevice(walletProps, deviceId)
                        when (registrationStatus) {
                            is DeviceRegistrationResult.Success -> {
                                val registrationWalletProps = registrationStatus.walletProps
                                // Saving the registration before share creation keeps the binding
                                // even if every share attempt fails.
                                WalletRepository.saveCurrentWallet(registrationWalletProps, writeToPreferences = true)
                                // When data share creation is skipped, registration success alone
                                // selects the device. Otherwise result becomes true only when a
                                // data share is created.
                                result = AppConfig.skipDataShareCreation
                                // When share creation is not skipped, result stays false unless a
                                // share is made.
                                if (!AppConfig.skipDataShareCreation) {
                                    showToastSafely(requireContext(), "Creating Data Share...", Toast.LENGTH_LONG, 1000)
                                    showToastSafely(requireContext(), "Retrieving NFT...", Toast.LENGTH_LONG, 3000)
                                    showToastSafely(requireContext(), "This usually takes a while...", Toast.LENGTH_LONG, 5000)
                                    // create Data Share
                                    val createDataShareStatus = doCreateDataShareWithRetries(registrationWalletProps, 5)
                                    when (createDataShareStatus) {
                                        is DataShareCreationResult.Success -> {
                                            result = true
                                            dialogTitleAndMessage = Pair("Device registration", "registration and data creation were successful")
                                            WalletRepository.saveCurrentWallet(createDataShareStatus.walletProps, writeToPreferences = true)
                                        }
                                        is DataShareCreationResult.Error -> {
                                            showToastSafely(requireContext(), retryMessages.random(), Toast.LENGTH_LONG, 2000)
                                            result = false
                                            dialogTitleAndMessage = Pair("Device registration", "Data creation failed: ${createDataShareStatus.message}")
                                            // Saving the registration with an empty dataShareId
                                            // makes the next tap see a missing share, so
                                            // needRegistration is true again and the flow is
                                            // offered once more.
                                            val newWalletProps = registrationWalletProps.copy(dataShareId = "")
                                            WalletRepository.saveCurrentWallet(newWalletProps, writeToPreferences = true)
                                        }
                                    }
                                }
                            }
                            is DeviceRegistrationResult.Error -> {
                                // Registration errors leave the saved wallet as it was before the
                                // attempt.
                                result = false
                                dialogTitleAndMessage = Pair("Device registration failed", registrationStatus.message)
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception from the wallet calls or the toasts ends here with a
                        // message dialog instead of reaching the coroutine scope.
                        result = false
                        dialogTitleAndMessage = Pair("Exception on registration attempt", e.message ?: "Unknown error")
                    }
                    // Hide the progress dialog
                    withContext(Dispatchers.Main) {
                        dialogTitleAndMessage?.let { MessageDispatcher.show(it.first, it.second) }
                        progressDialog.dismiss()
                        handleResult(result)
                    }
                }.invokeOnCompletion { progressDialog.dismiss() }
            }
            false, null -> {}
        }
    }

    /**
     * Does nothing for devices without a checker, such as selected ones. Otherwise it cancels the
     * checker's scope, disconnects and closes its GATT connection, marks it stopped and drops it
     * from the map, so a later stop call is a no-op.
     */
    private fun stopChecking(device: Device) {
        deviceCheckers[device.address]?.let {
            Log.d(logTag, "Stop checking device ${device.name} (${device.address})")
            Log.d("DeviceChecker", "Stop checking ${it.deviceAddress}")
            it.scope.cancel()
            it.bluetoothGatt?.let { gatt ->
                gatt.disconnect()
                gatt.close()
            }
            it.bluetoothGatt = null
            it.isStopped.set(true)
            deviceCheckers.remove(device.address)
        }
    }

    private fun updateDeviceItem(index: Int) {
        // The adapter is null until onCreateView runs; a checker reporting before then is only
        // logged.
        deviceAdapter?.let { 
            Log.d(logTag, "updateDevice: ${index}")
            it.notifyItemChanged(index) 
        } ?: run { Log.w(logTag, "updateDevice: recyclerAdapter is null") }
    }

    /**
     * The tap path depends on AppConfig flags and the cached wallet, which the reset below may
     * change before the registration check reads it.
     */
    private fun onDeviceClick(device: Device) {
        if (AppConfig.resetDataSharePropsOnDeviceSelection) {
            // reset data fields before using the new device
            WalletRepository.saveCurrentWallet(clearDataFields(WalletRepository.getCachedWallet()), writeToPreferences = true)
        }
        // With both steps skipped, the wallet is never checked and the device is handed over at
        // once.
        if (AppConfig.skipDeviceRegistration && AppConfig.skipDataShareCreation) {
            // No registration needed: select the device directly
            val onDismissDeviceFragment = onDeviceSelected(device)
            if (onDismissDeviceFragment) {
                dismiss()
            }
        } else {
            // Only the second part of the split name is used, as the device id compared with and
            // registered to the wallet.
            val registeredDeviceId = DeviceRepository.splitDeviceName(device.name)
            // Registration is needed if the wallet is bound to a different device id (unless
            // registration is skipped), or if no data share exists yet and share creation is not
            // skipped, whatever the device.
            val needRegistration = (
                    WalletRepository.getCachedWallet().registeredDeviceId != registeredDeviceId.second && !AppConfig.skipDeviceRegistration) ||
                    (WalletRepository.getCachedWallet().dataShareId.isEmpty() && !AppConfig.skipDataShareCreation)
            if (needRegistration) {
                // Here the first condition cannot hold, so the cause is a missing data share; the
                // flow starts without asking, and it still runs registerDevice first.
                if (AppConfig.skipDeviceRegistration) {
                    startDeviceRegistration(true, registeredDeviceId.second, device)
                } else {
                    val handleDeviceRegistrationRequest: (Boolean) -> Unit = { yesNo: Boolean ->
                        startDeviceRegistration(yesNo, registeredDeviceId.second, device)
                    }
                    AlertDialog.Builder(requireContext())
                        .setTitle("Register Device?")
                        .setMessage("Do you want to register ${device.name}? This will bind the device to your phone!")
                        .setNegativeButton("No") { _, _ -> handleDeviceRegistrationRequest(false) }
                        .setPositiveButton("Yes") { _, _ -> handleDeviceRegistrationRequest(true) }
                        .setOnCancelListener { handleDeviceRegistrationRequest(false) }
                        .show()
                }
            } else {
                // No registration needed: select the device directly
                val onDismissDeviceFragment = onDeviceSelected(device)
                if (onDismissDeviceFragment) {
                    dismiss()
                }
            }
        }
    }
}
