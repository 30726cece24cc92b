/*
 * Media helpers in three groups. The video metadata readers each open their own
 * MediaMetadataRetriever and release it in a finally block. The player builders create a
 * SimpleExoPlayer, choose an HTTP or local data source from the URL, and set mute, repeat and
 * autoplay. The video builders release the player already attached to the PlayerView; the audio
 * builder does not, so its caller must call destroyAudioPlayer first. The bitmap and file helpers
 * measure, scale, rotate and re-encode images as JPEG, and read or write the EXIF orientation tag.
 */
package galvetro.cardsnacks.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build

import androidx.exifinterface.media.ExifInterface

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlin.math.floor
import kotlin.math.sqrt

import galvetro.cardsnacks.BuildConfig

/**
 * setDataSource is outside the catch, so a bad path throws; only a missing or non-numeric value
 * gives null. The value is in milliseconds.
 */
fun getVideoMetaDataDuration(videoPath: String): Long? = MediaMetadataRetriever().let {
    // The finally block releases the retriever even when setDataSource throws.
    try {
        it.setDataSource(videoPath)
        try { it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() }
        catch (t: Exception) { null }
    } finally { it.release() }
}

/**
 * Rotation in degrees as stored in the metadata, such as 0, 90, 180 or 270; null when the value is
 * missing or not an integer.
 */
fun getVideoMetaDataOrientation(videoPath: String): Int? = MediaMetadataRetriever().let {
    try {
        it.setDataSource(videoPath)
        try { it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt() }
        catch (t: Exception) { null }
    } finally { it.release() }
}

/**
 * Decodes one frame and compares its sides, then recycles it; null when no frame can be decoded,
 * and a bad path still throws from setDataSource.
 */
fun isVideoFirstFrameLandscape(videoPath: String): Boolean? = MediaMetadataRetriever().let {
    try {
        it.setDataSource(videoPath)
        val bmp: Bitmap? = it.frameAtTime
        bmp?.run {
            (width > height).also { recycle() }
        }
    } finally { it.release() }
}

fun getVideoResolution(videoPath: String): Point? = MediaMetadataRetriever().let {
    try {
        it.setDataSource(videoPath)
        try {
            val width = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
            val height = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
            // A missing width or height makes the !! throw, and the catch turns that into null, so
            // a Point comes back only when both are present.
            Point(width!!, height!!)
        } catch (t: Exception) { null }
    } finally { it.release() }
}

/**
 * The stored size as the rotation shows it (90 and 270 swap the sides); the first frame's shape is
 * used only when the rotation or the size is missing or unreadable.
 */
fun isVideoLandscape(videoPath: String): Boolean? = getVideoMetaDataOrientation(videoPath)?.let { rotation ->
    getVideoResolution(videoPath)?.let { (it.x > it.y) == (rotation == 0 || rotation == 180) }
} ?: isVideoFirstFrameLandscape(videoPath)

/**
 * Stops playback, releases the player and detaches it from the view, so the view never holds a
 * released player; a null view or a view with no player does nothing.
 */
fun destroyVideoPlayer(playerView: PlayerView?){
    playerView.let { it?.getPlayer()?.apply{
        playWhenReady = false
    }?.release()
        it?.player = null
    }
}

// Remember to destroy previous video player!!
fun initVideoPlayer(context:Context, playerView: PlayerView?, videoUrl: String, autoPlay: Boolean = true, mute: Boolean = false, loop:Boolean = false): SimpleExoPlayer{
    destroyVideoPlayer(playerView)
    // Create a default TrackSelector
    val trackSelector = DefaultTrackSelector()
    // Create a player instance.
    val player = ExoPlayerFactory.newSimpleInstance(
        DefaultRenderersFactory(context),
        trackSelector,
        DefaultLoadControl())
    // The test is contains, not startsWith, so any URL or path with "http" anywhere in it uses the
    // HTTP factory; file paths and content URIs go through DefaultDataSourceFactory.
    val mediaSource: MediaSource = if(videoUrl.contains("http"))
        ExtractorMediaSource.Factory(DefaultHttpDataSourceFactory("cardsnacks-android-app")).createMediaSource(Uri.parse(videoUrl))
    else ExtractorMediaSource.Factory(DefaultDataSourceFactory(context,
        "cardsnacks-android-app"
    )).createMediaSource(Uri.parse(videoUrl))
    playerView?.let { it.player = player }
    // Zoom mode fills the view while keeping the aspect ratio, cropping whatever overflows.
    playerView?.let { it.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM }
    player?.let {
        // Muting only sets the volume to 0; with mute false the player keeps its default volume.
        if(mute) it.volume = 0f
        it.seekTo(0,0)
        // Prepare the player with the source.
        it.prepare(mediaSource, true, false)
        // With a single source, REPEAT_MODE_ALL loops that one video over and over.
        it.repeatMode = if(loop) SimpleExoPlayer.REPEAT_MODE_ALL else SimpleExoPlayer.REPEAT_MODE_OFF
        // True starts playback as soon as enough is buffered; false leaves the player prepared and
        // paused.
        it.playWhenReady = autoPlay
    }
    return player
}

