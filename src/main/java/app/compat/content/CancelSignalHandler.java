package app.compat.content;

import android.os.CancellationSignal;

import androidx.compose.foundation.text.LegacyTextFieldState;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.ui.text.TextRange;

import kotlinx.coroutines.JobSupport;

/**
 * kind selects the target type: 0 casts target to JobSupport, and any other value casts it to
 * TextFieldSelectionManager. A mismatched target throws ClassCastException on cancel.
 */
public final class CancelSignalHandler implements CancellationSignal.OnCancelListener {

    public final int kind;
    public final Object target;

    public CancelSignalHandler(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel() {
        switch (kind) {
            case 0 : ((JobSupport)target).b(null);
                return;
            default : {
                final TextFieldSelectionManager manager = (TextFieldSelectionManager)target;
                // A null manager or a null d field makes that step a silent no-op.
                if (manager != null) {
                    final LegacyTextFieldState state = manager.d;
                    if (state != null) {
                        state.e(TextRange.b);
                    }

                    // d is read again rather than reusing state, so this call sees whatever the
                    // first call left there.
                    final LegacyTextFieldState state2 = manager.d;
                    if (state2 != null) {
                        state2.f(TextRange.b);
                    }
                }
            }
        }
    }
}
