/*
 * Hosts the data-sharing settings screen in Compose and turns its callbacks into consent changes,
 * wallet share/stop/delete operations and a ZIP export of recorded files. MetaDataScreen reports
 * user actions to private handlers, which either update the view model directly or raise one of
 * the mutableStateOf dialog flags. Each dialog's buttons clear their own flag and then raise the
 * next flag or start a coroutine on lifecycleScope. Those coroutines call WalletConnectivity state
 * operations and report outcomes through MessageDispatcher. Every long-running coroutine calls
 * viewModel.updateShareData(true) first and updateShareData(false) in its finally block, so the
 * two always come in pairs.
 */
package com.telmetor.brainstem.screens.share_metadata

import android.app.backup.BackupManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.telmetor.brainstem.common.URLs
import com.telmetor.brainstem.common.crypto.WState
import com.telmetor.brainstem.common.crypto.WalletConnectivity
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.common.networking.AppConfig
import com.telmetor.brainstem.common.showToastSafely
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.composable.HelpingSnackbarHost
import com.telmetor.brainstem.screens.common.composable.WebViewDialogContent
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.telmetor.brainstem.screens.main.MainActivity
import com.telmetor.brainstem.screens.share_metadata.composable.GeneralInfoDialog
import com.telmetor.brainstem.screens.share_metadata.utils.ZipUtils
import com.telmetor.brainstem.screens.share_metadata.utils.ZipUtilsException
import com.telmetor.brainstem.services.DeviceService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class MetaDataFragment : Fragment() {

    /**
     * Built lazily on first access through MetaDataViewModelFactory with the host activity, and
     * scoped to this fragment by the viewModels delegate.
     */
    private val viewModel: MetaDataViewModel by viewModels { MetaDataViewModelFactory(requireActivity()) }

    /**
     * These flags are Compose state read inside setContent, so setting them from any callback
     * recomposes the tree and shows or hides the matching dialog; being plain fields, they start
     * false again whenever the fragment instance is recreated.
     */
    private val showWebViewDialog = mutableStateOf(false)

    /**
     * Created on first export; the pattern gives a 13-character stamp (two-digit year, month, day,
     * underscore, then hour, minute, second) that goes into the archive file name.
     */
    private val formatter by lazy { SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault()) }

    /**
     * Opting out runs as a chain: revoke consent leads to deactivate, deactivate leads to stop
     * share, and only stop share's Confirm touches the wallet; each step clears its own flag
     * before setting the next.
     */
    private val showShareConsentDialog = mutableStateOf(false)
    private val showDeactivateDialog = mutableStateOf(false)
    private val showStopShareDialog = mutableStateOf(false)
    private val showNoShareIdDialog = mutableStateOf(false)
    private val showRevokeConsentDialog = mutableStateOf(false)

    private val logTag = "MetaDataFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        // The whole UI is drawn by Compose inside a single ComposeView, so there is no XML layout
        // to inflate.
        return ComposeView(requireContext()).apply {
            setContent {
                // remember keeps one SnackbarHostState across recompositions; it is handed only to
                // HelpingSnackbarHost, here with an empty content lambda.
                val snackbarHostState = remember { SnackbarHostState() }
                BrainstemTheme {
                    Box(modifier = Modifier.fillMaxSize()){
                        // The four callbacks forward to the fragment's private handlers, which
                        // read the view model's current stateFlow value to decide which dialog to
                        // open.
                        MetaDataScreen(
                            viewModel,
                            onShowWebViewDialog = { showWebViewDialog.value = true },
                            onDataShareConsentCheckBoxClick = { value ->
                                onDataShareConsentCheckBoxClick(value)
                            },
                            onDataShareChanged = { value ->
                                onDataShareChanged(value)

                            },
                            onExportArchiveClick = {
                                onExportArchiveClick()
                            }
                        )

                        HelpingSnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter)) {

                        }

                        // usePlatformDefaultWidth = false lets the web view fill the window width,
                        // and the consent URL is read at composition time from
                        // URLs.dataSharingConsentURL.
                        if (showWebViewDialog.value) {
                            Dialog(
                                onDismissRequest = { showWebViewDialog.value = false },
                                properties = DialogProperties(
                                    usePlatformDefaultWidth = false,
                                    decorFitsSystemWindows = false
                                )
                            ) {
                                WebViewDialogContent(url = URLs.dataSharingConsentURL.value,
                                    onClose = {
                                        showWebViewDialog.value = false
                                    })
                            }
                        }

                        // Raised by onDataShareChanged(true) when the cached wallet has an empty
                        // dataShareId and the app is not pointed at the dev server.
                        GeneralInfoDialog(
                            showDialog = showNoShareIdDialog.value,
                            title = "You Can't Share Data",
                            message = "You can't share data to the wallet without a data share ID. Please turn on and select your ACME R&D Wearable device and try again.",
                            onDismiss = {
                                showNoShareIdDialog.value = false
                            }
                        )


                        // Consent dialog for turning sharing on; only the consent option starts
                        // any work, while dismissing just clears the flag.
                        GeneralInfoDialog(
                            showDialog = showShareConsentDialog.value,
                            title = ("Share Data"),
                            message = ("To share data you have to give your explicit consent first"),
                            onDismiss = {
                                showShareConsentDialog.value = false

                            },
                            onPredOptionClick = {
                                showShareConsentDialog.value = false
                                viewModel.updateDataShareConsent(true)
                                lifecycleScope.launch {
                                    // Consent is recorded before the wallet call, so on a failure
                                    // message consent stays true while the share state is left
                                    // unchanged.
                                    try {
                                        viewModel.updateShareData(true)
                                        // The skip branch ends in return@launch, so the
                                        // if-expression's value always comes from
                                        // performStateOperation; the finally block still runs on
                                        // that early return.
                                        val newState = if(AppConfig.skipShareDataToWallet) {
                                            viewModel.onShareDataChanged(true)
                                            viewModel.updateDataShareConsent(true)
                                            return@launch
                                        }else{
                                            // The toast is shown before the suspending wallet call
                                            // so the user sees progress while it runs.
                                            showToastSafely(requireContext(), "Configuring data sharing...", Toast.LENGTH_LONG)

                                            val walletProps =
                                                WalletRepository.getCachedWallet()

                                            // Asks the wallet layer to move the cached wallet to
                                            // SHARE_DATA_TO_WALLET; the returned state's
                                            // walletProps carries noError and error.
                                            WalletConnectivity.instance.performStateOperation(
                                                walletProps,
                                                WState.SHARE_DATA_TO_WALLET
                                            )
                                        }
                                        // Only on success is the wallet optionally persisted, the
                                        // view model switched to sharing, and the Android backup
                                        // manager told through dataChanged that app data has
                                        // changed and a backup should be scheduled.
                                        if(newState.walletProps.noError){
                                            if(AppConfig.saveDataShareToWalletResponseMintTx){
                                                WalletRepository.saveCurrentWallet(
                                                    newState.walletProps,
                                                    writeToPreferences = true
                                                )
                                            }
                                            viewModel.onShareDataChanged(true)
                                            viewModel.updateDataShareConsent(true)

                                            BackupManager(requireContext()).dataChanged()

                                        }else{
                                            MessageDispatcher.showMessage("Enabling Data Share", "Failed to share data to wallet: ${newState.walletProps.error}")

                                        }
                                    } catch (e: Exception) {
                                        MessageDispatcher.showMessage("Enabling Data Share", "Failed to share data to wallet: ${e.message}")
                                    }finally {
                                        // Runs on success, failure, exception and the skip-path
                                        // early return alike, so the flag set at the start never
                                        // stays on.
                                        viewModel.updateShareData(false)
                                    }
                                }
                            },
                            predOption = "I consent to share my data",
                            option = "I refrain from sharing my data"
                        )


                        // Confirm clears consent and moves straight to the deactivate dialog;
                        // nothing is sent to the wallet at this stage.
                        GeneralInfoDialog(
                            showDialog = showRevokeConsentDialog.value,
                            title = ("Revoking Data Share Consent"),
                            message = ("Revoking the consent result in deactivating data sharing"),
                            onDismiss = {
                                showRevokeConsentDialog.value = false
                            },
                            onOptionClick = {
                                showRevokeConsentDialog.value = false
                                viewModel.updateDataShareConsent(false)
                                showDeactivateDialog.value = true
                            },
                            predOption = "Cancel",
                            option = "Confirm"
                        )

                        // Reached either from the revoke dialog or directly when the share switch
                        // is turned off; choosing to continue puts consent back to true, and
                        // choosing deletion opens the stop-share confirmation.
                        GeneralInfoDialog(
                            showDialog = showDeactivateDialog.value,
                            title = ("Deactivating data sharing means\nthat your data is no longer\nsharable for research and stored\ndata will be deleted."),
                            message = ("This means you will not be eligible\nto receive reward tokens or points\nand your data will not be part of any\nscientific research or any other potential\nreward sharing activities."),
                            onDismiss = {
                                showDeactivateDialog.value = false
                            },
                            onPredOptionClick = {
                                showDeactivateDialog.value = false
                                viewModel.updateDataShareConsent(true)
                            },
                            onOptionClick = {
                                showDeactivateDialog.value = false
                                showStopShareDialog.value = true
                            },
                            predOption = "I want to continue sharing my data",
                            option = "I want to delete my data"
                        )

                        // The final step of opting out; Cancel restores consent, and Confirm runs
                        // stop-share and record deletion in sequence.
                        GeneralInfoDialog(
                            showDialog = showStopShareDialog.value,
                            title = ("Stop Data Share"),
                            message = (""),
                            onDismiss = {
                                showStopShareDialog.value = false
                            },
                            onPredOptionClick = {
                                showStopShareDialog.value = false
                                viewModel.updateDataShareConsent(true)
                            },
                            onOptionClick = {
                                showStopShareDialog.value = false
                                lifecycleScope.launch {
                                    try {
                                        viewModel.updateShareData(true)

                                        // With the skip flag set, the share state is turned off
                                        // locally without calling the wallet, and consent is left
                                        // as it is.
                                        val newState = if(AppConfig.skipStopSharingDataAndRemoveRecord) {
                                            viewModel.onShareDataChanged(false)
                                            return@launch
                                        }else {
                                            val walletProps =
                                                WalletRepository.getCachedWallet()

                                            // This inner newState is the operation result, and the
                                            // branch yields its walletProps, so the outer newState
                                            // here holds wallet props rather than an operation
                                            // result as in the share flow.
                                            val newState =
                                                WalletConnectivity.instance.performStateOperation(
                                                    walletProps,
                                                    desiredState = WState.STOP_SHARE_DATA
                                                )

                                            newState.walletProps
                                        }

                                        // DELETE_RECORDS is attempted only after STOP_SHARE_DATA
                                        // reports no error, and it starts from the props that the
                                        // stop step returned.
                                        if(!newState.noError){
                                            MessageDispatcher.showMessage("Stopping Data Share", "Failed to stop data sharing: ${newState.error}")

                                        }else{
                                            // Sharing is stopped, now remove the stored records
                                            val newState =
                                                WalletConnectivity.instance.performStateOperation(
                                                    newState,
                                                    desiredState = WState.DELETE_RECORDS
                                                )
                                            // The view model switches sharing off only when both
                                            // steps succeed; if deletion fails, its share state
                                            // stays as it was even though the stop step reported
                                            // no error.
                                            if(newState.walletProps.noError){
                                               viewModel.onShareDataChanged(false)
                                                MessageDispatcher.showMessage("Data Sharing", "was stopped and User records were deleted!")

                                            }else{
                                                MessageDispatcher.showMessage("Deleting Records", "Failed to delete records: ${newState.walletProps.error}")

                                            }
                                        }

                                    } catch (e: Exception) {
                                        // Any exception from either wallet step lands here with a
                                        // single combined message, and the finally block below
                                        // still runs.
                                        MessageDispatcher.showMessage("Stopping Data Share", "Failed to stop data sharing or delete records: ${e.message}")
                                    }finally {
                                        viewModel.updateShareData(false)
                                    }
                                }
                            },
                            predOption = "Cancel",
                            option = "Confirm"

                        )
                    }
                }
            }
        }
    }

    /**
     * Makes the host activity show its device fragment alongside this screen; if the host is not a
     * MainActivity or the container call fails, the exception is only logged and the screen keeps
     * working.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            val mainActivity = activity as MainActivity

            mainActivity.run {
                deviceFragmentContainer.visibility = View.VISIBLE
                showDeviceFragment()
            }
        } catch (e: Exception) {
            Log.e(logTag, "exception: ${e.message}")
        }
    }

    /**
     * Returns null in three cases (size calculation fails, both folders are empty, or zipping
     * fails), and in each one it first reports the reason through showError; otherwise it returns
     * the new archive built from the "outbox" and "uploaded" folders under the service's files
     * dir.
     */
    private suspend fun makeArchiveFileWithRecords(): File? {
        val outboxZipFolderSize = try {
            ZipUtils.calculateTotalSize(
                DeviceService.getFilesDir(), listOf("outbox", "uploaded")
            )
        } catch (e: ZipUtilsException) {
            showError("Error calculating folder size: ${e.message}")
            return null
        }
        // A total of 0 bytes across both folders stops the export before any archive is created.
        if (outboxZipFolderSize == 0L) {
            showError("No files to share")
            return null
        }

        val currentTimeMillis = System.currentTimeMillis()
        // For example, the stamp becomes part of a name of the form RecordsArchive_<13-char
        // stamp>.zip.
        val dateTimeString = formatter.format(currentTimeMillis)
        try {
            val outboxZip = ZipUtils.createZipFromFolders(
                appFolder = DeviceService.getFilesDir(),
                zipFileName = "RecordsArchive_${dateTimeString}.zip",
                foldersPaths = listOf("outbox", "uploaded")
            )
            return outboxZip
        } catch (e: ZipUtilsException) {
            showError("Failed to create ZIP file: ${e.message}")
            return null
        }
    }

    /**
     * Cleanup failures are logged only as warnings, so they never reach the user or interrupt an
     * export.
     */
    private suspend fun cleanUpOldZipFiles() {
        try {
            ZipUtils.cleanupOldZipFiles(
                DeviceService.getFilesDir()
            )
        } catch (e: ZipUtilsException) {
            Log.w(logTag, "Cleanup failed: ${e.message}", e)
        }
    }

    /**
     * Every export failure is both shown to the user under one title and logged at error level.
     */
    private fun showError(message: String) {
        MessageDispatcher.showMessage("Export Archive Error", message)
        Log.e(logTag, message)
    }


    /**
     * If consent is unchecked, any click sets it to true and the click value is ignored; if it is
     * checked while sharing is on, the revoke dialog opens instead of changing it; only when it is
     * checked and sharing is off is the click value applied directly.
     */
    private fun onDataShareConsentCheckBoxClick(value: Boolean) {
        val shareConsentChecked = viewModel.stateFlow.value.isDataShareConsentChecked
        if (!shareConsentChecked) {
            viewModel.updateDataShareConsent(true)
            return
        }
        val shareEnabled = viewModel.stateFlow.value.isShareDataEnabled
        if (shareEnabled) {
            showRevokeConsentDialog.value = true
        } else {
            viewModel.updateDataShareConsent(value)
        }
    }

    /**
     * Turning sharing off never applies immediately and always goes through the deactivate dialog;
     * turning it on requires a non-empty cached dataShareId unless the dev server is configured.
     */
    private fun onDataShareChanged(value: Boolean) {
        if (!value) {
            showDeactivateDialog.value = true
        } else {

            val shareId = WalletRepository.getCachedWallet().dataShareId
            if (shareId.isNotEmpty() || AppConfig.isDevServer()) {
                showShareConsentDialog.value = true
            }else{
                showNoShareIdDialog.value = true
            }
        }
    }

    /**
     * All archive work runs on the IO dispatcher inside lifecycleScope and is bracketed by
     * updateShareData(true) and updateShareData(false), the same way as the wallet flows.
     */
    private fun onExportArchiveClick() {
        lifecycleScope.launch {
            viewModel.updateShareData(true)
            try {
                withContext(Dispatchers.IO) {
                    Log.d(logTag, "Creating ZIP file with records...")
                    // The context is captured once; requireContext throws if the fragment is no
                    // longer attached, and the outer general catch handles that.
                    val safeContext = requireContext()

                    // Show preparation message
                    showToastSafely(safeContext, "Preparing archive for export...")

                    val zipFile = makeArchiveFileWithRecords()

                    // A null result covers the empty case as well as size and zip errors, each of
                    // which already showed its own message through showError.
                    if (zipFile == null) {
                        // Show message if no files to share
                        MessageDispatcher.showMessage("Information", "No files found to share")
                    } else {
                        // ZIP file created successfully, proceed with sharing
                        try {
                            // Get URI for the zip file using our FileProvider
                            val zipFileUri = FileProvider.getUriForFile(
                                safeContext,
                                "${safeContext.applicationContext.packageName}.fileprovider",
                                zipFile
                            )

                            // Share the ZIP file through a chooser
                            ShareCompat.IntentBuilder(safeContext)
                                .setType("application/zip")
                                .setStream(zipFileUri)
                                .setSubject("Acme Data Sharing")
                                .setText("ZIP file with recordings")
                                .setChooserTitle("Share ZIP file via")
                                .startChooser()

                        } catch (e: Exception) {
                           // Only share failures are caught here, so the cleanup below still runs
                           // after them.
                           MessageDispatcher.showMessage("Share Error", "Failed to share ZIP file: ${e.message}")
                        }
                    }

                    // Clean up old files
                    cleanUpOldZipFiles()
                }

            } catch (e: ZipUtilsException) {
                // Handle ZIP-related errors
                Log.e(logTag, "Failed to create or export archive", e)
                // ZipUtilsException that escapes the inner handling ends up here; a null message
                // falls back to a generic text.
                MessageDispatcher.showMessage("Archive Error", e.message ?: "Problem with archive operation.")

            } catch (e: Exception) {
                // Handle other unexpected errors
                Log.e(logTag, "Unexpected error during archive export", e)
                MessageDispatcher.showMessage("Unexpected error",e.message ?: "Unknown error occurred")

            }finally {
                // Resets the flag even when the IO block throws, matching the
                // updateShareData(true) call at the top.
                viewModel.updateShareData(false)
            }
        }
    }

}