// Remember to destroy previous video player!!
fun initClippedVideoPlayer(context:Context, playerView: PlayerView?, videoUrl: String, from: Long, to: Long, autoPlay: Boolean = true, mute: Boolean = false, loop:Boolean = false): SimpleExoPlayer{
    destroyVideoPlayer(playerView)
    // Create a default TrackSelector
    val trackSelector = DefaultTrackSelector()
    // Create a player instance.
    val player = ExoPlayerFactory.newSimpleInstance(
        DefaultRenderersFactory(context),
        trackSelector,
        DefaultLoadControl())
    val mediaSource: MediaSource = if(videoUrl.contains("http"))
        ExtractorMediaSource.Factory(DefaultHttpDataSourceFactory("cardsnacks-android-app")).createMediaSource(Uri.parse(videoUrl))
    else ExtractorMediaSource.Factory(DefaultDataSourceFactory(context,
        "cardsnacks-android-app"
    )).createMediaSource(Uri.parse(videoUrl))
    // ClippingMediaSource takes microseconds, while getVideoMetaDataDuration returns milliseconds.
    // For example, from = 2_000_000 and to = 5_000_000 plays seconds 2 to 5, and positions inside
    // the player then run from 0 to 3 s.
    val clippedMediaSource: MediaSource = ClippingMediaSource(mediaSource, from, to)
    playerView?.let { it.player = player }
    playerView?.let { it.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM }
    player?.let {
        if(mute) it.volume = 0f
        it.seekTo(0,0)
        // Prepare the player with the source.
        it.prepare(clippedMediaSource, true, false)
        it.repeatMode = if(loop) SimpleExoPlayer.REPEAT_MODE_ALL else SimpleExoPlayer.REPEAT_MODE_OFF
        it.playWhenReady = autoPlay
    }
    return player
}

/**
 * A null player does nothing; the caller must drop its reference, because a released player cannot
 * be prepared again.
 */
fun destroyAudioPlayer(audioPlayer: ExoPlayer?){
    audioPlayer?.apply{
        playWhenReady = false
    }?.release()
}

// Remember to destroy previous audio player!!
fun initAudioPlayer(context:Context, audioUrl: String, autoPlay: Boolean = true, loop:Boolean = false, listener: Player.EventListener? = null): SimpleExoPlayer{
    // Create a default TrackSelector
    val trackSelector = DefaultTrackSelector()
    // Create a player instance.
    val player = ExoPlayerFactory.newSimpleInstance(
        DefaultRenderersFactory(context),
        trackSelector,
        DefaultLoadControl())
    // Here the URL must start with "http", which is stricter than the video builders.
    val mediaSource: MediaSource = if(audioUrl.startsWith("http"))
        ExtractorMediaSource.Factory(DefaultHttpDataSourceFactory("cardsnacks-android-app")).createMediaSource(Uri.parse(audioUrl))
    else ExtractorMediaSource.Factory(DefaultDataSourceFactory(context,
        "cardsnacks-android-app"
    )).createMediaSource(Uri.parse(audioUrl))
    player?.let {
        it.seekTo(0,0)
        // The listener is added before prepare, so it also receives the first buffering and ready
        // state changes.
        listener?.let{l -> it.addListener(l)}
        // Prepare the player with the source.
        it.prepare(mediaSource, true, false)
        it.repeatMode = if(loop) SimpleExoPlayer.REPEAT_MODE_ALL else SimpleExoPlayer.REPEAT_MODE_OFF
        it.playWhenReady = autoPlay
    }
    return player
}

@Suppress("DEPRECATION")
fun files2Bitmaps(dir: String): List<Bitmap> {
    val options =
        BitmapFactory.Options()
    // From API 26, HARDWARE bitmaps keep their pixels in graphics memory; they are immutable and
    // their pixels cannot be read or drawn on in software.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) options.inPreferredConfig = Bitmap.Config.HARDWARE
    // listFiles gives null when the directory is missing or unreadable, and the safe calls then
    // return an empty list.
    val files = File(dir).listFiles()
    // File sorts by path string, so "10.png" comes before "2.png"; frame order depends on the file
    // names sorting as the frames should.
    files?.sort()
    val bitmaps = arrayListOf<Bitmap>()
    files?.forEach {
        // Subdirectories are skipped, and each remaining file becomes one bitmap in sorted order.
        if(it.isFile)
            bitmaps.add(BitmapFactory.decodeFile(it.absolutePath, options))
    }
    return bitmaps
}

