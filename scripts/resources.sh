#!/usr/bin/env bash
# Does for Maven what the Android build does with AARs: puts their classes on the class path,
# their res and assets beside the app's, and runs aapt once to make R and the resource apk that
# Robolectric loads (target/test-classes/com/android/tools/test_config.properties points at it).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
app=com.prilevia.prayerminder
rm -rf "$t/aar/x" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/assets" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
cp -r src/main/assets/. "$t/assets/"

res=() pkgs=()
for aar in "$t"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/x/$name
    unzip -qo "$aar" -d "$dir"
    # Test-only AARs (androidx.test:monitor and the like) go on the test class path.
    out=$t/test-classes
    [ -f "$t/aar/main/$name.aar" ] && out=$t/classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null
    done
    [ "$out" = "$t/classes" ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/assets/"
    # The old support libraries define the same attributes as AndroidX: their classes stay, their res does not.
    case $name in com.android.support.*|android.arch.*) continue ;; esac
    [ -d "$dir/res" ] || continue
    # What aapt v1 rejects in newer AARs.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name=("[^"]*")[ ]*/>#<item type="id" name=\1/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

# Library code reads its ids through an R of its own package: each one extends the app's R.
r=$t/generated-sources/r/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$r"
kinds=$(sed -n 's/.*public static class \([a-z]*\) {/\1/p' "$r")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
    [ "$p" = "$app" ] && continue
    d=$t/generated-sources/r/${p//.//}
    mkdir -p "$d"
    {
        echo "package $p;"
        echo "public final class R {"
        for k in $kinds; do echo "    public static final class $k extends $app.R.$k {}"; done
        echo "}"
    } > "$d/R.java"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$app
EOF
