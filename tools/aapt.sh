#!/bin/bash
# Called by exec-maven-plugin (phase generate-sources), after dependency:copy-dependencies
# has copied every resolved .aar into <build dir>/aar.
# usage: aapt.sh <build dir> <AndroidManifest.xml> <app res dir> <framework-res.apk> <R packages, colon-separated>
set -euo pipefail
shopt -s nullglob
T=$1 MANIFEST=$2 RES=$3 FRAMEWORK=$4 OWN=$5
AARS=$T/aars
# 1. unpack each .aar into its own folder
rm -rf "$AARS"; mkdir -p "$AARS"
for f in "$T"/aar/*.aar; do
  d="$AARS/$(basename "$f" .aar)"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
done
# 2. make the AARs' values XML palatable to aapt v1
sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' \
  "$AARS"/*/res/values*/*.xml
# 3. R.java for the app package, this project's R packages and every AAR package, and the resource APK
PKGS=$( (sed -n 's/.*package="\([^"]*\)".*/\1/p' "$AARS"/*/AndroidManifest.xml; tr : '\n' <<<"$OWN") | sort -u | paste -sd: -)
S=(-S "$RES")
for d in "$AARS"/*/res; do S+=(-S "$d"); done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${S[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$PKGS" \
  -F "$T/resources.ap_"
# 4. the AARs' classes go into target/classes, which kotlinc, javac and surefire all see
mkdir -p "$T/classes"
for j in "$AARS"/*/classes.jar "$AARS"/*/libs/*.jar; do (cd "$T/classes" && jar xf "$j"); done
