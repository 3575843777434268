#!/usr/bin/env bash
# Build step run by Maven (generate-test-resources): a new key and certificate for the stand-in
# API server, https://geocollect.example:1337, in the keystore that the tests' JVM also trusts.
set -euo pipefail
keystore="$1"
rm -f "$keystore"
keytool -genkeypair -keystore "$keystore" -storetype PKCS12 -storepass standin -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=geocollect.example -ext SAN=dns:geocollect.example
