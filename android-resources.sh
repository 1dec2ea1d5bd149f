#!/bin/bash
# Build step, run by Maven in generate-sources after the AARs are copied to target/aar: puts their
# classes on the class path, compiles every res/ with Debian's aapt into the R classes and the
# resource package, and tells Robolectric where that package and the manifest are.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aars $t/gen
mkdir -p $t/aars $t/gen $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=com.galvolix.appspromoad:com.galvolix.mediapicker:com.galvolix.audiovideoconfig:com.galvolix.easypermissionsrequest:com.galvolix.fmpegmediaconverter
for aar in $t/aar/*.aar; do
  dir=$t/aars/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
  done
  if [ -d "$dir/res" ]; then
    # Debian's aapt (API 29) reads neither aapt2's <id/> nor the API 31 attribute android:lStar.
    find "$dir/res" -path '*/values*/*.xml' | xargs -r sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g'
    res+=(-S "$dir/res")
  fi
  packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/resources.ap_ \
  "${res[@]}" --extra-packages "$packages"
javac -nowarn --release 17 -d $t/classes $(find $t/gen -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
