#!/bin/bash
# Runs in generate-sources (pom.xml). Unpacks the AARs that target/aars.txt and target/test-aars.txt
# list, puts their classes on the class path (test-only ones in target/test-classes) and links the
# app's resources with theirs through Debian's aapt: R.java for the app and each library package,
# and the resources apk that Robolectric reads.
set -e
t=$PWD/target
res=()
packages=com.jalralor.showcase
for scope in aars:classes test-aars:test-classes; do
  list=${scope%:*} classes=$t/${scope#*:}
  mkdir -p "$classes"
  for aar in $(tr ':' ' ' < "$t/$list.txt"); do
    dir=$t/$list/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$classes"
    done
    [ "$list" = aars ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
  done
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$packages"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.jalralor.showcase
PROPS
