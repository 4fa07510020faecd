#!/bin/bash
# Builds the resource table and R classes: the app's res/ over each AAR's res/.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/generated-sources/r
args=()
for a in $t/aar/*.aar; do d=$t/aar/$(basename $a .aar); [ -d $d ] || unzip -qqo $a -d $d -x "jni/*" || [ $? = 11 ]; done
pkgs=()
for d in $t/aar/*/; do
  # androidx repeats the support library's resources under other packages: its R classes come from these.
  [ -d "$d/res" ] && [[ $d != */androidx.* ]] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && pkgs+=("$p")
  # androidx's Fragment would hide the support Fragment from the synthetic view accessors: run time only.
  c=aar-classes; [[ $d == */androidx.fragment.* ]] && c=aar-runtime
  [ -f "$d/classes.jar" ] && (mkdir -p $t/$c && cd $t/$c && unzip -qqo "../../$d/classes.jar" -x 'META-INF/MANIFEST.MF' || [ $? = 11 ])
done
extra=$(IFS=:; echo "${pkgs[*]}")
# The app's assets with each AAR's (threetenabp's time zone data among them).
rm -rf $t/assets && mkdir -p $t/assets && cp -r src/main/assets/. $t/aar/*/assets/. $t/assets/ 2>/dev/null || true
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A $t/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  ${extra:+--extra-packages $extra} -F $t/resources.ap_

mkdir -p $t/classes/com/android/tools
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=%s\nandroid_custom_package=com.braverix.braverix.v2\n' "$t/resources.ap_" > $t/classes/com/android/tools/test_config.properties
