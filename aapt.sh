#!/bin/bash
# Run by exec-maven-plugin (phase generate-sources) right after maven-dependency-plugin has
# copied every AAR dependency to target/aar/<scope>/ (compile/, test/). It does what the
# Android Gradle plugin would do for a unit test build:
#  1. unzips each AAR; its classes.jar (and libs/*.jar) is unzipped into target/classes, or
#     into target/test-classes for test-scoped AARs (androidx.test:monitor, ...);
#  2. compiles the app's res/ + every library's res/ and assets/ with Debian's aapt (v1) into
#     target/resources.ap_ (read by Robolectric), and writes R.java for the app package and for
#     every library package (--extra-packages) into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r
S=() A=() P=()
[ -d src/main/assets ] && A+=(-A src/main/assets)
for aar in $T/aar/*/*.aar; do
  d=$T/aar/x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  case $aar in $T/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
  done
  if [ $out = $T/classes ]; then
    if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
    if [ -d "$d/assets" ]; then A+=(-A "$d/assets"); fi
    if [ -s "$d/R.txt" ]; then P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_
