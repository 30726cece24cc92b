#!/usr/bin/env bash
# Does what the Android build tools would, for Maven (called by pom.xml in generate-sources):
# copies the sources into the build (less those named in build/excluded-sources.txt), unpacks the
# AARs that Maven copied to target/aar (their classes go to target/classes), makes R for the app
# and every library package and the resource package Robolectric reads (Debian's aapt2), and
# writes BuildConfig.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/android
mkdir -p $T/classes $GEN $T/aar-x $T/aapt2-flat

# 1. sources in the build
rm -rf $T/main-src && mkdir -p $T/main-src
cp -r src/main/java/. $T/main-src/
if [ -f build/excluded-sources.txt ]; then
  { grep -v '^\s*\(#\|$\)' build/excluded-sources.txt || true; } | while read -r f; do rm -f "$T/main-src/$f"; done
fi

# 2. AARs: classes and resources
libs=() pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$T/aapt2-flat/lib-$name.zip"
    fi
    touch "$dir/.done"
  fi
  [ -f "$T/aapt2-flat/lib-$name.zip" ] && libs+=(-R "$T/aapt2-flat/lib-$name.zip")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done

# test-only AARs (Robolectric's androidx.test): classes for the tests alone
mkdir -p $T/test-classes
for aar in $T/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] && continue
  dir=$T/aar-x/test-$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/test-classes -x 'META-INF/MANIFEST.MF'
    touch "$dir/.done"
  fi
done

# 3. the app's resources, R and the resource package
rm -f $T/aapt2-flat/app.zip
aapt2 compile --dir src/main/res -o $T/aapt2-flat/app.zip
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'galvetro.cardsnacks' | paste -sd: -)
rm -rf $GEN/R-tmp
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --java $GEN --extra-packages "$extra" \
  --auto-add-overlay "${libs[@]}" -R $T/aapt2-flat/app.zip

# 4. BuildConfig
base="http://${STUB_HOST:-127.0.0.1}:${STUB_PORT:-8765}"
mkdir -p $GEN/galvetro/cardsnacks
cat > $GEN/galvetro/cardsnacks/BuildConfig.java <<JAVA
package galvetro.cardsnacks;

/** Written by build/android.sh. */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "galvetro.cardsnacks";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // the servers the app talks to (the local replacement in stubs/server unless the build says otherwise)
  public static final String API_BASE_URL = "$base/api/v1/";
  public static final String TENOR_BASE_URL = "$base/tenor/v1/";
  public static final String FILES_BASE_URL = "$base/files/";
  public static final long MIN_TIME_BETWEEN_CATEGORIES_REFRESH = 3600000L;
  public static final long MIN_TIME_BETWEEN_UPDATE_SELF = 3600000L;
  public static final int MINIMUM_AGE_TO_USE_THE_APP = 13;
  public static final int LOAD_MORE_THRESHOLD = 5;
  public static final double MAX_IMAGE_SIZE_MP = 12.0;
  public static final long TAP_TO_OPEN_INDICATOR_DELAY = 3000L;
  public static final float FLIP_ANIMATION_CAMERA_DISTANCE_FACTOR = 1.0f;
  public static final float FLIP_ANIMATION_MIN_ANGLE = -180f;
  public static final float FLIP_ANIMATION_MAX_ANGLE = 0f;
  public static final float FLIP_ANIMATION_SENSITIVITY = 0.5f;
  public static final float FLIP_ANIMATION_TAP_THRESHOLD = 20f;
  public static final float FLIP_ANIMATION_TAP_IS_ADVANCE_FACTOR_THRESHOLD = 0.5f;
  public static final double FLIP_ANIMATION_SPEED_THRESHOLD = 1.0;
  public static final float FLIP_ANIMATION_STOPPED_ANGLE_THRESHOLD = -90f;
  public static final float FLIP_ANIMATION_OPENING_ANGLE_THRESHOLD = -30f;
  public static final float FLIP_ANIMATION_CLOSING_ANGLE_THRESHOLD = -150f;
  public static final float FLIP_ANIMATION_SELECTED_PAGE_THRESHOLD = -90f;
  public static final long FLIP_ANIMATION_DURATION = 400L;
  public static final int PAGE_EDITOR_RENDER_FRAMERATE = 30;
  public static final long PAGE_EDITOR_RENDER_BITRATE = 2000000L;
  public static final long PAGE_EDITOR_RENDER_AUDIO_BITRATE = 128000L;
  public static final int PAGE_EDITOR_RENDER_AUDIO_SAMPLERATE = 44100;
  public static final int PAGE_EDITOR_RENDER_HEIGHT = 1280;
  public static final long PAGE_EDITOR_RENDER_MAX_LENGTH = 15000L;
  public static final int PAGE_EDITOR_RENDER_THUMBNAIL_WIDTH = 360;
  public static final int PAGE_EDITOR_RENDER_THUMBNAIL_HEIGHT = 640;
  public static final int PAGE_EDITOR_RENDER_THUMBNAIL_QUALITY = 80;
  public static final float PAGE_EDITOR_TEXT_SIZE = 24f;
}
JAVA
