// Stand-in for com.homesoft.encoder (not served by any registry): encodes Bitmaps, one frame each,
// into an H.264 MP4 at the configured path. The frames' pixels are piped to the machine's ffmpeg
// (Debian's ffmpeg package, in /usr/bin or on the PATH), which writes the file; release() waits
// for it. start() fails when ffmpeg is missing.
package com.homesoft.encoder;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FrameEncoder {

    private static final String TAG = "FrameEncoder";

    private final AvcEncoderConfig config;
    private Process ffmpeg;
    private OutputStream frames;
    private File log;
    private boolean failed;

    public FrameEncoder(AvcEncoderConfig config) {
        this.config = config;
    }

    public void start() {
        if (ffmpeg != null) throw new IllegalStateException("Already started");
        File binary = findFfmpeg();
        if (binary == null) throw new IllegalStateException("ffmpeg is not installed: cannot encode " + config.path);
        List<String> command = Arrays.asList(binary.getPath(), "-y", "-hide_banner",
                "-f", "rawvideo", "-pix_fmt", "bgra",
                "-s", config.width + "x" + config.height,
                "-framerate", String.format(Locale.US, "%s", config.frameRate),
                "-i", "-",
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-b:v", String.valueOf(config.bitRate),
                "-r", String.format(Locale.US, "%s", config.frameRate),
                config.path);
        try {
            log = File.createTempFile("frame-encoder", ".log");
            ffmpeg = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(log).start();
        } catch (IOException e) {
            throw new IllegalStateException("ffmpeg could not start for " + config.path, e);
        }
        frames = new BufferedOutputStream(ffmpeg.getOutputStream(), 1 << 20);
    }

    /** Adds the bitmap as the next frame, scaled to the configured size when it differs. */
    public void createFrame(Bitmap bitmap) {
        if (frames == null) throw new IllegalStateException("start() was not called");
        if (failed) return;
        Bitmap frame = bitmap;
        if (bitmap.getWidth() != config.width || bitmap.getHeight() != config.height) {
            frame = Bitmap.createScaledBitmap(bitmap, config.width, config.height, true);
        }
        int[] pixels = new int[config.width * config.height];
        frame.getPixels(pixels, 0, config.width, 0, 0, config.width, config.height);
        if (frame != bitmap) frame.recycle();
        // ARGB ints in little-endian order are the bytes B, G, R, A: ffmpeg's "bgra".
        ByteBuffer bytes = ByteBuffer.allocate(pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asIntBuffer().put(pixels);
        try {
            frames.write(bytes.array());
        } catch (IOException e) {
            failed = true;
            Log.e(TAG, "ffmpeg stopped taking frames for " + config.path + ": " + readLog(), e);
        }
    }

    /** Ends the stream and waits until ffmpeg has written the file. */
    public void release() {
        if (ffmpeg == null) return;
        try {
            frames.close();
        } catch (IOException ignored) {
            // ffmpeg has gone: its exit code tells
        }
        try {
            int exitCode = ffmpeg.waitFor();
            if (exitCode != 0) Log.e(TAG, "ffmpeg failed (" + exitCode + ") for " + config.path + ": " + readLog());
        } catch (InterruptedException e) {
            ffmpeg.destroy();
            Thread.currentThread().interrupt();
        } finally {
            ffmpeg = null;
            frames = null;
            if (log != null) log.delete();
        }
    }

    private String readLog() {
        try {
            byte[] text = java.nio.file.Files.readAllBytes(log.toPath());
            String all = new String(text, "UTF-8");
            return all.length() > 4000 ? all.substring(all.length() - 4000) : all;
        } catch (IOException | RuntimeException e) {
            return "(no ffmpeg log)";
        }
    }

    private static File findFfmpeg() {
        File usual = new File("/usr/bin/ffmpeg");
        if (usual.canExecute()) return usual;
        String path = System.getenv("PATH");
        if (path == null) return null;
        for (String dir : path.split(File.pathSeparator)) {
            File candidate = new File(dir, "ffmpeg");
            if (candidate.canExecute()) return candidate;
        }
        return null;
    }
}
