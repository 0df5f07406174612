#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt2: <output dir>/app.ap_ for Robolectric, and the R class
# of the pull-to-refresh library (the app keeps its own R.java, whose ids the link takes as stable ids).
# Usage: tools/resources.sh <project dir> <pull-to-refresh apklib dir> <output dir>
set -euo pipefail
base=$1 ptr=$2 out=$3
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/compiled" "$out/gen" && mkdir -p "$out/compiled" "$out/gen" "$out/ptr-r"
# R.java's int fields (styleable aside) as `package:type/name = 0xid` lines.
awk '/public static final class/ { type = $5 }
     type != "styleable" && /public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
       value = $7; sub(/;/, "", value); printf "com.cyrotec.activity:%s/%s = 0x%08x\n", type, $5, value }' \
  "$base/src/main/java/com/cyrotec/activity/R.java" > "$out/stable-ids.txt"
aapt2 compile --dir "$ptr/res" -o "$out/compiled/ptr.zip"
aapt2 compile --dir "$base/src/main/res" -o "$out/compiled/app.zip"
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  --stable-ids "$out/stable-ids.txt" --extra-packages com.handmark.pulltorefresh.library \
  --java "$out/gen" -o "$out/app.ap_" "$out/compiled/ptr.zip" "$out/compiled/app.zip"
rm -rf "$out/ptr-r/com" && mkdir -p "$out/ptr-r/com/handmark/pulltorefresh/library"
cp "$out/gen/com/handmark/pulltorefresh/library/R.java" "$out/ptr-r/com/handmark/pulltorefresh/library/"
