#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR that Maven lists (target/aars.txt),
# puts its classes.jar and libs/*.jar into target/classes, and makes every R class with aapt.
set -euo pipefail
out="$1"
base=$(cd "$(dirname "$0")" && pwd)
aars="$out/aars"; gen="$out/generated-sources/r"; classes="$out/classes"
rm -rf "$aars" "$gen"
mkdir -p "$aars" "$gen" "$classes"
res_args=(); pkgs=()
for aar in $(grep -o '/[^ ]*\.aar' "$out/aars.txt" | sort -u); do
  dir="$aars/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"; done
  [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  # support-compat 28 clashes with androidx.core's attributes; its R class still comes through --extra-packages
  case "$dir" in */support-compat-*) continue ;; esac
  if [ -d "$dir/res" ]; then
    # aapt v1 can't read the <id name="…"/> shorthand
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_"
