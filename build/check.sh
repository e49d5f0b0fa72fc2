#!/bin/bash
# Helper for parallel work: builds a copy of the tree in /tmp/check-NAME.
#   check.sh NAME              compile, print the compiler's errors
#   check.sh NAME test CLASS   run the tests CLASS (a surefire -Dtest pattern), print failures
N=${1:-x}; D=/tmp/check-$N
mkdir -p "$D"
rsync -a --delete --exclude target --exclude .git /work/main/ "$D/"
cd "$D" || exit 1
if [ "$2" = test ]; then
  rm -rf target/surefire-reports
  mvn -o -q -B test -Dtest="$3" -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E '^\[ERROR\]|Tests run|FAIL' | head -60
  grep -h "Tests run" target/surefire-reports/*.txt 2>/dev/null
  for f in target/surefire-reports/*.txt; do [ -f "$f" ] && grep -A25 -E '<<< (FAIL|ERR)' "$f" | grep -v '^\s*at org\.\|^\s*at java\.\|^\s*at sun\.\|^\s*at jdk\.' | head -80; done
  echo "reports and test output: $D/target/surefire-reports/"
else
  mvn -o -q -B compile 2>&1 | grep -E '^(e: |\[ERROR\] /|ERROR|aapt|.*error:)' | sed "s#$D/target/src-main/#src/main/java/#; s#$D/##" | head -400
fi
