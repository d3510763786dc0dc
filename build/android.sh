#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied into target/aar-files:
#  1. unpacks each AAR into target/aar/<name>/ and puts every AAR's classes.jar and libs/*.jar on the class path (unzipped into
#     target/aar-classes and target/classes);
#  2. runs Debian's aapt over src/main/res and every AAR's res/, giving R.java for com.oblavex.app and each AAR
#     package (target/generated-sources/r) and the resources APK Robolectric reads (target/resources.ap_);
#  3. writes test_config.properties, which points Robolectric at that APK and the manifest, with this checkout's paths.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "android.sh: needs aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

mkdir -p "$t/aar"
for file in "$t"/aar-files/*.aar; do
  dir=$t/aar/$(basename "$file" .aar)
  [ -d "$dir" ] && [ "$dir" -nt "$file" ] || { rm -rf "$dir"; unzip -qo "$file" -d "$dir"; }
done

stamp=$t/aar-classes/.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$t/aar" -newer "$stamp" -name classes.jar -print -quit)" ]; then
  rm -rf "$t/aar-classes"; mkdir -p "$t/aar-classes"
  for jar in "$t"/aar/*/classes.jar "$t"/aar/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/aar-classes"
  done
  touch "$stamp"
fi
mkdir -p "$t/classes"
cp -r "$t/aar-classes/." "$t/classes/"

res=(-S src/main/res)
packages=()
for dir in "$t"/aar/*/; do
  manifest=$dir/AndroidManifest.xml
  [ -f "$manifest" ] || continue
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
  [ -n "$package" ] && packages+=("$package")
  # androidx.core's attrs clash with support-compat's: only its R class is generated
  [ "$package" = androidx.core ] && continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.oblavex.app | paste -sd: -)

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.oblavex.app
PROPS
