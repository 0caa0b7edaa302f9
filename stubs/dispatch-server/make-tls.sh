#!/usr/bin/env bash
# Stand-in for the dispatch server's TLS and DNS (not the real server's): makes, in <outdir>,
#   server.p12     key pair for CN=dispatch.example, SAN dispatch.example + *.dispatch.example
#   truststore.p12 that certificate, for -Djavax.net.ssl.trustStore
#   hosts          for -Djdk.net.hosts.file: dispatch.example and demo.dispatch.example -> 127.0.0.1
# Passwords: changeit. Existing stores are kept (idempotent).
# usage: make-tls.sh <outdir>
set -euo pipefail
out=${1:?usage: make-tls.sh <outdir>}
pw=changeit
mkdir -p "$out"

if [ ! -f "$out/server.p12" ]; then
  keytool -genkeypair -alias dispatch -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=dispatch.example" -ext "SAN=dns:dispatch.example,dns:*.dispatch.example" \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass "$pw" -keypass "$pw"
  rm -f "$out/truststore.p12"
fi

if [ ! -f "$out/truststore.p12" ]; then
  keytool -exportcert -rfc -alias dispatch -keystore "$out/server.p12" -storepass "$pw" -file "$out/server.crt"
  keytool -importcert -noprompt -alias dispatch -file "$out/server.crt" \
    -storetype PKCS12 -keystore "$out/truststore.p12" -storepass "$pw"
fi

# With jdk.net.hosts.file set the JVM resolves names from this file only, so localhost is listed too.
printf '127.0.0.1 localhost dispatch.example demo.dispatch.example\n' > "$out/hosts"
