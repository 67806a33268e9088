#!/usr/bin/env bash
# Build step (run by Maven, see BUILD-NOTES): unpacks the aars that maven-dependency-plugin copied,
# puts their classes into target/classes as an APK would carry them, and runs aapt to make R for the
# app and each library, the resource apk and the file through which Robolectric finds that apk.
set -euo pipefail
target=$1
framework=$2
res=() packages=()
mkdir -p "$target/classes" "$target/test-libs" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  case "$aar" in
    */test-aars/*) cp "$dir/classes.jar" "$target/test-libs/$(basename "$aar" | sed 's/-[0-9.]*\.aar$//').jar"; continue ;;
  esac
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -F "$target/resources.ap_"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
