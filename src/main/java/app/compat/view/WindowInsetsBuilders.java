/*
 * Static helpers that forward to platform window-insets builders, text-run cursor lookup, canvas
 * color fills and coordinator-layout attribute saving, with no shared state. A caller starts from
 * an empty builder or from one initialised with an existing WindowInsets object's values. It then
 * applies each inset type through the apply… setters, which change the builder in place, and
 * builds it itself.
 */
package app.compat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class WindowInsetsBuilders {

    public static WindowInsets.Builder newInsetsBuilder() { return new WindowInsets.Builder(); }

    public static WindowInsets.Builder newInsetsBuilderFrom(final WindowInsets source) { return new WindowInsets.Builder(source); }

    public static void applySystemWindowInsets(final WindowInsets.Builder builder, final Insets insets) { builder.setSystemWindowInsets(insets); }

    public static void applySystemGestureInsets(final WindowInsets.Builder builder, final Insets insets) { builder.setSystemGestureInsets(insets); }

    public static void applyMandatoryGestureInsets(final WindowInsets.Builder builder, final Insets insets) { builder.setMandatorySystemGestureInsets(insets); }

    public static void applyTappableElementInsets(final WindowInsets.Builder builder, final Insets insets) { builder.setTappableElementInsets(insets); }

    public static void applyStableInsets(final WindowInsets.Builder builder, final Insets insets) { builder.setStableInsets(insets); }

    /**
     * The context always runs from 0 to contextEnd and is treated as left-to-right. CURSOR_AFTER
     * yields the next valid cursor position after offset, so a surrogate pair at indices 2–3 turns
     * offset 2 into 4.
     */
    public static int nextTextRunCursor(final TextPaint paint, final CharSequence text, final int contextEnd, final int offset) {
        return paint.getTextRunCursor(text, 0, contextEnd, false, offset, Paint.CURSOR_AFTER);
    }

    /**
     * Same fixed context and direction, but CURSOR_BEFORE yields the previous valid position, so
     * offset 4 in that text gives 2.
     */
    public static int previousTextRunCursor(final TextPaint paint, final CharSequence text, final int contextEnd, final int offset) {
        return paint.getTextRunCursor(text, 0, contextEnd, false, offset, Paint.CURSOR_BEFORE);
    }

    /**
     * The color int 0 has alpha 0, so what changes on the canvas depends only on how the blend
     * mode treats a transparent source.
     */
    public static void fillCanvasColor(final Canvas canvas, final BlendMode blendmode) { canvas.drawColor(0, blendmode); }

    public static void saveStyleableAttributes(
            final CoordinatorLayout layout,
            final Context context,
            final int[] attrs,
            final AttributeSet attributeSet,
            final TypedArray styles) {
        // The TypedArray must be the one obtained for attrs. The default-style attribute and
        // resource are fixed to the literal and 0 here, so callers cannot vary them.
        layout.saveAttributeDataForStyleable(context, attrs, attributeSet, styles, 2130903376, 0);
    }
}
