package com.telmetor.brainstem.common

import android.view.WindowManager
import androidx.fragment.app.Fragment

object ScreenUtils {
    /**
     * Lets the screen turn off again after a fragment kept it on.
     */
    fun allowScreenOff(fragment: Fragment) {
        fragment.activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
