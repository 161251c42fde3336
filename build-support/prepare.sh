#!/usr/bin/env bash
# Prepares the local Maven repository for the build (run once per machine; the README command
# runs it). Maven 3.8 can't use AndroidX's aar artifacts directly:
#  1. the aar-handler extension puts dependencies typed "aar" on the classpath (as jars);
#  2. POMs that name aar artifacts without a type make Maven ask for jars that don't exist.
# For each jar Maven can't find, the aar is downloaded and its classes.jar (with any libs/*.jar)
# is written beside it as the jar.
set -euo pipefail
cd "$(dirname "$0")/.."
MVN="mvn -B -q"
$MVN install -f build-support/aar-handler/pom.xml
repo=$(mvn -B -q -Dstyle.color=never help:evaluate -Dexpression=settings.localRepository -DforceStdout \
  | sed 's/\x1b\[[0-9;]*m//g')

work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
for round in 1 2 3 4 5; do
  if mvn -B dependency:resolve -DincludeScope=test -U >"$work/resolve.log" 2>&1 \
     && mvn -B dependency:resolve-plugins -q >>"$work/resolve.log" 2>&1; then
    echo "prepare: dependencies resolved (round $round)"
    exit 0
  fi
  missing=$(grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[A-Za-z0-9_.-]+' "$work/resolve.log" | grep -v '^ru\.torreza\.blackgroup:' | sort -u || true)
  if [ -z "$missing" ]; then
    tail -40 "$work/resolve.log"
    exit 1
  fi
  for gav in $missing; do
    IFS=: read -r g a _ v <<<"$gav"
    dir="$repo/${g//.//}/$a/$v"
    jar="$dir/$a-$v.jar"
    [ -f "$jar" ] && continue
    (cd "$work" && mvn -B -q dependency:get -Dartifact="$g:$a:$v:aar" -Dtransitive=false >/dev/null) || {
      echo "prepare: $g:$a:$v is neither a jar nor an aar"; exit 1; }
    rm -rf "$work/x" && mkdir -p "$work/x/classes"
    unzip -q -o "$dir/$a-$v.aar" 'classes.jar' 'libs/*.jar' -d "$work/x" 2>/dev/null || true
    for j in "$work/x/classes.jar" "$work/x"/libs/*.jar; do
      [ -f "$j" ] && (cd "$work/x/classes" && unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true)
    done
    (cd "$work/x/classes" && jar cf "$jar" .) 2>/dev/null || jar cfM "$jar" -C "$work/x/classes" .
    rm -f "$dir/$a-$v.jar.lastUpdated"
    echo "$a-$v.jar>central=" >>"$dir/_remote.repositories"
    echo "prepare: $g:$a:$v jar made from its aar"
  done
done
echo "prepare: dependencies still unresolved"; tail -40 "$work/resolve.log"; exit 1
