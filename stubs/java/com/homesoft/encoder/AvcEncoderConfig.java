// Stand-in for com.homesoft.encoder (not served by any registry): where and how FrameEncoder
// writes its H.264 MP4.
package com.homesoft.encoder;

public class AvcEncoderConfig {

    final String path;
    final int width;
    final int height;
    final float frameRate;
    final int bitRate;

    public AvcEncoderConfig(String path, int width, int height, float frameRate, int bitRate) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }
}
