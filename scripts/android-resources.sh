#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the Android libraries (AARs) that Maven copied to
# $1/aars, puts their classes into $1/classes, and has Debian's aapt make R (for the app and
# each library package) and the resource table that Robolectric loads.
# Usage: android-resources.sh BUILD_DIR PROJECT_DIR
set -euo pipefail
build=$(cd "$1" && pwd)
project=$(cd "$2" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/classes" "$build/aar" "$build/generated-sources/r"
res_args=(-S "$project/src/main/res")
packages=()
for aar in "$build"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$build/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$build/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$project/src/main/AndroidManifest.xml" "${res_args[@]}" \
  $( [ -d "$project/src/main/assets" ] && echo -A "$project/src/main/assets" ) \
  -I "$framework" -J "$build/generated-sources/r" -F "$build/resources.ap_" "${extra[@]}"
config="$build/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$build/resources.ap_
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_custom_package=com.quataren.poker
EOF
