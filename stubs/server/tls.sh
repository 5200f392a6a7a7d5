#!/bin/sh
# tls.sh OUTDIR: self-signed key+cert for every host name the app calls, and a PKCS12 truststore
# (storepass "changeit") holding the cert for the app's JVM. Does nothing when OUTDIR/truststore.p12 exists.
set -eu
OUT=${1:?usage: tls.sh OUTDIR}
[ -f "$OUT/truststore.p12" ] && exit 0
HOSTS="api.example orders.example portal.example orders-portal.example retail-portal.example retailer-api.example
pharmacy-portal.example drugstore-portal.example medshop.example registration-service.example sync-server.example
orders-api.example"
SAN=""
for h in $HOSTS; do SAN="${SAN}DNS:$h,"; done
SAN="${SAN}IP:127.0.0.1"
mkdir -p "$OUT"
openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -subj "/CN=api.example" \
  -addext "subjectAltName=$SAN" -addext "basicConstraints=critical,CA:TRUE" \
  -keyout "$OUT/server.key" -out "$OUT/server.pem" 2>/dev/null
rm -f "$OUT/truststore.p12.tmp"
keytool -importcert -noprompt -alias pharmapps-stub -file "$OUT/server.pem" -keystore "$OUT/truststore.p12.tmp" \
  -storetype PKCS12 -storepass changeit >/dev/null
mv "$OUT/truststore.p12.tmp" "$OUT/truststore.p12"
echo "tls.sh: wrote $OUT/server.key, server.pem, truststore.p12"
