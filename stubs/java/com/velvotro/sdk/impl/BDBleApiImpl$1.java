// Stand-in for the heart-rate sensor SDK (not on Maven Central): the log listener that BleLogger hands
// every log line; it writes them to the Android log.
package com.velvotro.sdk.impl;

import android.util.Log;

public final class BDBleApiImpl$1 {
    public void message(String tag, String msg) {
        Log.d(tag, msg);
    }
}
