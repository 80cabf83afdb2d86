/*
 * Shows a fixed screen by inflating one layout, with no state or logic of its own.
 */
package com.telmetor.brainstem.screens.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.telmetor.brainstem.R

class AdditionalDataFragment: Fragment() {
    /**
     * Passes false so the fragment manager, not the inflater, attaches the returned view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_additional_data, container, false)
}
