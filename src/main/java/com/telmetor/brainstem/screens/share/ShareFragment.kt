/*
 * Shows the share menu in a fragment: the ComposeView in the inflated fragment_share layout gets
 * ShareMenu, wrapped in BrainstemTheme and handed this fragment's NavController.
 */
package com.telmetor.brainstem.screens.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme

class ShareFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_share, container, false)
        // If the layout has no composeView, setContent is skipped and the inflated view is
        // returned without the menu.
        view?.findViewById<ComposeView>(R.id.composeView)?.setContent {
            val navController = findNavController()
            BrainstemTheme {
                ShareMenu(navController)
            }
        }
        return view!!
    }
}
