#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path, then runs Debian's aapt to write R.java and the resource apk.
set -euo pipefail
base=$1
t=$base/target
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-x" "$t/generated-sources/r"
res=(); pkgs=()
unpack() { # aar, classes dir
  local aar=$1 out=$2 d; d=$t/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  if [ "$out" = "$t/classes" ] && [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  return 0
}
for a in "$t"/aar/main/*.aar; do [ -f "$a" ] && unpack "$a" "$t/classes"; done
for a in "$t"/aar/test/*.aar; do [ -f "$a" ] && [ ! -f "$t/aar/main/$(basename "$a")" ] && unpack "$a" "$t/test-classes"; done
assets=$base/src/main/assets; [ -d "$assets" ] || { assets=$t/empty-assets; mkdir -p "$assets"; }
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$assets" -I /usr/share/android-framework-res/framework-res.apk "${extra[@]}" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
