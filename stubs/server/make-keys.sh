#!/bin/bash
# Makes the TLS key of the shop's web server stand-in (server.jks) and the truststore that the
# app's JVM uses to trust it (trust.jks). Usage: make-keys.sh <dir> <password>
set -e
dir=$1; pass=$2
[ -f "$dir/server.jks" ] && [ -f "$dir/trust.jks" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.jks" "$dir/trust.jks" "$dir/server.cer"
keytool -genkeypair -noprompt -storetype JKS -keystore "$dir/server.jks" -storepass "$pass" -keypass "$pass" \
	-alias server -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=www.shop-portal.example" \
	-ext "SAN=dns:www.shop-portal.example,dns:www.dealsportal.example,dns:www.shopnest.example,dns:www.shop.example,dns:www.store.example,ip:127.0.0.1"
keytool -exportcert -keystore "$dir/server.jks" -storepass "$pass" -alias server -file "$dir/server.cer"
keytool -importcert -noprompt -storetype JKS -keystore "$dir/trust.jks" -storepass "$pass" -alias server -file "$dir/server.cer"
rm -f "$dir/server.cer"
