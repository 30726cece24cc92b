/*
 * Drives the card editor's page editor through a launched MainActivity to check how media reaches
 * a page: device photos and GIFs, camera-app photos, in-app video, the trimmer, GIFs from search,
 * voice messages and the web-search screen. Helpers open a fresh draft page, press its function
 * buttons, answer dialogs, pickers and permission requests through Robolectric shadows, and
 * advance the main looper in frames. Media files are made or inspected by running ffmpeg and
 * ffprobe, and the metadata the app will read is registered on ShadowMediaMetadataRetriever.
 * Saving is awaited until navigation leaves the page editor, and the stored Card is then read back
 * from the database. ShadowGifInfoHandle stands in for the GIF decoder's native calls with the
 * JDK's GIF reader.
 */
package galvetro.cardsnacks

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.exifinterface.media.ExifInterface
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.VideoResult
import galvetro.cardsnacks.api.downloadShoeboxCards
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.utils.ExoPlayerHandler
import com.android.billingclient.api.BillingTestHooks
import com.google.android.exoplayer2.SimpleExoPlayer
import galvetro.cardsnacks.screens.pageeditor.PageEditor
import galvetro.cardsnacks.screens.pageeditor.PageEditorObjectGif
import galvetro.cardsnacks.screens.pageeditor.PageEditorObjectImage
import galvetro.cardsnacks.screens.pageeditor.PageEditorObjectVideo
import galvetro.cardsnacks.screens.pageeditor.PageEditorView
import galvetro.cardsnacks.videoeditor.VideoTrimmerUI
import galvetro.cardsnacks.views.BottomDialog
import galvetro.cardsnacks.views.CardFlippableView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import javax.imageio.metadata.IIOMetadataNode
import java.util.concurrent.TimeUnit

/**
 * Media on a page, from the card editor's page buttons: photos from the device or the camera app,
 * the in-app camera, GIFs from the search panel rendered to MP4, the voice message, and the
 * web-search screen that starts a card from a GIF. Media files are made with the machine's ffmpeg.
 */
@RunWith(RobolectricTestRunner::class)
class PageMediaTest : AppTest() {

    /**
     * The membership test sets answerPaid to true, so it is reset after every test and later tests
     * again see purchases as unpaid.
     */
    @After
    fun unpaid() {
        BillingTestHooks.answerPaid = false
    }

    /**
     * The NavController of the activity's nav host; navigation and destination checks go through
     * it.
     */
    private fun nav(a: MainActivity) = (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * The fragment the nav host currently shows; the !! throws if no destination is shown.
     */
    private fun screen(a: MainActivity) =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /**
     * Each frame moves the main looper's clock on by 50 ms and then calls settle(), so the default
     * of 10 frames advances 500 ms of simulated time.
     */
    private fun frames(n: Int = 10) = repeat(n) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        settle()
    }

    /**
     * Reads the stored card synchronously; the !! makes the test fail if no card with that id
     * exists.
     */
    private fun card(id: Int) = db { getMainDao().getCardSync(id) }!!

    /** A new draft opened in the card editor, whose empty page's button opens the page editor. */
    private fun openPage(a: MainActivity, page: Int, draft: Card = Card(-1)): View {
        // Marking both onboardings as seen keeps their overlays from covering the editors, and
        // inserting the draft puts a card with id -1 in place for the editor opened below.
        db {
            getSettingsDao().setBoolean("onboarding_cardeditor", true)
            getSettingsDao().setBoolean("onboarding_pageeditor", true)
            getMainDao().insertCard(draft)
        }
        // The cardid -1 opens the draft just inserted, which is also the id later read back with
        // card(-1).
        a.runOnUiThread { nav(a).navigate(R.id.cardEditor, bundleOf("cardid" to -1)) }
        settle()
        val pages = screen(a).requireView().findViewById<CardFlippableView>(R.id.cardView)
        // The second page's button is reached only after the card is flipped open, and the frames
        // let that flip run.
        if (page == 1) { pages.flipOpen(); frames() }
        // Pressing the chosen page's create button must land on the page editor, which the next
        // assertion checks.
        pages.pages[page].findViewById<View>(R.id.create_button).performClick()
        frames()
        assertEquals(R.id.pageEditor, nav(a).currentDestination?.id)
        return (screen(a) as PageEditor).requireView()
    }

