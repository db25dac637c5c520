#!/bin/bash
# Unpacks each AAR's classes into target/classes and makes R (app and AAR packages) and the resource APK with aapt.
set -e
cd "$(dirname "$0")/.."
t=target; mkdir -p $t/classes $t/generated-sources/r
args=(); pk=()
for f in $t/aar/*.aar; do
	a=$t/aar/$(basename $f .aar); rm -rf $a; mkdir -p $a; unzip -qo $f -d $a
	[ -f $a/classes.jar ] && (cd $t/classes && unzip -qo ../../$a/classes.jar)
	[ -d $a/res ] && args+=(-S $a/res) && pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1))
done
extra=$(IFS=:; echo "${pk[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -f $t/resources.ap_
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" "${assets[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ ${extra:+--extra-packages $extra} \
	2>&1 | grep -v "has no default translation" || true
[ -f $t/resources.ap_ ] || exit 1
# The first commit's own Manifest class stands; aapt's copy of it would be a duplicate.
rm -f $t/generated-sources/r/com/normeria/yth/renew/Manifest.java
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.normeria.yth.renew
P
