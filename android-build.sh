#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs onto the class path, links the resources
# with Debian's aapt and tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for scope in main test; do
  [ $scope = main ] && dest=$T/classes || dest=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    # unzip exits 11 when classes.jar holds nothing to extract.
    [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$dest" || [ $? = 11 ]; }
    [ $scope = main ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    [ -d "$d/res" ] && res+=(-S "$d/res")
  done
done
# aapt 1 rejects <id name="x"/> and knows no android:lStar (newer than its framework-res).
find "$T/aar/x" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' -e '/<attr name="android:lStar"\/>/d' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/clocktodo.ap_"
# The app's own R is src/main/java/com/jalvonex/clocktodo/R.java; public.xml gives it the same ids.
rm "$T/generated-sources/r/com/jalvonex/clocktodo/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/clocktodo.ap_
android_custom_package=com.jalvonex.clocktodo
P
