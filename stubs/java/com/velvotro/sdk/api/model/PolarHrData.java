// Stand-in for the heart-rate sensor SDK (not on Maven Central): one batch of the heart-rate stream.
package com.velvotro.sdk.api.model;

import java.util.List;

public final class PolarHrData {
    public static final class PolarHrSample {
        /** Heart rate, beats per minute. */
        public final int a;
        /** RR intervals in ms. */
        public final short[] b;
        /** Whether RR intervals are given. */
        public final boolean c;

        public PolarHrSample(int a, short[] b, boolean c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }
    }

    public final List<PolarHrSample> a;

    public PolarHrData(List<PolarHrSample> a) {
        this.a = a;
    }
}
