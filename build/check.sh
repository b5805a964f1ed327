#!/usr/bin/env bash
# Developer check while the tree does not compile as a whole: links the resources into a private
# build folder and compiles the given source files (and what they reach) with javac.
#   bash build/check.sh OUTDIR FILE...
set -uo pipefail
out=$(realpath -m "$1"); shift
cd "$(dirname "$0")/.."
mvn -B -q -Dbuild.dir="$out" generate-sources dependency:build-classpath -Dmdep.outputFile="$out/cp.txt" >"$out.log" 2>&1 \
  || { tail -40 "$out.log"; exit 1; }
mkdir -p "$out/check"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$out/check" -cp "$out/classes:$(cat "$out/cp.txt")" \
  -sourcepath "src/main/java:stubs:$out/generated-sources/r" "$@"
