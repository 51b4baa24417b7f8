#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the support library AARs, puts their
# classes on the class path, compiles all resources with aapt into R classes and a resource apk,
# and writes the config that points Robolectric at the manifest and that apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/aapt" "$T/test-config/com/android/tools"
res_dirs=()
for scope in compile test; do
  for aar in "$T"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      dest="$T/classes"; [ $scope = test ] && dest="$T/test-aar-classes"
      # support-v4's classes.jar holds only META-INF: unzip then exits 11.
      unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$dest" || [ $? -eq 11 ]
    fi
    if [ $scope = compile ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_dirs+=(-S "$dir/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  -J "$T/generated-sources/aapt" -F "$T/app-resources.ap_" \
  --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:android.support.v7.appcompat:android.support.v7.recyclerview:com.valrera.android.sdk
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app-resources.ap_
android_custom_package=com.almenix.android.xiaoyuan.shell
PROPS
