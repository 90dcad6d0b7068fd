#!/bin/bash
# Build step (pom.xml): puts the unpacked AARs' classes on the class path, makes the R classes of the
# app and of every library with resources, and the resource apk with the assets that Robolectric reads.
set -e
T=target C=node_modules/@capacitor/android/capacitor/src/main
mkdir -p $T/classes/com/android/tools $T/generated-sources/r $T/assets
res=(-S src/main/res -S $C/res) pkgs=com.getcapacitor.android
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/res ] || continue
  # aapt v1 reads the id declarations only in their long form
  sed -i 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|g' $d/res/values/values.xml 2>/dev/null || true
  # support-compat's resources stand in androidx core under their new names: it gets its R only
  [[ $d == */support-compat-* ]] || res+=(-S $d/res)
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
cp -r $C/assets/. src/main/assets/. $T/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages $pkgs -F $T/app.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.apk" \
  > $T/classes/com/android/tools/test_config.properties
