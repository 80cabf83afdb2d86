package app.ui.behavior;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import app.text.format.GeneralUtils;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

/**
 * Accessibility action that requests one fixed side-sheet state when performed.
 */
public final class SideSheetStateCommand implements AccessibilityViewCommand {

    public final SideSheetBehavior behavior;
    public final int state;

    public SideSheetStateCommand(final SideSheetBehavior behavior, final int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean a(final View view) {
        final SideSheetBehavior behavior = this.behavior;
        int state = this.state;

        // Transitional states can't be requested from outside
        if (state == 1 || state == 2) {
            // States 1 and 2 are rejected with a message such as "STATE_DRAGGING should not be set
            // externally."
            throw new IllegalArgumentException(GeneralUtils.appendAndBuild(new StringBuilder("STATE_"),
                    state == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }

        // With no live child view, the state goes straight to behavior.r. Otherwise the change
        // runs through DeferredCallbackRunnable against the child.
        final Reference reference = behavior.p;
        if (reference != null && reference.get() != null) {
            final View child = (View)behavior.p.get();
            final DeferredCallbackRunnable deferredCallbackRunnable = new DeferredCallbackRunnable(behavior, state, 0);
            final ViewParent parent = child.getParent();
            // While the parent has a layout pending, an attached child gets the change posted so
            // it runs after layout. A detached child falls through to an immediate run.
            if (parent != null && parent.isLayoutRequested()) {
                final WeakHashMap weakHashMap = ViewCompat.a;
                if (child.isAttachedToWindow()) {
                    child.post((Runnable)deferredCallbackRunnable);
                    return true;
                }
            }

            deferredCallbackRunnable.run();
        } else {
            behavior.r(state);
        }

        // Always reports the action as handled, even when the change was only posted.
        return true;
    }
}
