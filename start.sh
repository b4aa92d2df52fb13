#!/usr/bin/env bash
# Builds the MIDlet suite, starts the stand-ins from stubs/ (the GPS device and the web server)
# and opens the suite in MicroEmulator's window (under xvfb-run where there is no display).
set -eu
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
CP=$(cat target/cp.txt)
PORT=${BLUECOVE_PORT:-8090}
NET="-Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/geo.p12 -Djavax.net.ssl.trustStorePassword=changeit"
mkdir -p target/phone

java $NET -Djavax.net.ssl.keyStore=stubs/geo.p12 -Djavax.net.ssl.keyStorePassword=changeit \
  -cp "target/test-classes:$CP" GeoServer stubs/accounts.txt target/uploads.txt &
java $NET -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true -Dbluecove.emu.rmiRegistryPort=$PORT \
  -cp "target/test-classes:$CP" GpsDevice "${1:-stubs/walk.nmea}" &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
sleep 3

EMULATOR=(java $NET -Dfile.encoding=UTF-8 -Duser.home="$PWD/target/phone"
  -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=$PORT
  -cp "$CP" org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem
  --appclasspath target/maply.jar Maply.MaplyMidlet)
if [ -n "${DISPLAY:-}" ]; then "${EMULATOR[@]}"; else xvfb-run -a -s "-screen 0 1024x768x24" "${EMULATOR[@]}"; fi
