#!/usr/bin/env bash
# Compiles the WHOLE of src/main/java, with stubs/ and the generated R classes, against the build's class path,
# without failing, and prints the number of errors per folder and per file (the full log: target/whole-tree.log).
set -uo pipefail
cd "$(dirname "$0")/.."
mvn -q -B generate-sources || exit 1
out=target/whole-tree
rm -rf "$out"; mkdir -p "$out/classes"
find src/main/java stubs target/generated-sources/r -name '*.java' > "$out/files.txt"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -proc:none -Xmaxerrs 100000 -Xlint:-options \
  -cp "$(cat target/classpath.txt):target/aar-classes" -d "$out/classes" @"$out/files.txt" > target/whole-tree.log 2>&1
errors=$(grep -E '^[^ ].*\.java:[0-9]+: error:' target/whole-tree.log | sed -E 's/:[0-9]+: error:.*//')
echo "== errors per file"
printf '%s\n' "$errors" | grep . | sort | uniq -c | sort -rn
echo "== errors per folder"
printf '%s\n' "$errors" | grep . | xargs -r -n1 dirname | sort | uniq -c | sort -rn
echo "== total: $(printf '%s\n' "$errors" | grep -c .) errors"
