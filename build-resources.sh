#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that it copied into target/, puts their classes
# on the class path and compiles the app's resources and theirs with Debian's aapt into R and an APK for Robolectric.
set -euo pipefail
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
packages=()
res=()
for aar in $t/aar-files/*.aar $t/aar-test-files/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    case "$aar" in $t/aar-test-files/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    [ "$out" = $t/classes ] || continue
    packages+=("$(perl -0777 -ne 's/<!--.*?-->//gs; /package="([^"]+)"/ && print $1' "$dir/AndroidManifest.xml")")
    if [ -d "$dir/res" ]; then
        # aapt v1 dialect: <id name=".."/> as an item, and no format on a redeclared android: attr
        perl -0777 -pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
            s{<attr\b[^>]*>}{my $a = $&; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; $a}ge' "$dir"/res/values*/*.xml 2>/dev/null || true
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/app-resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app-resources.ap_
android_custom_package=tdm.com.pasmanduser
END
