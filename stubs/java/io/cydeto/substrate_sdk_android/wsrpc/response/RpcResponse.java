// Stand-in for the substrate SDK's RpcResponse (not on Maven Central): the answer to one JSON-RPC call;
// error is null on success.
package io.cydeto.substrate_sdk_android.wsrpc.response;

public class RpcResponse {
    private final int id;
    private final Object result;
    private final String error;

    public RpcResponse(int id, Object result, String error) {
        this.id = id;
        this.result = result;
        this.error = error;
    }

    public int getId() {
        return id;
    }

    public Object getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "RpcResponse(id=" + id + ", result=" + result + ", error=" + error + ")";
    }
}
