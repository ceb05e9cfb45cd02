#!/bin/bash
# Prepares the Android build for Maven: stages the sources less the exclusion list,
# unpacks the AARs' classes, and runs aapt to make R and the resource APK for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/staged-java" "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/staged-java" "$T/aar-res" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# 1. the sources less the files named in build/excluded.txt
( cd src/main/java
  find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort > "../../../$T/all-sources.txt" )
{ grep -v '^\s*#' build/excluded.txt || true; } | sed '/^\s*$/d' | sort > "$T/excluded-sorted.txt"
comm -23 "$T/all-sources.txt" "$T/excluded-sorted.txt" > "$T/staged-sources.txt"
( cd src/main/java; while IFS= read -r f; do cp --parents -- "$f" "../../../$T/staged-java/"; done < "../../../$T/staged-sources.txt" )

# 2. each AAR: classes.jar into target/classes, res and package for aapt
RES_ARGS=()
PKGS="net.zalsarix.tv"
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar-res/$name"
  mkdir -p "$d"
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || true
  if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && unzip -qo "../../$d/classes.jar" && rm -rf META-INF); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  fi
done

# the test-only AARs (Robolectric's androidx.test) go on the test classpath only
for aar in "$T"/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$T/test-lib.jar" && (cd "$T/test-classes" && unzip -qo ../test-lib.jar && rm -rf META-INF)
done

# 3. aapt: R for the app, the older app's package and every library; the resource APK
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# 4. how Robolectric's binary resource mode finds the resources
A=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$A/$T/resources.ap_
android_merged_manifest=$A/src/main/AndroidManifest.xml
android_custom_package=elnevo.interred.de.apppublishing
PROPS
