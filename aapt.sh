#!/bin/bash
# Builds the resource table and R classes: the app's res/ over each AAR's res/.
set -e
cd "$(dirname "$0")"
out=target
mkdir -p $out/generated-sources/r
args=()
for aar in $out/aar/*.aar; do dir=$out/aar/$(basename $aar .aar); [ -d $dir ] || unzip -qqo $aar -d $dir -x "jni/*" || [ $? = 11 ]; done
packages=()
for dir in $out/aar/*/; do
  # androidx repeats the support library's resources under other packages: its R classes come from these.
  [ -d "$dir/res" ] && [[ $dir != */androidx.* ]] && args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] && packages+=("$package")
  # androidx's Fragment would hide the support Fragment from the synthetic view accessors: run time only.
  classes=aar-classes; [[ $dir == */androidx.fragment.* ]] && classes=aar-runtime
  [ -f "$dir/classes.jar" ] && (mkdir -p $out/$classes && cd $out/$classes && unzip -qqo "../../$dir/classes.jar" -x 'META-INF/MANIFEST.MF' || [ $? = 11 ])
done
extra=$(IFS=:; echo "${packages[*]}")
# The app's assets with each AAR's (threetenabp's time zone data among them).
rm -rf $out/assets && mkdir -p $out/assets && cp -r src/main/assets/. $out/aar/*/assets/. $out/assets/ 2>/dev/null || true
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A $out/assets -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  ${extra:+--extra-packages $extra} -F $out/resources.ap_

mkdir -p $out/classes/com/android/tools
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=%s\nandroid_custom_package=com.braverix.braverix.v2\n' "$out/resources.ap_" > $out/classes/com/android/tools/test_config.properties
