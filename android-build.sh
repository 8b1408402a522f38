#!/usr/bin/env bash
# Does for Maven what Gradle's Android plugin would: fetches the Android libraries that pom.xml lists ($1), each
# without its own dependencies, puts their classes in target/classes, links their resources with the app's through
# aapt into target/android/app.ap_, generates their R classes, and tells Robolectric where the app is.
set -euo pipefail
cd "$(dirname "$0")"
out=target/android
if [ ! -d $out/libs ]; then
  mkdir -p $out target/classes
  for libraries in $1; do
    IFS=: read -r group artifacts version type <<< "$libraries"
    for artifact in ${artifacts//,/ }; do
      echo "<dependency><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version><type>${type:-jar}</type>
        <exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
  done | sed '1i <project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>y</artifactId><version>1</version><dependencies>
    $a </dependencies></project>' > $out/pom.xml
  mvn -q -B -f $out/pom.xml dependency:copy-dependencies -DoutputDirectory=libs.tmp
  for file in $out/libs.tmp/*.aar; do unzip -qo "$file" -d "${file%.aar}" && rm "$file"; done
  # unzip exits 11 where an archive has no file to leave out.
  for jar in $out/libs.tmp/*.jar $out/libs.tmp/*/classes.jar $out/libs.tmp/*/libs/*.jar; do
    unzip -qo "$jar" -d target/classes -x 'META-INF/*' module-info.class 2>/dev/null || [ $? = 11 ]
  done
  # Debian's aapt (Android 10) knows neither the <id name=".."/> shorthand nor the attributes that the -v31 and
  # newer folders and android:lStar name.
  rm -rf $out/libs.tmp/*/res/*-v3[1-9] $out/libs.tmp/*/res/*-v3[1-9]-*
  find $out/libs.tmp/*/res -name '*.xml' -exec sed -i -e 's|<id name=|<item type="id" name=|g' -e '/"android:lStar"/d' {} +
  mv $out/libs.tmp $out/libs
fi

rm -rf $out/assets $out/gen && mkdir -p $out/assets $out/gen target/test-classes/com/android/tools
cp -r src/main/assets/. node_modules/@capacitor/android/capacitor/src/main/assets/. $out/assets
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $(printf -- '-S %s ' $out/libs/*/res) \
  -S node_modules/@capacitor/android/capacitor/src/main/res -A $out/assets -J $out/gen -F $out/app.ap_ \
  --extra-packages "$(cat $out/libs/*/AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2 | tr '\n' :)com.getcapacitor.android:com.capacitorjs.plugins.pushnotifications"
# The app's own R is the committed one. androidx.core's classes still read the removed lStar's index.
rm $out/gen/net/evromex/app/R.java
sed -i 's|\(int ColorStateListItem_lStar = \([0-9]*\);\)|\1 public static final int ColorStateListItem_android_lStar = \2;|' \
  $out/gen/androidx/core/R.java
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$PWD/$out/app.ap_" \
  android_custom_package=net.evromex.app > target/test-classes/com/android/tools/test_config.properties
