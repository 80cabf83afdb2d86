/*
 * Static one-call helpers around platform builders for content info, view translation, scroll
 * capture and expedited jobs. Each method passes its arguments unchanged to a single platform
 * constructor or setter, and the class holds no state. A caller gets a builder from one of the
 * new… methods, passes it to the matching setters in any order, and builds it itself.
 */
package app.compat.content;

import android.app.job.JobInfo;
import android.content.ClipData;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.ScrollCaptureCallback;
import android.view.ScrollCaptureTarget;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

public abstract class ContentTranslationBuilders {

    /**
     * The value is stored under the key "android:text", and getTranslationResponseValue reads the
     * response under the same key, so the two keys must change together.
     */
    public static void applyTranslationValue(
            final ViewTranslationRequest.Builder builder,
            final TranslationRequestValue value) { builder.setValue("android:text", value); }

    public static TranslationResponseValue getTranslationResponseValue(final ViewTranslationResponse response) {
        return response.getValue("android:text");
    }

    /**
     * The builder starts with only the clip and its source; setContentFlags, setContentLinkUri and
     * setContentExtras then change it in place and return nothing.
     */
    public static ContentInfo.Builder newContentInfoBuilder(final ClipData clipData, final int source) {
        return new ContentInfo.Builder(clipData, source);
    }

    public static void setContentFlags(final ContentInfo.Builder builder, final int flags) {
        builder.setFlags(flags);
    }

    public static void setContentLinkUri(final ContentInfo.Builder builder, final Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    public static void setContentExtras(final ContentInfo.Builder builder, final Bundle extras) {
        builder.setExtras(extras);
    }

    public static ViewTranslationRequest.Builder newViewTranslationRequestBuilder(final AutofillId id, final long sourceSpecId) {
        return new ViewTranslationRequest.Builder(id, sourceSpecId);
    }

    /**
     * This only constructs the target, with the callback stored inside it; nothing here registers
     * it with the view.
     */
    public static ScrollCaptureTarget newScrollCaptureTarget(
            final View view,
            final Rect scrollBounds,
            final Point positionInWindow,
            final ScrollCaptureCallback callback) {
        return new ScrollCaptureTarget(view, scrollBounds, positionInWindow, callback);
    }

    /**
     * The body is empty, so a call changes no state.
     */
    public static void noOp() {}

    /* JobScheduler */

    public static void applyExpedited(final JobInfo.Builder builder) { builder.setExpedited(true); }
}
