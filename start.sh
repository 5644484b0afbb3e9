#!/usr/bin/env bash
# README's start command: builds, then runs the app in Robolectric (start/java/start/AppHost.java)
# with the stand-in server on 127.0.0.1:18080 serving the folder given as $1 (default target/server-data).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -Dstandin.data="${1:-target/server-data}" \
  -cp "target/test-classes:target/classes:target/aar-test-classes:$(cat target/test-classpath.txt)" start.AppHost
