/*
 * One lifecycle observer whose kind decides how target is cast and what each event does to it.
 * Kind 0 copies the event's target state onto a NavController and every entry of its g. Kind 1
 * passes the destroyed fragment's matching back stack entry to a FragmentNavigator. Kind 2 cancels
 * pending input on an activity's window when it stops. Any other kind sets a SavedStateRegistry
 * flag on start and stop. Casts happen inside each branch, so a target of the wrong type fails
 * only when an event arrives.
 */
package app.lifecycle

import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.savedstate.SavedStateRegistry
import androidx.fragment.app.Fragment

class NavLifecycleObserver(
    private val target: Any,
    private val kind: Int,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                val controller = target as NavController
                controller.q = event.targetState
                if (controller.c != null) {
                    // toList loops over a copy, so changes made to g while d() runs do not disturb
                    // the iteration.
                    for (entry in controller.g.toList()) {
                        entry.I = event.targetState
                        entry.d()
                    }
                }
            }

            1 -> {
                val navigator = target as FragmentNavigator
                if (event == Lifecycle.Event.ON_DESTROY) {
                    val fragment = source as Fragment
                    // the last entry matching the destroyed fragment wins
                    var matching: NavBackStackEntry? = null
                    for (candidate in navigator.b().f.value as Iterable<*>) {
                        val entry = candidate as NavBackStackEntry
                        if (entry.K == fragment.f0) {
                            matching = entry
                        }
                    }
                    if (matching != null) {
                        if (FragmentNavigator.n()) {
                            Log.v(
                                "FragmentNavigator",
                                "Marking transition complete for entry $matching due to fragment $source lifecycle reaching DESTROYED",
                            )
                        }
                        navigator.b().a(matching)
                    }
                }
            }

            2 -> {
                if (event == Lifecycle.Event.ON_STOP) {
                    val activity = target as FragmentActivity
                    // peekDecorView returns null when the decor has not been created yet, and the
                    // safe call then skips the cancel.
                    val decor = activity.window?.peekDecorView()
                    decor?.cancelPendingInputEvents()
                }
            }

            else -> {
                val registry = target as SavedStateRegistry
                if (event == Lifecycle.Event.ON_START) {
                    // f is true from ON_START until the next ON_STOP, and other events leave it
                    // unchanged.
                    registry.f = true
                } else if (event == Lifecycle.Event.ON_STOP) {
                    registry.f = false
                }
            }
        }
    }
}
