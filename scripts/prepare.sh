#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml):
#  1. unpacks each AAR copied to target/aar: its classes into target/classes, its res/ into target/aar-res,
#  2. runs Debian's aapt over src/main/res and the AARs' res/, making R.java and target/resources.ap_,
#  3. builds the frida-check stand-in (stubs/frida-check) into target/native,
#  4. tells Robolectric where the manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/native $T/test-classes/com/android/tools

res_args=()
packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d $T/classes -x 'META-INF/MANIFEST.MF'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d $T/classes -x 'META-INF/MANIFEST.MF'; done
    if [ -d "$dir/res" ]; then
      # aapt v1 reads neither <id name=".."/> nor a format on a redefined android: attribute,
      # and wants @+id where a layout first names an id.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' -e 's#<item type="id" name="([^"]*)"/></id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I $FRAMEWORK --extra-packages "$extra" -F $T/resources.ap_

gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o $T/native/libfrida-check.so stubs/frida-check/frida_check.c

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.galsavik.rilconferences
EOF
