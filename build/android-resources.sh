#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts (called from pom.xml): unpacks every AAR,
# puts its classes on the class path, and has Debian's aapt write R for the app and for each
# AAR's package, plus the resource apk that Robolectric reads.
set -euo pipefail
target=$1 framework=$2
base=$(cd "$target/.." && pwd)
mkdir -p "$target/tmp" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # unpack AAR $1, unzip its jars into class folder $2
  local dir=${1%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
  done
  return 0
}

res=() packages=()
for aar in "$target"/aar/*.aar; do
  unpack "$aar" "$target/classes"
  dir=${aar%.aar}
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/aar-test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$target/test-classes"
done

apk="$target/resources.ap_"
if [ -f "$apk" ] && [ -f "$target/generated-sources/r/aap/n1mobile/cn/R.java" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer "$apk" | head -n 1)" ]; then
  exit 0
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" -I "$framework" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$apk"
