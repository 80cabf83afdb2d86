/*
 * Keeps the upload list and a loading flag in private MutableStateFlows and exposes read-only
 * StateFlows for the UI to collect. Construction starts one load, and removal publishes a copied
 * list.
 */
package com.telmetor.brainstem.screens.share_upload

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class UploadManagerViewModel : ViewModel() {
    private val uploadItems = MutableStateFlow<List<UploadItem>>(emptyList())
    val uploadItemsState: StateFlow<List<UploadItem>> = uploadItems.asStateFlow()

    private val isLoading = MutableStateFlow(false)
    val loadingState: StateFlow<Boolean> = isLoading.asStateFlow()

    init {
        // Load the stored upload items
        viewModelScope.launch {
            // The flag is cleared in finally, so it returns to false even when getUploadItems
            // throws.
            isLoading.value = true
            try {
                uploadItems.value = getUploadItems()
            } catch (e: Exception) {
                // Loading failures are ignored; the list keeps its previous value
            } finally {
                isLoading.value = false
            }
        }
    }

    fun setLoading(loading: Boolean) {
        isLoading.value = loading
    }

    fun removeUploadItem(item: UploadItem) {
        viewModelScope.launch {
            // Copying and reassigning publishes the change; remove drops only the first equal
            // item, and if none matches the equal list emits nothing.
            val currentList = uploadItems.value.toMutableList()
            currentList.remove(item)
            uploadItems.value = currentList
        }
    }
}
