#!/bin/sh
# Makes R.java for the app and for every package that imports R (the app's own library packages and
# the AARs'), and the resource package that Robolectric reads. Called by app/pom.xml.
# $1: the app module's target folder.
set -e
out="$1"
top=$(cd "$(dirname "$0")/.." && pwd)
aars="$top/android-libs/target/aar"
# Packages whose code imports R besides the app's own: one a line.
packages=$(paste -sd: - <<'EOF'
pl.norririo.framework.core_treespot_framework
pl.norririo.framework.treespot_framework
pl.norririo.library.horizontal_panorama_view
pl.norririo.library.photopager
pl.norririo.library.info_pager_library
pl.norririo.library.audio_manager_library
pl.norririo.treespot.application_settings
pl.norririo.treespot.application_core
pl.norririo.framework.treespot_quest_framework
pl.norririo.treespot.application_basic
pl.norririo.treespot.application_audioguide
pl.norririo.treespot.treespotaudioguide
pl.norririo.treespot.application_quest
EOF
)
res=""
for d in "$aars"/*; do
    # The old support library (28.0.0, needed by a few widgets) shares its resources' names with
    # AndroidX: its classes read them through its R, which aapt writes from AndroidX's.
    case "$d" in *-28.0.0) ;; *) [ -d "$d/res" ] && res="$res -S $d/res" ;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
assets=""
[ -d "$top/src/main/assets" ] && assets="-A $top/src/main/assets"
mkdir -p "$out/generated-sources/r" "$out/resources"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -J "$out/generated-sources/r" \
    -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" $res \
    $assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" \
    -F "$out/resources/resources.ap_"
