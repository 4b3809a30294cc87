#!/bin/sh
# Makes the stand-in server's TLS key and the trust store the tests use: one certificate naming every https host.
set -e
KS="$1"
# made again whenever stubs/hosts changed, so the certificate names every host
[ "$KS" -nt stubs/hosts ] && exit 0
rm -f "$KS"
SAN=$(grep -v '^#' stubs/hosts | awk 'NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' | sed 's/,$//')
keytool -genkeypair -keystore "$KS" -storepass changeit -keypass changeit -alias stub -keyalg RSA -keysize 2048 \
  -validity 3650 -dname "CN=stub-server" -ext "san=$SAN" >/dev/null 2>&1
