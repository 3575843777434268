package com.jacksonandroidnetworking;

/**
 * Stand-in for the Jackson parser factory of Fast Android Networking; see AndroidNetworking.
 */
public class JacksonParserFactory {
}
