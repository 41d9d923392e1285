#!/usr/bin/env bash
# The Android steps that Maven has no plugin for, run in generate-sources:
# unpack the AARs onto the class paths, make R with aapt, copy the sources that are in the build
# (all of src/main/java but the files named in build/excluded-sources.txt) and write the
# configuration that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
T=$top/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/gen-r" "$T/src-build"
mkdir -p "$T/aar" "$T/gen-r" "$T/src-build" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
pkgs="com.bravonex.baselib:com.bravonex.cloudlib"
for scope in main test; do
  dest=$T/classes
  [ "$scope" = test ] && dest=$T/test-classes
  for a in "$T"/aars-"$scope"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar)
    [ "$scope" = test ] && [ -e "$T/aars-main/$n.aar" ] && continue
    d=$T/aar/$n
    mkdir -p "$d"
    unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null; done
    [ "$scope" = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 reads aapt2-era resources only after these rewrites.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      res_args+=(-S "$d/res")
    fi
    if { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; } || [ -s "$d/R.txt" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      [ -n "$p" ] && pkgs="$pkgs:$p"
    fi
  done
done

asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" -J "$T/gen-r" --custom-package com.bravonex.app --extra-packages "$pkgs" \
  -F "$T/resources.ap_"

excluded=build/excluded-sources.txt
tar -C src/main/java -cf - --exclude-from="$excluded" . | tar -C "$T/src-build" -xf -

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.bravonex.app
EOF
