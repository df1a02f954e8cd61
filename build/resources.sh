#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs (classes onto the class path, resources and assets
# beside), then Debian's aapt makes R and target/resources.ap_, which Robolectric loads.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/aar-res $T/assets $T/framework-ext $T/generated-sources/r
mkdir -p $T/aar $T/aar-res $T/assets $T/classes $T/generated-sources/r $T/framework-ext/res/values $T/test-classes/com/android/tools
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d $T/aar/$n
  [ -f $T/aar/$n/classes.jar ] && unzip -qo $T/aar/$n/classes.jar -d $T/classes
  for j in $T/aar/$n/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d $T/aar/$n/assets ] && cp -r $T/aar/$n/assets/. $T/assets/
  if [ -d $T/aar/$n/res ] && [ -n "$(ls $T/aar/$n/res)" ]; then
    cp -r $T/aar/$n/res $T/aar-res/$n
    find $T/aar-res/$n -path '*/values*/*.xml' -exec sed -E -i \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    RES="$RES -S $T/aar-res/$n"
  fi
done
rm -f $T/classes/META-INF/*.SF $T/classes/META-INF/*.RSA $T/classes/META-INF/*.DSA

# framework attributes newer than Debian's framework-res, at android-all's ids
cat > $T/framework-ext/AndroidManifest.xml <<'X'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
X
cat > $T/framework-ext/res/values/public.xml <<'X'
<resources>
  <attr name="lStar" format="float"/>
  <attr name="windowSplashScreenBackground" format="color"/>
  <attr name="windowSplashScreenAnimatedIcon" format="reference"/>
  <attr name="windowSplashScreenAnimationDuration" format="integer"/>
  <attr name="windowSplashScreenIconBackgroundColor" format="color"/>
  <public type="attr" name="lStar" id="0x01010647"/>
  <public type="attr" name="windowSplashScreenBackground" id="0x0101062c"/>
  <public type="attr" name="windowSplashScreenAnimatedIcon" id="0x0101062d"/>
  <public type="attr" name="windowSplashScreenAnimationDuration" id="0x0101062e"/>
  <public type="attr" name="windowSplashScreenIconBackgroundColor" id="0x01010630"/>
</resources>
X
aapt package -f -x -M $T/framework-ext/AndroidManifest.xml -S $T/framework-ext/res -I $FW \
  -F $T/framework-ext.apk 2>&1 | grep -v -e 'entry count' -e 'entryCount' -e 'Package not found' || true

PKGS=$(bash "$(dirname "$0")/r-packages.sh" $T/aar)
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I $FW -I $T/framework-ext.apk -A $T/assets -J $T/generated-sources/r --extra-packages "$PKGS" \
  -F $T/resources.ap_ 2>&1 | grep -v -e 'entry count' -e 'entryCount' -e 'Package not found' || true
[ -f $T/generated-sources/r/com/fenbera/tower/rush5/R.java ]

cat > $T/test-classes/com/android/tools/test_config.properties <<X
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fenbera.tower.rush5
X
