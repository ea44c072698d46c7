#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths and makes R with
# Debian's aapt against Debian's framework-res.apk. Called by the pom at generate-sources.
set -euo pipefail
target=$1 base=$2
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=() pkgs=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target/aar-$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
      done
      # aapt 1 does not know the <id name="x"/> shorthand
      [ -d "$dir/res/values" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
    fi
    [ "$scope" = main ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && pkgs+=("$pkg")
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.apk" 2>&1
