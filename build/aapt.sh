#!/bin/bash
# Links src/main/res with the AARs' resources through Debian's aapt and writes R.java for every package.
set -e
T=${T:-target}
rm -rf $T/aar-res $T/generated-sources/r && mkdir -p $T/aar-res $T/generated-sources/r
# AARs (copied by maven-dependency-plugin) are unpacked here, one folder each
for d in aar-files:aars test-aar-files:test-aars; do
  for f in $T/${d%%:*}/*.aar; do
    [ -e "$f" ] || continue
    o=$T/${d##*:}/$(basename "$f" .aar)
    [ -d "$o" ] || { mkdir -p "$o" && unzip -q -o "$f" -d "$o"; }
  done
done
S=() ; P="com.priletec.rsbaselib:com.dorlevik.rssdk:com.dorlevik.qrcode"
for a in $T/aars/*/; do
  n=$(basename "$a")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && P="$P:$pkg"
  if [ -d "$a/res" ] && [ -n "$(ls -A "$a/res")" ]; then
    cp -r "$a/res" "$T/aar-res/$n"
    find "$T/aar-res/$n" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    S+=(-S "$T/aar-res/$n")
  fi
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$P"
