/*
 * Handles an activity result: when it returns RESULT_OK with a data Uri, it starts a coroutine in
 * the fragment's lifecycleScope that passes that Uri to importFromFile.
 */
package com.telmetor.brainstem.screens.sleep.hypnogram

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class FileImportResultCallback(private val fragment: SleepHypnoFragment) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            val uri: Uri? = intent?.data
            if (uri != null) {
                // Cancelled results and results with no Uri are ignored, and the import coroutine
                // is cancelled if the fragment's lifecycle is destroyed first.
                fragment.lifecycleScope.launch {
                    fragment.importFromFile(uri)
                }
            }
        }
    }
}
