// Stand-in for the substrate SDK's SocketService (not on Maven Central). No chain node exists here (the
// Peaq stand-in keeps its state in memory), so there is no socket to reconnect.
package io.cydeto.substrate_sdk_android.wsrpc;

public class SocketService {
    /** Runs a scheduled reconnect of the service: nothing to do without a socket. */
    public static void a(SocketService service) {
    }
}
