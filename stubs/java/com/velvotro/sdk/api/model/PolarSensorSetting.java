// Stand-in for the heart-rate sensor SDK (not on Maven Central): the settings a stream offers or is
// started with.
package com.velvotro.sdk.api.model;

import java.util.Map;
import java.util.Set;

public final class PolarSensorSetting {
    public enum SettingType { SAMPLE_RATE }

    /** The values of each setting. */
    public final Map<SettingType, Set<Integer>> a;

    public PolarSensorSetting(Map<SettingType, Set<Integer>> a) {
        this.a = a;
    }

    @Override
    public String toString() {
        return a.toString();
    }
}
