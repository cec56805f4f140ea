#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by exec-maven-plugin in generate-sources:
# unpack the AARs (classes onto the class path, res to aapt), compile the resources with Debian's
# aapt into R.java and target/resources.ap_, point Robolectric at that APK, and build the native
# classifier stand-in (stubs/EmoPLAY_algorithm.c) beside OpenCV's library.
# Usage: build/android.sh <target dir> <opencv jar>
set -euo pipefail
target=$1 opencv_jar=$2
top=$(cd "$(dirname "$0")/.." && pwd)

res_args=() packages=()
mkdir -p "$target/classes"
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
  done
  if [ -n "$(find "$dir/res" -type f 2>/dev/null)" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${res_args[@]}" -A "$top/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"

case $(uname -m) in
  x86_64) arch=x86_64 ;;
  aarch64) arch=ARMv8 ;;
  *) echo "no OpenCV library for $(uname -m)" >&2; exit 1 ;;
esac
mkdir -p "$target/native"
(cd "$target/native" && unzip -q -o -j "$opencv_jar" "nu/pattern/opencv/linux/$arch/libopencv_java490.so")
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libEmoPLAY_algorithm.so" "$top/stubs/EmoPLAY_algorithm.c" \
  -L"$target/native" -Wl,--no-as-needed -lopencv_java490 -Wl,-rpath,'$ORIGIN'
