package app.compat.content;

import android.os.CancellationSignal;

import androidx.compose.foundation.text.selection.TextFieldSelectionManager;

import java.util.concurrent.CancellationException;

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
            case 0 : ((JobSupport)target).cancel((CancellationException) null);
                return;
            default : {
                final TextFieldSelectionManager manager = (TextFieldSelectionManager)target;
                // A null manager makes this a silent no-op; the manager clears both preview
                // highlights of its state, if it has one.
                if (manager != null) {
                    manager.clearPreviewHighlight$foundation_release();
                }
            }
        }
    }
}
