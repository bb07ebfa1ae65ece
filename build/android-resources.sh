#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes among the compiled classes (the
# androidx.test ones among the test classes), makes R and the resource package with aapt,
# and builds the JNI stand-in of the native library "keys".
# Arguments: framework-res.apk, java.home, the build directory
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK="$1"; JAVA_HOME_DIR="$2"
T="$3"
rm -rf $T/aar $T/generated-sources/r $T/aar-test-classes
mkdir -p $T/aar $T/classes $T/aar-test-classes $T/generated-sources/r $T/native
RES_ARGS=(); PACKAGES=()
for scope in main test; do
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$T/aar/$name
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      if [ $scope = main ]; then unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
      else unzip -qo "$dir/classes.jar" -d $T/aar-test-classes -x 'META-INF/*'; fi
    fi
    if [ $scope = main ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      PACKAGES+=("$pkg")
    fi
  done
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$EXTRA" \
  -F $T/resources.ap_
gcc -shared -fPIC -O2 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" \
  stubs/keys/keys.c -o $T/native/libkeys.so
# Robolectric reads the resource package and manifest from this file among the test classes
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=in.gov.telvolix.enterationcard
PROPS
