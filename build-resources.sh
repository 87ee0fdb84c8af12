#!/usr/bin/env bash
# Unpacks the AndroidX/Material AARs onto the class path and runs Debian's aapt:
# R for the app and its libraries, and target/resources.ap_ for Robolectric.
set -euo pipefail
T=${1:-target}
rm -rf "$T/aar" && mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=() pkgs=()
for f in "$T"/aar-files/all/*.aar; do
  n=$(basename "$f" .aar) d="$T/aar/$n"
  unzip -qo "$f" -d "$d"
  if [ -f "$T/aar-files/main/$n.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
  [ -d "$d/res" ] && [ -f "$T/aar-files/main/$n.aar" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -f "$T/aar-files/main/$n.aar" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"
