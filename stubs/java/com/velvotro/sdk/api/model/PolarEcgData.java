// Stand-in for the heart-rate sensor SDK (not on Maven Central): one batch of the ECG stream.
package com.velvotro.sdk.api.model;

import java.util.ArrayList;

public final class PolarEcgData {
    public static final class PolarEcgDataSample {
        /** Time of the sample, ns since 2000-01-01 00:00 UTC. */
        public final long a;
        /** Voltage in microvolts. */
        public final int b;

        public PolarEcgDataSample(long a, int b) {
            this.a = a;
            this.b = b;
        }

        public int getVoltage() {
            return b;
        }
    }

    public final ArrayList<PolarEcgDataSample> a;

    public PolarEcgData(ArrayList<PolarEcgDataSample> a) {
        this.a = a;
    }
}
