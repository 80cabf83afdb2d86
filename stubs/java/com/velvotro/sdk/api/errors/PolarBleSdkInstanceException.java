// Stand-in for the heart-rate sensor SDK (not on Maven Central): a second API instance was asked for
// with other features.
package com.velvotro.sdk.api.errors;

public class PolarBleSdkInstanceException extends Exception {
    public PolarBleSdkInstanceException(String message) {
        super(message);
    }
}
