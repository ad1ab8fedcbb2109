#!/usr/bin/env bash
# Compiles the resources with Debian's aapt: R for the app and for each AAR with resources, the
# resources apk that Robolectric loads, and the AARs' classes into target/classes.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
# aapt v1 knows no res/navigation: the graph is compiled from res/xml.
rm -rf $t/res && cp -r src/main/res $t/res && mv $t/res/navigation $t/res/xml
dirs=(-S $t/res) packages=()
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  rm -rf $d && unzip -qo $aar -d $d
  for jar in $d/classes.jar $d/libs/*.jar; do
    [ -f $jar ] && unzip -qo $jar -d $t/classes
  done
  if [ -d $d/res ]; then
    # The libraries' resources are written for aapt2.
    find $d/res -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g;
      s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find $d/res -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    dirs+=(-S $d/res) packages+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${dirs[@]}" \
  -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages $(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
# The code names the graph R.navigation.mobile_navigation.
sed -i 's/^    public static final class xml {/    public static final class navigation {\n        public static final int mobile_navigation = xml.mobile_navigation;\n    }\n&/' \
  $t/generated-sources/r/com/lorrirex/radiousinafm/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.lorrirex.radiousinafm\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
