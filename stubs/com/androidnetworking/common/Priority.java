package com.androidnetworking.common;

/**
 * Stand-in for Fast Android Networking's request priority; see AndroidNetworking. OkHttp runs
 * every request at once, so the priority orders nothing.
 */
public enum Priority {
    MEDIUM,
    HIGH
}
