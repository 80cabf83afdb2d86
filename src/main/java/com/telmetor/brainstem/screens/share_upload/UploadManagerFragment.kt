/*
 * Hosts a Compose screen that lists pending recordings and lets the user upload or delete one.
 * Tapping an item stores it in selectedItem and opens a dialog whose buttons start uploadAction or
 * deleteAction. Both actions run in a coroutine tied to the fragment's lifecycle and do their file
 * work on the IO dispatcher. They set the view model's loading flag for the length of the work,
 * remove the item from the list on success and report outcomes through MessageDispatcher.
 */
package com.telmetor.brainstem.screens.share_upload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.telmetor.brainstem.screens.share_metadata.composable.GeneralInfoDialog
import com.telmetor.brainstem.services.DeviceService
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UploadManagerFragment : Fragment() {

    /**
     * The view model is scoped to this fragment, so the list and loading flag outlive
     * configuration changes while the fragment stays alive.
     */
    private val viewModel: UploadManagerViewModel by viewModels()
    /**
     * This is a plain field, not Compose state, so changing it does not redraw the UI by itself;
     * it goes back to null when the fragment instance is recreated.
     */
    private var selectedItem: UploadItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                val showDialog = remember { mutableStateOf(false) }

                BrainstemTheme {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        UploadManagerScreen(viewModel) { uploadFile ->

                            showDialog.value = true
                            // The dialog reads the new item only because setting showDialog
                            // schedules a recomposition, which runs after this callback returns
                            // and so sees both values.
                            selectedItem = uploadFile
                        }

                        // Short summary of the selected recording shown in the dialog
                        val item = selectedItem
                        val message = if (item != null) {
                            // A new formatter is created on each recomposition, and the month
                            // abbreviation follows the device locale.
                            val date = SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault()).format(item.uploadDate)
                            "${item.activityName}\n$date\n${item.device}, ${item.duration}\n"
                        } else {
                            "No data available"
                        }

                        // The dialog is shown only when the flag is set and an item is selected,
                        // so dismissing it by any route just clears the flag and leaves
                        // selectedItem in place.
                        GeneralInfoDialog(
                            showDialog.value && selectedItem != null,
                            message = message,
                            messageHeader = "Choose the action for the selected recording",
                            onCancel = { showDialog.value = false },
                            onPositive = {
                                showDialog.value = false

                                selectedItem?.let { uploadAction(it)}
                            },
                            onNegative = {
                                showDialog.value = false

                                selectedItem?.let { deleteAction(it)}
                            },
                            positiveButtonText = "Upload selected recording",
                            negativeButtonText = "Delete selected recording"
                        )
                    }
                }

            }
        }
    }

    /**
     * The file is not erased here; it is handed to moveFile together with DeviceService.filesDir
     * and "deleted", and only a true result removes the item and reports success.
     */
    private fun deleteAction(metaActivity: UploadItem) {
        lifecycleScope.launch {
            viewModel.setLoading(true)
            try {
                withContext(Dispatchers.IO) {
                    val activityName = metaActivity.activityName
                    val activity =
                        getOutboxFile(
                            metaActivity.fileName
                        )
                    if (moveFile(
                            activity, DeviceService.filesDir,"deleted")) {
                        viewModel.removeUploadItem(metaActivity)
                        MessageDispatcher.showMessage(
                            "Upload Manager",
                            "$activityName was deleted"
                        )
                    } else {
                        MessageDispatcher.showError(
                            "Delete attempt",
                            "$activityName could not be deleted"
                        )
                    }
                }
            } catch (exception: Exception) {
                MessageDispatcher.showError(
                    "Delete attempt",
                    "Failed with message: ${exception.message}"
                )
            } finally {
                // The loading flag is cleared on success, on a false result, on an exception, and
                // also when the coroutine is cancelled because the lifecycle ended.
                viewModel.setLoading(false)
            }
        }
    }

    private fun uploadAction(item: UploadItem) {
        lifecycleScope.launch {
            viewModel.setLoading(true)
            try {
                withContext(Dispatchers.IO) {
                    // The trailing lambda removes the item from the list; whether and when it runs
                    // is decided inside uploadItem, and any failure comes back as an exception
                    // caught below.
                    uploadItem(item) {
                        viewModel.removeUploadItem(item)
                    }
                }
            } catch (exception: Exception) {
                MessageDispatcher.showError(
                    "Upload attempt",
                    "Failed with message: ${exception.message}"
                )
            } finally {
                viewModel.setLoading(false)
            }
        }

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
