// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// media at a Uri (a file path, file:, content: or http(s):); its duration is read with
// MediaMetadataRetriever.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.HashMap;

public final class ExtractorMediaSource implements MediaSource {

    public static final class Factory {

        /**
         * The data source factory is ignored here, as is the extractors factory below, while
         * ExoPlayer reads the media through both.
         */
        public Factory(DataSource.Factory dataSourceFactory) {}

        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }

    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public long standInDurationMs(Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else if (scheme.startsWith("http")) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else {
                retriever.setDataSource(context, uri);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // An unreadable duration yields 0 rather than an error, whereas ExoPlayer reports a
            // failure to load through onPlayerError.
            return duration == null ? 0 : Math.max(0, Long.parseLong(duration.trim()));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
