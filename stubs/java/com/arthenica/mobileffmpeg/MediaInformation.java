// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg), not served by any registry: what
// FFmpeg.getMediaInformation returns, ffprobe's JSON report on the file (its toString()).
package com.arthenica.mobileffmpeg;

public final class MediaInformation {

    private final String json;

    MediaInformation(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