    /**
     * Finds the function button whose label equals the given string resource; single() throws when
     * no button or more than one button has that label.
     */
    private fun function(root: View, text: Int): View {
        val buttons = root.findViewById<LinearLayout>(R.id.functions_container)
        return (0 until buttons.childCount).map { buttons.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.text).text.toString() == root.context.getString(text) }
    }

    /**
     * The views placed on the page, in their child order inside the page render.
     */
    private fun objects(root: View) = root.findViewById<PageEditorView>(R.id.page_render).let { p -> (0 until p.childCount).map { p.getChildAt(it) } }

    /**
     * Clicks the item at this index in the newest AlertDialog's list; in the tests below, for the
     * photos-and-videos menu, 0 picks from the device, 1 starts the camera app and 2 opens the
     * in-app camera.
     */
    private fun chooseOption(index: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(dialog.listView, index, index.toLong())
        frames(3)
    }

    /**
     * Runs ffmpeg from the machine's PATH, overwriting any existing output and logging only
     * errors, and fails the test unless it exits with 0.
     */
    private fun ffmpeg(vararg args: String) =
        assertEquals(0, ProcessBuilder(listOf("ffmpeg", "-y", "-loglevel", "error") + args).redirectErrorStream(true).start().waitFor())

    /**
     * ffprobe prints one codec_type per stream, so a file holding only a video stream yields the
     * list ["video"]; blank lines are dropped.
     */
    private fun streams(path: String) = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path)
        .start().inputStream.bufferedReader().readLines().filter { it.isNotBlank() }

    /**
     * Decodes only the bounds, not the pixels, and returns the pair (width, height).
     */
    private fun size(path: String) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeFile(path, it) }.let { it.outWidth to it.outHeight }

    /** The render holds the background thread until main-thread work is done, so only the main looper runs meanwhile. */
    private fun saveAndWait(a: MainActivity, root: View) {
        // Done starts the save; the loop below keeps running until navigation leaves the page
        // editor.
        root.findViewById<View>(R.id.done).performClick()
        // A wall-clock limit of 120 s, so a save that never finishes ends the wait instead of
        // hanging the test.
        val end = System.currentTimeMillis() + 120000
        while (System.currentTimeMillis() < end && nav(a).currentDestination?.id == R.id.pageEditor) {
            // Idling the main looper lets queued main-thread work run, and the real 5 ms sleep
            // gives the background render time to progress between turns.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); Thread.sleep(5)
        }
        frames(2)
    }

    /** A document the picker offers, served by a documents provider. */
    private fun document(name: String, file: File, type: String): Uri {
        // The document id is percent-encoded, so lastPathSegment decodes to "primary:DCIM/<name>",
        // from which pickFromDevice takes the part after the last slash.
        val uri = Uri.parse("content://test.documents/document/primary%3ADCIM%2F$name")
        // The provider answers only the MIME type; queries and inserts return null, and deletes
        // and updates return 0.
        ShadowContentResolver.registerProviderInternal("test.documents", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?) = null
            override fun getType(u: Uri) = type
            override fun insert(u: Uri, v: ContentValues?) = null
            override fun delete(u: Uri, s: String?, args: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, args: Array<String>?) = 0
        })
        // Every open of the uri reads the file afresh through a new input stream.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri
    }

    /** Picks a document with the storage permission held, and says what the device knows of a video's copies. */
    private fun pickFromDevice(a: MainActivity, root: View, uri: Uri, videoMs: Int? = null) {
        // For "primary:DCIM/long" the name is "long", which also names the copies whose metadata
        // is registered below.
        val name = uri.lastPathSegment!!.substringAfterLast("/")
        // A video's metadata is registered for both places a copy may be written, and for each
        // both as a path and as a file Uri, so whichever of these four the app reads returns a
        // duration of videoMs, a 160x120 picture and no rotation.
        if (videoMs != null) for (copy in listOf(File(app.filesDir, "$name.mp4"), File(app.filesDir, "pageEditor_-1_0/$name.mp4")))
            for (source in listOf(DataSource.toDataSource(copy.absolutePath), DataSource.toDataSource(app, Uri.fromFile(copy))))
                mapOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "$videoMs", MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes",
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "160", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "120",
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0").forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(source, k, v) }
        // With the storage permissions already granted, choosing the device option goes straight
        // to the picker without asking for them.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        function(root, R.string.photos_and_videos).performClick(); frames(3)
        chooseOption(0)
        // The picker the app started; handing the document back as an OK result is what adds it to
        // the page.
        val picker = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        frames()
    }

    /**
     * All four events share one timestamp: a press at fromX, moves to the midpoint and to toX, and
     * a release there, all at half the view's height; from 20 to 45 the moves come at 32.5 and 45.
     */
    private fun drag(v: View, fromX: Float, toX: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to (fromX + toX) / 2, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)
            .forEach { (action, x) -> MotionEvent.obtain(t, t, action, x, v.height / 2f, 0).also { v.dispatchTouchEvent(it) }.recycle() }
        frames(1)
    }

    /** The system asks the user; the user allows. */
    private fun allowAskedPermissions(a: MainActivity, vararg expected: String) {
        // The permission request the activity made last; comparing the names as sets ignores their
        // order.
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(expected.toSet(), asked.requestedPermissions.toSet())
        // The grant is recorded in the shadow before the callback, so permission checks made in
        // response already succeed.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // Answers the request as the system would, with every requested permission granted.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        frames(3)
    }

    @Test
    fun aLargeTurnedPhotoFromTheDeviceIsScaledAndSetUpright() {
        val a = launch().get()
        val root = openPage(a, 0)
        val photo = File(app.cacheDir, "big.jpg")
        // A single red 4800x3000 JPEG frame, 14.4 million pixels, wider than it is tall.
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=4800x3000", "-frames:v", "1", photo.absolutePath)
        // This EXIF orientation tag turns the picture, and the assertion below needs the stored
        // result to be taller than it is wide.
        ExifInterface(photo.absolutePath).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        val uri = document("big", photo, "image/jpeg")

        function(root, R.string.photos_and_videos).performClick(); frames(3)
        chooseOption(0)
        // Unlike pickFromDevice, no storage permission is held here, so the device option must
        // first ask for reading and writing storage.
        allowAskedPermissions(a, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val picker = shadowOf(a).nextStartedActivityForResult
        // The picker is a documents picker that offers JPEG among its accepted MIME types.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        assertTrue("image/jpeg" in picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!)
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        frames()

        // The image object points at a copy named after the document, not at the content uri.
        val copy = File(app.filesDir, "pageEditor_-1_0/big.jpg")
        assertEquals(copy.absolutePath, objects(root).filterIsInstance<PageEditorObjectImage>().single().source)
        val (w, h) = size(copy.absolutePath)
        // Height over width shows the turn was applied, at most MAX_IMAGE_SIZE_MP million pixels
        // shows the size limit, and more than 11 million pixels shows the photo was not shrunk
        // much further.
        assertTrue("$w x $h", h > w && w * h <= BuildConfig.MAX_IMAGE_SIZE_MP * 1e6 && w * h > 11e6)
    }

    @Test
    fun aPhotoTakenWithTheCameraAppIsAdded() {
        val a = launch().get()
        val root = openPage(a, 0)
        // Camera and storage permissions are granted up front so the camera-app option asks for
        // nothing.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // without a camera app the user is told so
        function(root, R.string.photos_and_videos).performClick(); frames(3)
        // No activity yet handles image capture, so this choice can only produce the toast checked
        // next.
        chooseOption(1)
        assertEquals(a.getString(R.string.no_camera_app_found), ShadowToast.getTextOfLatestToast())

        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        function(root, R.string.photos_and_videos).performClick(); frames(3)
        chooseOption(1)
        val capture = shadowOf(a).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The app names where the photo goes through EXTRA_OUTPUT, and the uri belongs to its own
        // FileProvider authority.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("galvetro.cardsnacks.fileprovider", output.authority)
        // the camera app writes its photo where it was asked to
        val shot = File(app.cacheDir, "shot.jpg")
        ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=640x480", "-frames:v", "1", shot.absolutePath)
        a.contentResolver.openOutputStream(output)!!.use { out -> shot.inputStream().use { it.copyTo(out) } }
        // The result carries no data Intent, so the app can only find the photo at the output uri
        // it handed out.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null)
        frames()

        val image = File(objects(root).filterIsInstance<PageEditorObjectImage>().single().source!!)
        assertEquals(File(app.filesDir, "pageEditor_-1_0").absolutePath, image.parent)
        // Equal lengths show the photo was copied into the page folder byte for byte.
        assertEquals(shot.length(), image.length())
        // No file with the image's name is left in the external files directory.
        assertFalse(File(app.getExternalFilesDir(null), image.name).exists())
    }

    @Test
    fun aVideoRecordedWithTheInAppCameraIsAdded() {
        val a = launch().get()
        val root = openPage(a, 0)
        function(root, R.string.photos_and_videos).performClick(); frames(3)
        chooseOption(2)
        // The in-app camera is a bottom panel inside the page editor that must be showing after
        // option 2.
        val panel = root.findViewById<BottomDialog>(R.id.camera)
        assertTrue(panel.isShowing)
        val view = panel.getContent()!!
        // The start button asks the camera library to record; with no camera behind it, the
        // library's callbacks are driven by hand below.
        view.findViewById<View>(R.id.start_recording).performClick(); frames(3)

        // what the camera library does once recording runs: it reports the start, fills the file
        // it was handed, and reports the end and the result
        val library = view.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.camera)
        // CameraView keeps its listeners in a private field, read by reflection so that each
        // registered listener can be called directly.
        @Suppress("UNCHECKED_CAST")
        val listeners = com.otaliastudios.cameraview.CameraView::class.java.getDeclaredField("mListeners")
            .apply { isAccessible = true }.get(library) as List<CameraListener>
        // The start callback alone must show the stop button and the recording indicator.
        listeners.forEach { it.onVideoRecordingStart() }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.stop_recording).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.recording_indicator).visibility)
        // The panel's private file field is the output the recording was handed; the test fills it
        // as a recording would.
        val file = view.javaClass.getDeclaredField("file").apply { isAccessible = true }.get(view) as File
        // A 2 s, 320x240, 30 fps H.264 clip in yuv420p.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=30", "-c:v", "libx264", "-pix_fmt", "yuv420p", file.absolutePath)
        // Registered under the file's path: 2000 ms, a picture of 320x240 and no rotation,
        // matching the clip just made.
        mapOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "2000", MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "320", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "240",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0").forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, k, v) }
        // VideoResult and its Stub have non-public constructors, so both are built by reflection,
        // and the stub carries the recorded file.
        val stub = VideoResult.Stub::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance().apply { this.file = file }
        val result = VideoResult::class.java.getDeclaredConstructor(VideoResult.Stub::class.java).apply { isAccessible = true }.newInstance(stub)
        // End comes before the result, in the order the library reports them.
        listeners.forEach { it.onVideoRecordingEnd(); it.onVideoTaken(result) }
        frames()

        assertFalse(panel.isShowing)
        // The page keeps the recorded file itself, under the name prefix the panel gives it.
        assertTrue(file.name.startsWith("Card_mediaObject_"))
        assertEquals(file.absolutePath, objects(root).filterIsInstance<PageEditorObjectVideo>().single().source)
    }

    @Test
    fun theTrimmerKeepsTheSelectionWithinTheLimit() {
        val a = launch().get()
        val root = openPage(a, 0)
        val clip = File(app.cacheDir, "long.mp4")
        // A 40 s, 160x120, 10 fps clip, which is longer than the selection may be.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=40:size=160x120:rate=10", "-c:v", "libx264", "-pix_fmt", "yuv420p", clip.absolutePath)
        // 40000 ms is the duration the app will read for the picked copy.
        pickFromDevice(a, root, document("long", clip, "video/mp4"), 40000)
        val editor = root.findViewById<BottomDialog>(R.id.video_editor)
        assertTrue(editor.isShowing)
        val trimmer = editor.getContent()!!.findViewById<VideoTrimmerUI>(R.id.video_trimmer)
        val left = trimmer.paddingLeft.toFloat()
        // The track is the trimmer's width minus its padding: 15 of 40 s is 0.375 of it, so
        // dragging the middle from 0.2 to 0.45 moves the selection by 0.25, that is 10 s, to 10–25
        // s, whose right end sits at 0.625.
        val span = (trimmer.width - trimmer.paddingLeft - trimmer.paddingRight).toFloat()
        // the selection starts as the first 15 of the 40 seconds; dragged by its middle, it moves whole
        drag(trimmer, left + span * 0.2f, left + span * 0.45f)
        // its right end pulled to the end of the video drags the start along
        drag(trimmer, left + span * 0.625f, trimmer.width.toFloat())
        // Pulling that end to the far edge puts it at 40 s, and the 15 s length drags the start to
        // 25 s.
        assertEquals("15s", editor.getContent()!!.findViewById<TextView>(R.id.current_time_selection).text.toString())
        editor.getContent()!!.findViewById<View>(R.id.ok_button).performClick(); frames()

        assertFalse(editor.isShowing)
        val video = objects(root).filterIsInstance<PageEditorObjectVideo>().single()
        // The kept range is 25000 to 40000 ms, within 50 ms, as traced above.
        assertEquals(25000.0, video.from.toDouble(), 50.0)
        assertEquals(40000.0, video.to.toDouble(), 50.0)
    }

    @Test
    @Config(shadows = [ShadowGifInfoHandle::class])
    fun aGifFromTheDeviceIsAddedAndASoundWithoutPictureIsRefused() {
        val a = launch().get()
        val root = openPage(a, 0)
        val sound = File(app.cacheDir, "sound.mp4")
        // An AAC tone with no video stream, in an MP4 container.
        ffmpeg("-f", "lavfi", "-i", "sine=duration=2", "-c:a", "aac", sound.absolutePath)
        // No videoMs is given, so no metadata is registered for this document's copies.
        pickFromDevice(a, root, document("sound", sound, "video/mp4"))
        // The refusal is shown as a toast and no video object is placed.
        assertEquals(a.getString(R.string.unsupported_video_format), ShadowToast.getTextOfLatestToast())
        assertTrue(objects(root).none { it is PageEditorObjectVideo })
        // The loading indicator must be hidden again after the refusal.
        assertEquals(View.GONE, root.findViewById<View>(R.id.page_editor_loading).visibility)

        // The same GIF file the stub server serves, read from the test resources.
        val gif = File(javaClass.classLoader!!.getResource("stubserver/media/gif_party.gif")!!.toURI())
        pickFromDevice(a, root, document("party", gif, "image/gif"))
        // A GIF from the device is copied into the page folder and keeps its .gif name.
        assertEquals(File(app.filesDir, "pageEditor_-1_0/party.gif").absolutePath, objects(root).filterIsInstance<PageEditorObjectGif>().single().source)
    }

    // GifDrawable's decoder is native code for Android devices only: a shadow reads the GIF on the JVM.
    @Test
    @Config(shadows = [ShadowGifInfoHandle::class])
    fun aGifFromTheSearchPanelIsRenderedAsAVideo() {
        val a = launch().get()
        val root = openPage(a, 0)
        // The animations function opens the web-search panel whose list holds the GIFs.
        function(root, R.string.animations).performClick(); frames()
        val gifs = root.findViewById<BottomDialog>(R.id.web_search).getContent()!!.findViewById<RecyclerView>(R.id.gif_list)
        // Picking a GIF closes the panel and places it on the page.
        gifs.getChildAt(1).performClick(); frames()
        assertFalse(root.findViewById<BottomDialog>(R.id.web_search).isShowing)
        val gif = objects(root).filterIsInstance<PageEditorObjectGif>().single()
        // Until the page is saved, the GIF object points at the server's URL.
        assertTrue(gif.source!!.startsWith(server.baseUrl()))

        // Saving renders the page's cover.
        saveAndWait(a, root)
        val saved = card(-1)
        // The GIF is stored as a cover of type "video" whose file holds a single video stream.
        assertEquals("video", saved.cover_visual_type)
        assertEquals(listOf("video"), streams(saved.cover_visual_url!!))
        // as long as the GIF's frames last
        val seconds = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", saved.cover_visual_url)
            .start().inputStream.bufferedReader().readText().trim().toDouble()
        // The video lasts 2 s, within 0.1 s, which ShadowGifInfoHandle reads from the GIF's frame
        // delays.
        assertEquals(2.0, seconds, 0.1)
        // Saving also writes a cover thumbnail to a file.
        assertTrue(File(saved.cover_thumbnail!!).exists())
    }

    /** The recorder panel's view records through a MediaRecorder; the test plays the microphone and writes what it hears. */
    private fun record(recorder: View, seconds: Long): File {
        // Pressing the recording container starts a recording through the view's MediaRecorder.
        recorder.findViewById<View>(R.id.recording_container).performClick(); frames(1)
        // The recorder is a private field of the panel's view, read by reflection to find where it
        // writes.
        val mic = recorder.javaClass.getDeclaredField("mediaRecorder").apply { isAccessible = true }.get(recorder) as android.media.MediaRecorder
        val file = File(shadowOf(mic).outputPath)
        // The container is forced to MP4 because the output path's extension need not name it, as
        // with the .mp3 voice file below.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=300:duration=$seconds", "-c:a", "aac", "-f", "mp4", file.absolutePath)
        // The duration is registered in ms, so 4 s becomes "4000".
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "${seconds * 1000}")
        // Advances the main looper by the recording's length; with the recorder package
        // instrumented, its timing follows this clock.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
        // The same button that plays and pauses stops the recording.
        recorder.findViewById<View>(R.id.play_pause_stop).performClick(); frames(1)
        return file
    }

    // The recorder times its recordings with the system clock, which Robolectric's clock drives once its package is instrumented.
    @Test
    @Config(instrumentedPackages = ["galvetro.cardsnacks.screens.voicerecorder"])
    fun aVoiceMessageIsRecordedPlayedDeletedAndSaved() {
        signIn(MARIA) // a member, whose messages may last 30 seconds
        val a = launch().get()
        // The voice function is opened from the card's second page.
        val root = openPage(a, 1)
        function(root, R.string.voice).performClick(); frames(3)
        // Opening the voice function asks for the microphone, and only after the grant does the
        // recorder panel show.
        allowAskedPermissions(a, android.Manifest.permission.RECORD_AUDIO)
        val panel = root.findViewById<BottomDialog>(R.id.voice_recorder)
        assertTrue(panel.isShowing)
        val recorder = panel.getContent()!!
        fun shown(id: Int) = recorder.findViewById<View>(id).visibility == View.VISIBLE
        // The idle help names the member's 30 s limit.
        assertEquals(a.getString(R.string.recording_help_idle).format(30), recorder.findViewById<TextView>(R.id.help).text.toString())
        assertFalse(shown(R.id.become_a_member_button))

        val first = record(recorder, 4)
        // After 4 s the help reports the recorded length.
        assertEquals(a.getString(R.string.recording_help_recorded).format(4), recorder.findViewById<TextView>(R.id.help).text.toString())
        recorder.findViewById<View>(R.id.play_pause_stop).performClick(); frames(1)
        assertTrue(shown(R.id.audio_visualizer))
        // Idling 5 s outlasts the 4 s recording, so playback ends and the paused visualizer
        // replaces the playing one.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); frames(1)
        assertTrue(shown(R.id.audio_visualizer_paused) && !shown(R.id.audio_visualizer))
        // Deleting removes the recording's file and returns the panel to its start prompt.
        recorder.findViewById<View>(R.id.delete).performClick(); frames(1)
        assertFalse(first.exists())
        assertTrue(shown(R.id.start_recording_prompt))

        // 12 s stays within the member's 30 s limit, so saving keeps it.
        val voice = record(recorder, 12)
        recorder.findViewById<View>(R.id.save).performClick(); frames()
        assertFalse(panel.isShowing)
        // The saved recording gives the page a play button.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.voice_play_button).visibility)

        saveAndWait(a, root)
        val saved = card(-1)
        // The card stores the recorder's own output path, and that file still exists after the
        // save.
        assertEquals(voice.absolutePath, saved.message_voice_url)
        assertTrue(voice.exists())
        assertEquals("recording", saved.message_visual_type)
    }

    /** What the page's voice player holds, and whether it plays. */
    private fun voicePlayer(a: MainActivity): SimpleExoPlayer {
        // A by-lazy property keeps its delegate in a field named after it with "$delegate", and
        // reading value creates the handler if it does not exist yet.
        val handler = PageEditor::class.java.getDeclaredField("voiceMessageMediaHandler\$delegate").apply { isAccessible = true }
            .get(screen(a)).let { (it as Lazy<*>).value }
        // The player is the handler's private mediaPlayer field.
        return ExoPlayerHandler::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(handler) as SimpleExoPlayer
    }

    @Test
    @Config(instrumentedPackages = ["galvetro.cardsnacks.screens.voicerecorder"])
    fun aNewVoiceMessageReplacesTheOldOneAndCanBeRemoved() {
        val a = launch().get()
        // Granting the microphone first means the voice function asks for nothing.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        // An existing 4 s message is AAC in an MP4 container despite its .mp3 name; a draft
        // pointing at it starts with a play button.
        val old = File(app.filesDir, "voiceMessage_1.mp3")
        ffmpeg("-f", "lavfi", "-i", "sine=duration=4", "-c:a", "aac", "-f", "mp4", old.absolutePath)
        ShadowMediaMetadataRetriever.addMetadata(old.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000")
        val root = openPage(a, 1, Card(-1, message_voice_url = old.absolutePath))
        val play = root.findViewById<View>(R.id.voice_play_button)
        assertEquals(View.VISIBLE, play.visibility)

        function(root, R.string.voice).performClick(); frames(3)
        val recorder = root.findViewById<BottomDialog>(R.id.voice_recorder).getContent()!!
        // A 6 s recording replaces the 4 s message.
        record(recorder, 6)
        recorder.findViewById<View>(R.id.save).performClick(); frames()

        // the preview plays the new message; a second tap pauses it
        play.performClick(); frames(3)
        // Tapping play opens a choice, in which option 0 plays and option 1 removes.
        chooseOption(0)
        assertTrue(voicePlayer(a).playWhenReady)
        // A 6000 ms duration shows the player loaded the new message, not the old 4000 ms one.
        assertEquals(6000L, voicePlayer(a).duration)
        play.performClick(); frames(1)
        assertFalse(voicePlayer(a).playWhenReady)

        play.performClick(); frames(3)
        // Removal hides the play button, and the saved card then holds no voice URL.
        chooseOption(1)
        assertEquals(View.GONE, play.visibility)
        saveAndWait(a, root)
        assertEquals(null, card(-1).message_voice_url)
    }

    @Test
    @Config(instrumentedPackages = ["galvetro.cardsnacks.screens.voicerecorder"])
    fun aLongVoiceMessageOfANonMemberOpensTheMembershipPrompt() {
        // A non-member, whose idle help below names a 10 s limit.
        signIn(JAMES)
        val a = launch().get()
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val root = openPage(a, 1)
        function(root, R.string.voice).performClick(); frames(3)
        val recorder = root.findViewById<BottomDialog>(R.id.voice_recorder).getContent()!!
        assertEquals(a.getString(R.string.recording_help_idle).format(10), recorder.findViewById<TextView>(R.id.help).text.toString())
        // 11 s is one second over the limit.
        record(recorder, 11)
        recorder.findViewById<View>(R.id.save).performClick(); frames()

        // Saving an over-long message opens the premium prompt while the recorder stays open.
        val prompt = a.supportFragmentManager.findFragmentByTag("VoiceRecordingRequiresPremiumDialog")!!
        assertTrue(root.findViewById<BottomDialog>(R.id.voice_recorder).isShowing)
        // The prompt's button leads to the membership dialog, and until then the card holds no
        // voice URL.
        prompt.requireView().findViewById<View>(R.id.voice_recording_requires_premium_become_premium).performClick(); frames()
        val member = a.supportFragmentManager.findFragmentByTag("BecomeAMember")!!
        assertEquals(null, card(-1).message_voice_url)

        // once the purchase goes through, the recording is kept
        BillingTestHooks.answerPaid = true
        // With purchases answered as paid, continuing completes the purchase.
        member.requireView().findViewById<View>(R.id.continue_button).performClick(); frames()
        // The server now records the user as subscribed.
        assertTrue(server.userByPhone(JAMES).get("is_subscribed").asBoolean)
        // After the purchase the recorder closes and the page gains the recording's play button.
        assertFalse(root.findViewById<BottomDialog>(R.id.voice_recorder).isShowing)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.voice_play_button).visibility)
    }

    @Test
    fun theWebSearchScreenStartsACardFromAGifFromHomeAndFromAReceivedCard() {
        signIn(MARIA)
        val a = launch().get()
        // Only the card editor's onboarding is marked as seen, since this test stops in the card
        // editor.
        db { getSettingsDao().setBoolean("onboarding_cardeditor", true) }
        fun pickGif(row: Int): Card {
            // The GIF list on whatever screen is current; the picked card is read back using the
            // card editor's cardid argument.
            val list = screen(a).requireView().findViewById<RecyclerView>(R.id.gif_list)
            list.getChildAt(row).performClick(); settle()
            assertEquals(R.id.cardEditor, nav(a).currentDestination?.id)
            return card(screen(a).requireArguments().getInt("cardid"))
        }

        // The home screen's create button opens web search.
        a.findViewById<View>(R.id.create_button).performClick(); settle()
        assertEquals(R.id.webSearch, nav(a).currentDestination?.id)
        val fromHome = pickGif(2) // the second trending GIF
        assertEquals("gif", fromHome.cover_visual_type)
        assertEquals("${server.baseUrl()}/media/gif_party.gif", fromHome.cover_visual_url)

        // the last tile of a category's row on home searches for that category
        a.runOnUiThread { nav(a).popBackStack(R.id.mainScreen, false) }; settle()
        // The card row of the first category on home.
        val row = a.findViewById<RecyclerView>(R.id.categoriesList).getChildAt(0).findViewById<RecyclerView>(R.id.card_list)
        // Scrolling to the last item makes its view exist, so the last laid-out child is that
        // tile.
        row.scrollToPosition(row.adapter!!.itemCount - 1); frames(2)
        row.getChildAt(row.childCount - 1).performClick(); settle()
        assertEquals(R.id.webSearch, nav(a).currentDestination?.id)
        val found = screen(a).requireView().findViewById<RecyclerView>(R.id.gif_list)
        // The list's first child holds the search input, filled with the category's term.
        assertEquals("birthday", found.getChildAt(0).findViewById<TextView>(R.id.search_input).text.toString())
        assertEquals(3, found.adapter!!.itemCount) // the header and the two birthday GIFs

        // Loads received cards, and the preview below opens the card with id 3.
        a.downloadShoeboxCards(0, true); settle()
        a.runOnUiThread { nav(a).navigate(R.id.previewCard, bundleOf("card_id" to 3, "preview_type" to 2)) }; settle()
        // Replying from the preview opens web search, and picking a GIF there starts a card in the
        // editor.
        screen(a).requireView().findViewById<View>(R.id.send_card).performClick(); settle()
        val fromReply = pickGif(1) // the one GIF found for "Thank you"
        // The card made from the reply must have a smaller id than the one made from home.
        assertTrue(fromReply.id < fromHome.id)
        assertEquals("${server.baseUrl()}/media/gif_heart.gif", fromReply.cover_visual_url)
    }
}

