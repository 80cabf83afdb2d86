/*
 * On each fragment attach, the fragment's f0 is removed from the navigator's e. If that removal
 * succeeds, the navigator's f is passed to the fragment's v0.a. Either way, f0 is then removed
 * from g.
 */
package app.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.navigation.fragment.DialogFragmentNavigator

class DialogFragmentAttachListener(
    private val navigator: DialogFragmentNavigator,
) : FragmentOnAttachListener {
    override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        val tag = fragment.f0
        if (navigator.e.remove(tag)) {
            fragment.v0.a(navigator.f)
        }

        val tagToRemove = fragment.f0
        navigator.g.remove(tagToRemove)
    }
}
