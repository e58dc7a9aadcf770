#!/usr/bin/env bash
# Maven puts no AAR's classes on a class path: this unpacks every AAR that the pom copied to target/aars
# (and the test-only ones in target/aars-test), puts their classes.jar (and libs/*.jar) into the class
# directories, links the app's and the AARs' resources with Debian's aapt into target/resources.ap_ with R.java
# for the app and every library package, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
[ -f "$FW" ] || { echo "aar.sh: $FW missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

unpack() { # aar file, class directory
  local aar=$1 dest=$2 name dir
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    touch "$dir/.done"
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$dest" && jar xf "$OLDPWD/$j")
    rm -rf "$dest/META-INF"
  done
}

res_args=(); pkgs=()
for aar in $T/aars/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" $T/classes
  dir=$T/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
for aar in $T/aars-test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$T/aars/$(basename "$aar")" ] && continue
  unpack "$aar" $T/test-classes
done

app_res=(); [ -d src/main/res ] && app_res=(-S src/main/res)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I "$FW" --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.sollario.hgpen
PROPS
