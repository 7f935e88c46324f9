#!/usr/bin/env bash
# Starts the stand-in backend (stubs/Backend.java) on a free local port and runs MainActivity
# under Robolectric against it, driven by commands on standard input (see README.md).
# Usage: ./start.sh            (type commands)     ./start.sh < script.txt   (run a script)
set -euo pipefail
cd "$(dirname "$0")"
JVM=${TEST_JVM:-/usr/lib/jvm/temurin-25-jdk-amd64/bin/java}
[ -f target/test-classes/com/zentevik/app/DeviceHost.class ] || mvn -B -q test-compile < /dev/null >&2
[ -f target/classpath.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt < /dev/null >&2
rm -f target/backend.log
java stubs/Backend.java 0 > target/backend.log 2>&1 &
BACKEND=$!
trap 'kill $BACKEND' EXIT
until [ -s target/backend.log ]; do sleep 0.2; done
sleep 0.3
cat target/backend.log >&2
URL=$(head -1 target/backend.log | sed 's/.* on //')
"$JVM" -Drobolectric.usePreinstrumentedJars=false -Dzentevik.api="$URL" -Dzentevik.feed="$URL" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore com.zentevik.app.DeviceHost 2> target/host.log | sed -nuE 's/^\.?((screen|started|!|\?).*)/\1/p'
