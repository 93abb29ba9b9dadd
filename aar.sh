#!/usr/bin/env bash
set -e
cd target
rm -rf ex gen && mkdir -p ex gen classes test-classes/com/android/tools
res=() pkgs=()
for a in dependency/*.aar; do
  d=ex/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qn "$j" -d classes; done
  [ -d "$d/res" ] && [[ $d != *support-compat* ]] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J gen -F resources.apk
javac -d classes $(find gen -name R.java)
echo "android_resource_apk=$PWD/resources.apk" > test-classes/com/android/tools/test_config.properties
