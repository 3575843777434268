package com.androidnetworking.error;

/**
 * Stand-in for Fast Android Networking's error: a failed connection, an error status with the
 * server's answer, or an answer that is not the JSON asked for.
 */
public class ANError extends Exception {
    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
