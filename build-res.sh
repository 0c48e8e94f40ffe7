#!/bin/bash
# Puts the classes of the AARs that Maven unpacked on the classpath, makes R with
# Debian's aapt from src/main/res and the AARs' res/, and tells Robolectric where they are.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""
for a in $T/aars/*.aar; do
  [ -d "${a%.aar}" ] || python3 -m zipfile -e "$a" "${a%.aar}"
done
for d in $T/aars/*/; do
  [ -f "$d/classes.jar" ] && python3 -m zipfile -e "$d/classes.jar" $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $S --extra-packages "${P#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ir.ixnotix.instasmartfull
PROPS
