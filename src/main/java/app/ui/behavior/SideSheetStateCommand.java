package app.ui.behavior;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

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
    public final boolean perform(final View view, final AccessibilityViewCommand.CommandArguments arguments) {
        // setState rejects the transitional states 1 and 2 with a message such as
        // "STATE_DRAGGING should not be set externally." With a live child view it settles the
        // child, posted until a pending layout of an attached child is done; otherwise the state
        // is set directly.
        behavior.setState(state);

        // Always reports the action as handled, even when the change was only posted.
        return true;
    }
}
