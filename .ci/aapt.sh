#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes, and
# makes R (com.azhar.dream and each AAR's package) with Debian's aapt, then compiles it.
set -e
out=target/aar; gen=target/generated-sources/r
mkdir -p target/classes "$gen"
res=(); pkgs=()
for aar in "$out"/*.aar; do
  dir="${aar%.aar}"; rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "../$(basename "$aar")")
  [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "../../$dir/classes.jar")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F target/resources.ap_
javac -nowarn -d target/classes $(find "$gen" -name R.java)
