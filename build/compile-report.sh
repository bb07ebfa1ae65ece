#!/bin/bash
# Compiles every Java source file of the tree (the build's excludes ignored) and prints the
# number of errors per file. Argument: the compile class path. Full log: target/compile-report.log
cd "$(dirname "$0")/.."
OUT=target/compile-report; rm -rf $OUT; mkdir -p $OUT
find src/main/java stubs/android target/generated-sources/r -name '*.java' 2>/dev/null | sort > $OUT/files
javac -nowarn -encoding UTF-8 -source 8 -target 8 -proc:none -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW \
  -cp "target/classes:$1" -d $OUT/classes @$OUT/files > target/compile-report.log 2>&1
grep -oE '^[^ :]+\.java:[0-9]+: error' target/compile-report.log | cut -d: -f1 | sort | uniq -c > $OUT/counts
total=0; bad=0
while read -r f; do
  n=$(awk -v f="$f" '$2==f {print $1}' $OUT/counts); n=${n:-0}
  printf '%6d  %s\n' "$n" "$f"; total=$((total+n)); [ "$n" -gt 0 ] && bad=$((bad+1))
done < $OUT/files
echo "files: $(wc -l < $OUT/files), with errors: $bad, errors: $total"
