#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin listed, puts the
# runtime ones' classes into target/classes and the test-only ones' into target/test-aar-classes,
# then runs Debian's aapt over the app's res and every AAR's res. aapt writes R for the app and for
# each AAR's package, and the resources package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar" "$target/generated-sources/r" "$target/test-aar-classes"
mkdir -p "$target/aar" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"

app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
resource_args=(-S src/main/res)
packages=()
declare -A seen
n=0
for scope in runtime test; do
    IFS=':' read -r -a aars < "$target/aars-$scope.txt" || true
    for aar in "${aars[@]}"; do
        [[ -n $aar && -z ${seen[$aar]:-} ]] || continue
        seen[$aar]=1
        n=$((n + 1))
        dir="$target/aar/$n"
        unzip -q -o "$aar" -d "$dir"
        if [[ -f $dir/classes.jar ]]; then
            if [[ $scope == runtime ]]; then
                unzip -q -o "$dir/classes.jar" -d "$target/classes"
            else
                unzip -q -o "$dir/classes.jar" -d "$target/test-aar-classes"
            fi
        fi
        if [[ $scope == runtime && -d $dir/res ]]; then
            resource_args+=(-S "$dir/res")
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            if [[ -n $package && $package != "$app_package" && " ${packages[*]:-} " != *" $package "* ]]; then
                packages+=("$package")
            fi
        fi
    done
done

extra=$(IFS=':'; echo "${packages[*]:-}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    "${resource_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