fun getImageSize(imagePath: String): Array<Int>{
    val options = BitmapFactory.Options().apply {
        // Reads only the header, so no pixel memory is allocated; on a decode failure the reported
        // sizes are -1.
        inJustDecodeBounds = true
    }
    BitmapFactory.decodeFile(imagePath, options)
    return arrayOf(options.outWidth, options.outHeight)
}

fun scaleImage(inputPath: String, outputPath: String, width: Int, height: Int){
    val bitmap = BitmapFactory.decodeFile(inputPath)
    // The output has exactly width by height pixels, so any change in aspect ratio has to be
    // handled by the caller.
    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
    val file = File(outputPath)
    file.createNewFile()
    scaledBitmap.writeToFile(file)
}

fun Bitmap.writeToFile(outputFile: File) {
    val bytes = ByteArrayOutputStream()
    var fos = FileOutputStream(outputFile)
    outputFile.createNewFile() //create the file
    // Always writes JPEG at quality 95, whatever the file extension is, so any transparency is
    // lost.
    this.compress(Bitmap.CompressFormat.JPEG, 95, bytes)
    fos.write(bytes.toByteArray())
    fos.flush()
    fos.close()
    bytes.close()
}

fun scaleIfNecessary(imagePath: String){
    val imageSizes = getImageSize(imagePath)
    // The cap is a pixel count, MAX_IMAGE_SIZE_MP million, compared with width times height.
    if(imageSizes[0] * imageSizes[1] > BuildConfig.MAX_IMAGE_SIZE_MP * 1e6){
        val ratio = imageSizes[1].toFloat() / imageSizes[0].toFloat()
        // The new width w must satisfy w times w times ratio equal to the cap, so w is the square
        // root of cap over ratio. For a 4000x3000 image with a cap of 3 megapixels, ratio = 0.75,
        // w = 2000 and h = 1500, which is exactly 3e6 pixels; flooring both sides keeps the
        // product at or under the cap.
        val resizeRatio = sqrt(BuildConfig.MAX_IMAGE_SIZE_MP * 1e6 / ratio)
        val outPath = "${imagePath}.scaled"
        scaleImage(imagePath, outPath, floor(resizeRatio).toInt(),
            floor(resizeRatio * ratio).toInt()
        )
        // The scaled copy is first written next to the original, then moved over it, so callers
        // find the image at the same path afterwards.
        File(imagePath).delete()
        File(outPath).renameTo(File(imagePath))
    }
}

/**
 * Opens the Uri through the content resolver. It returns the EXIF orientation code, or
 * ORIENTATION_NORMAL when the tag is absent, and -1 when no stream is returned.
 */
fun Uri.getOrientation(context: Context): Int {
    return (context.contentResolver.openInputStream(this))?.use{
        ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    } ?: -1
}

fun File.setExifOrientation(exifOrientation: Int){
    ExifInterface(absolutePath).run{
        setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation.toString())
        // saveAttributes rewrites the file in place; the argument is taken as an EXIF orientation
        // code, not as degrees.
        saveAttributes()
    }
}

/**
 * Despite the name, this returns the EXIF orientation code, such as ORIENTATION_ROTATE_90 (6), not
 * degrees; a missing file gives -1.
 */
fun File.getExifRotation() =
    if(exists()) FileInputStream(this).use { ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) }
    else -1

fun File.rotate(degrees: Float) {
    val bmp = BitmapFactory.decodeFile(absolutePath)
    val matrix = Matrix().apply { postRotate(degrees) }
    Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, false).also {
        // The rotated image overwrites its own file through writeToFile, so it is re-encoded as
        // JPEG 95 and loses its EXIF tags, including the orientation. A rotation of 90 or 270
        // swaps the width and height.
        it.writeToFile(this)
        bmp.recycle()
        it.recycle()
    }
}

fun Bitmap.rotate(degrees: Float, recycleThisBitmap: Boolean): Bitmap {
    val bmp = this
    val matrix = Matrix().apply { postRotate(degrees) }
    return Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, false).also {
        // When recycleThisBitmap is true, the receiver becomes unusable, and only the returned
        // bitmap may be used afterwards.
        if(recycleThisBitmap) bmp.recycle()
    }
}
