#!/bin/bash
# Starts the app under Robolectric with the stub backend; commands are read from standard input.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr --add-opens java.base/java.io=ALL-UNNAMED \
  -cp target/test-classes:target/classes:$(cat target/cp.txt) com.priletec.redvoice.host.AppHost
