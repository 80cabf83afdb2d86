// Stand-in for the substrate SDK's Reconnector (not on Maven Central): runs the reconnect attempts it is
// handed.
package io.cydeto.substrate_sdk_android.wsrpc.recovery;

public class Reconnector {
    /** Runs one reconnect attempt of the reconnector. */
    public static void a(Reconnector reconnector, Runnable attempt) {
        attempt.run();
    }
}
