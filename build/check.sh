#!/bin/bash
# Helper: compile a copy of the tree in /tmp/check-NAME and print the compiler's errors.
N=${1:-x}; D=/tmp/check-$N
mkdir -p "$D"
rsync -a --delete --exclude target --exclude .git /work/main/ "$D/"
cd "$D" && mvn -o -q -B compile 2>&1 | grep -E '^(e: |\[ERROR\] /|ERROR|aapt|.*error:)' | sed "s#$D/target/src-main/#src/main/java/#; s#$D/##" | head -${2:-400}
