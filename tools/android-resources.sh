#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources) from the project root. Unpacks the AAR dependencies
# that Maven copied to target/aars, puts their classes into target/classes, patches their
# resources for Debian's aapt v1, makes R and the resource apk with aapt, and writes the config
# that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/aapt $T/test-classes/com/android/tools

for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    unzip -qo "$aar" -d "$d"
    if [ -d "$d/res" ]; then
        # aapt v1 knows neither <id name=".."/> nor a format on android: attributes.
        find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
            's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
             s{<attr\b[^>]*>}{my $t = $&; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t}ge' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
    fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
    done
done

resource_dirs=()
packages=()
for d in $(ls -d $T/aar/*/ | sort); do
    [ -d "${d}res" ] && resource_dirs+=(-S "${d}res")
    if [ -s "${d}R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)
        # androidx.cardview keeps the R.java that src/main/java holds.
        [ "$package" != androidx.cardview ] && packages+=("$package")
    fi
done
extra_packages=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${resource_dirs[@]}" \
    -J $T/generated-sources/aapt -F $T/resources.ap_ \
    --extra-packages "$extra_packages"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pelvovel
PROPERTIES
