/*
 * Static one-call helpers for precomputed-text params, static-layout line spacing and job
 * requirements, each forwarding to a single platform builder call with no shared state.
 */
package app.compat.job;

import android.app.job.JobInfo;
import android.net.NetworkRequest;
import android.text.PrecomputedText;
import android.text.StaticLayout;
import android.text.TextPaint;

public abstract class JobTextBuilders {

    public static PrecomputedText.Params.Builder newPrecomputedTextParamsBuilder(final TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void applyLineSpacingFromFallbacks(final StaticLayout.Builder builder, final boolean enabled) {
        builder.setUseLineSpacingFromFallbacks(enabled);
    }

    /**
     * The flag is always set to true; no helper here clears it again.
     */
    public static void makeImportantWhileForeground(final JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void applyRequiredNetwork(final JobInfo.Builder builder, final NetworkRequest request) {
        builder.setRequiredNetwork(request);
    }

    /**
     * The result of build() is not returned to the caller.
     */
    public static void buildPrecomputedTextParams(final PrecomputedText.Params.Builder builder) { builder.build(); }

}
