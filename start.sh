#!/usr/bin/env bash
# The start: builds, starts the stand-ins from stubs/ and runs the app under Robolectric, which then
# reads one command a line from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >&2 < /dev/null
CP="target/test-classes:target/classes:$(cat target/cp.txt):target/aar/monitor-1.8.0/classes.jar"
OPTS="-Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stubs/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit"
java $OPTS ${STUB_OPTS:-} -cp "$CP" stubs.StubMain < /dev/null > target/stubs/stubs.log 2>&1 &
stubs=$!
trap 'kill $stubs' EXIT
sleep 3
java $OPTS -Drobolectric.usePreinstrumentedJars=false -cp "$CP" org.junit.runner.JUnitCore com.evvevik.bcm.stocktrading.AppConsole
