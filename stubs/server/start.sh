#!/bin/bash
# Stand-in replacement for the app's backend and the outside web services it calls: compiles the server,
# makes its certificate, trust store and hosts file, starts it in the background on
# ${GRIDDY_SERVER_IP:-127.0.0.1}:443 and returns once it listens. The server exits by itself when the
# watched process ($1, default: the caller of this script) exits.
# Usage: bash stubs/server/start.sh [watch-pid]
set -euo pipefail
WATCH=${1:-$PPID}
IP=${GRIDDY_SERVER_IP:-127.0.0.1}
cd "$(dirname "$0")/../.."
OUT=target/server
HOSTS="app.powerco.example app.energy-provider.example app.energy-service.example app.energyservice.example
  app.energy-portal.example static.powerco.example maps.googleapis.com app.referralsaasquatch.com api.darksky.net
  api.stripe.com m.stripe.com q.stripe.com api.iterable.com www.voltmart.example www.terms.example
  www.voltora.example"
mkdir -p "$OUT/classes"

GSON=~/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar
[ -f "$GSON" ] || (cd /tmp && mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.8.5)
javac -nowarn -encoding UTF-8 -cp "$GSON" -d "$OUT/classes" stubs/server/src/*.java

# Hosts file for -Djdk.net.hosts.file: every name the app and the stand-ins call goes to the server.
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "$IP $h"; done; } > "$OUT/hosts"

# Self-signed certificate naming every host (kept while the host list and IP are unchanged), and the trust store.
STAMP="$IP $(echo $HOSTS)"
if [ ! -f "$OUT/keystore" ] || [ ! -f "$OUT/truststore.jks" ] || [ "$(cat "$OUT/keystore.stamp" 2>/dev/null)" != "$STAMP" ]; then
  rm -f "$OUT/keystore" "$OUT/truststore.jks" "$OUT/server.crt"
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)"ip:$IP"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=app.powerco.example" \
    -ext "SAN=$SAN" -keystore "$OUT/keystore" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -rfc -alias server -keystore "$OUT/keystore" -storepass changeit -file "$OUT/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file "$OUT/server.crt" -keystore "$OUT/truststore.jks" -storetype JKS \
    -storepass changeit >/dev/null 2>&1
  echo "$STAMP" > "$OUT/keystore.stamp"
fi

rm -f "$OUT/ready"
java -cp "$OUT/classes:$GSON" Server "$IP" "$WATCH" "$OUT" stubs/server/seed.json < /dev/null >> "$OUT/server.log" 2>&1 &
PID=$!
disown $PID 2>/dev/null || true
for _ in $(seq 1 300); do
  [ -f "$OUT/ready" ] && { echo "server listening on $IP:443 (pid $PID, log $OUT/server.log)"; exit 0; }
  kill -0 $PID 2>/dev/null || { echo "server failed to start; see $OUT/server.log" >&2; tail -5 "$OUT/server.log" >&2; exit 1; }
  sleep 0.1
done
echo "server did not start listening within 30 s; see $OUT/server.log" >&2
exit 1