/**
 * android-gif-drawable's decoder (GifInfoHandle's natives) read with the JDK's GIF reader: size,
 * frames and their delays. Frames are not drawn; the editor's layout and timing only need these.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
class ShadowGifInfoHandle {
    /**
     * A GIF's logical screen size and its frames' delays in ms; frame is the current frame's
     * index, volatile so a change on one thread is seen by others.
     */
    private class Gif(val width: Int, val height: Int, val delays: List<Int>) { @Volatile var frame = 0 }

    companion object {
        /**
         * Handles handed to the decoder's callers, each mapped to the GIF that was read when it
         * was opened.
         */
        private val gifs = ConcurrentHashMap<Long, Gif>()

        /**
         * Replaces the class's static initializer with nothing.
         */
        @JvmStatic @Implementation fun __staticInitializer__() {}

        /**
         * Reads every frame's metadata with the JDK's first GIF reader.
         */
        @JvmStatic @Implementation fun openFile(path: String): Long {
            val reader = ImageIO.getImageReadersByFormatName("gif").next()
            ImageIO.createImageInputStream(File(path)).use { input ->
                reader.input = input
                // delayTime is in hundredths of a second, so it is multiplied by 10 to give ms: 5
                // gives 50 ms, and a missing or unreadable value counts as 10, giving 100 ms.
                val delays = (0 until reader.getNumImages(true)).map { i ->
                    val control = (reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0") as IIOMetadataNode)
                        .getElementsByTagName("GraphicControlExtension").item(0) as IIOMetadataNode?
                    (control?.getAttribute("delayTime")?.toIntOrNull() ?: 10) * 10
                }
                // The canvas size comes from the stream's logical screen descriptor, not from
                // single frames.
                val screen = (reader.streamMetadata.getAsTree("javax_imageio_gif_stream_1.0") as IIOMetadataNode)
                    .getElementsByTagName("LogicalScreenDescriptor").item(0) as IIOMetadataNode
                // Handles count up from 1 as GIFs are opened, so the first is 1, the second 2, and
                // 0 is never handed out.
                return (gifs.size + 1L).also {
                    gifs[it] = Gif(screen.getAttribute("logicalScreenWidth").toInt(), screen.getAttribute("logicalScreenHeight").toInt(), delays)
                }
            }
        }

        @JvmStatic @Implementation fun getWidth(ptr: Long) = gifs.getValue(ptr).width
        @JvmStatic @Implementation fun getHeight(ptr: Long) = gifs.getValue(ptr).height
        @JvmStatic @Implementation fun getNumberOfFrames(ptr: Long) = gifs.getValue(ptr).delays.size
        /**
         * The total of all delays, so delays of 100, 100 and 50 ms give 250.
         */
        @JvmStatic @Implementation fun getDuration(ptr: Long) = gifs.getValue(ptr).delays.sum()

        /** Moves on one frame and answers how long it shows. */
        @JvmStatic @Implementation fun renderFrame(ptr: Long, bitmap: Bitmap): Long = gifs.getValue(ptr).run {
            // The index wraps after the last frame: with 3 frames, frame 2 moves on to 0, and that
            // frame's delay is returned.
            frame = (frame + 1) % delays.size
            delays[frame].toLong()
        }

        @JvmStatic @Implementation fun seekToTime(ptr: Long, time: Int, bitmap: Bitmap) = gifs.getValue(ptr).run {
            // Subtracts each frame's delay until the time left goes below zero, which picks the
            // frame the time falls in.
            var left = time
            // With delays of 100 ms each, 150 ms gives frame 1 and 0 ms gives frame 0; a time at
            // or past the total finds no frame and becomes 0.
            frame = delays.indexOfFirst { left -= it; left < 0 }.coerceAtLeast(0)
        }
    }
}
