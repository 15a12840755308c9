#!/usr/bin/env bash
# Run by Maven (pom.xml) in target/: unpacks the AARs that Maven copied, since it puts none on a
# class path, then runs Debian's aapt for R, the resource package and Robolectric's test_config.
# $1 is the project's root, $2 the framework-res.apk to link against.
set -e
S=; P=
for a in aars/*.aar test-aars/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  if [[ $a == test-* ]]; then unzip -qo "$d/classes.jar" -d test-classes; continue; fi
  unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] && S="$S -S $d/res"
  # An R for each library whose code reads its own resources.
  [ -s "$d/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M "$1/src/main/AndroidManifest.xml" -S "$1/src/main/res" $S \
  -A "$1/src/main/assets" -I "$2" -J generated-sources/r --extra-packages "${P#:}" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$1/src/main/AndroidManifest.xml
android_merged_assets=$1/src/main/assets
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.dalvatix.digiclock
END
