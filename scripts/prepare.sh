#!/bin/bash
# Run by Maven at generate-sources, after the AARs were copied to target/aar:
# unpacks each AAR's classes (androidx.test ones onto the test class path), runs aapt for R and the
# resource package, and writes the config through which Robolectric finds them.
set -e -o pipefail
cd "$(dirname "$0")/.."
T=$PWD/target X=$PWD/target/aar-x
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$X"
res=() pkgs=() assets=()
for aar in "$T"/aar/*.aar; do
  n=$(basename "$aar" .aar) d=$X/$n
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    case $n in androidx.test.*) cls=$T/test-classes ;; *) cls=$T/classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$cls"; done
    touch "$d/.done"
  fi
  case $n in androidx.test.*) continue ;; esac
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
[ -d src/main/assets ] && assets=(-A src/main/assets "${assets[@]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F "$T/resources.ap_" 2>&1 | { grep -v "has no default translation" || true; }
# the app keeps its own copy of the Manifest class aapt writes for the C2D_MESSAGE permission
rm -f "$T/generated-sources/r/com/app/griddy/Manifest.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.app.griddy\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
