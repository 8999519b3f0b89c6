#!/usr/bin/env bash
# Build step (run by Maven in the initialize phase): unpacks the AARs that Maven copied to
# target/aars, puts their classes into target/classes (so compile, tests and surefire see them),
# and makes R with Debian's aapt for the app and for every library package that has resources.
set -euo pipefail
target=$1 aapt=${2:-aapt} framework=${3:-/usr/share/android-framework-res/framework-res.apk}
root=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar-unpacked gen=$target/generated-sources/r classes=$target/classes
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$classes/com/android/tools" "$target/tmp"
res=() packages=()
for aar in "$target"/aars/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# aapt 1 rejects a format on attrs that redeclare android: ones (constraintlayout 2.0.x).
find "$unpacked" -path '*/res/values/values.xml' -exec perl -pi -e \
  's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/(<attr name="android:[^"]*") format="[^"]*"/$1/g' {} +
"$aapt" package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# Robolectric's binary resource mode reads the compiled resources from here.
printf 'android_resource_apk=%s\nandroid_custom_package=com.rendatra.apksinstaller\n' "$target/resources.ap_" \
  > "$classes/com/android/tools/test_config.properties"
