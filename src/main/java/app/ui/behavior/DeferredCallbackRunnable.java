package app.ui.behavior;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.function.IntConsumer;

/**
 * One runnable for three target types, chosen by kind: 0 is a SideSheetBehavior, 1 is a
 * FontCallback, and any other value is an IntConsumer. Each receives value.
 */
public final class DeferredCallbackRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final int value;

    public DeferredCallbackRunnable(final Object target, final int value, final int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 : {
                final SideSheetBehavior behavior = (SideSheetBehavior) this.target;
                // The child is read at run time, because a posted run may happen after the
                // reference was cleared: setState settles a live child and otherwise sets the
                // state directly.
                behavior.setState(value);
                return;
            }
            case 1 : {
                ((ResourcesCompat.FontCallback) this.target).onFontRetrievalFailed(this.value);
                return;
            }
            default : {
                ((IntConsumer) this.target).accept(this.value);
                return;
            }
        }
    }
}
