/*
 * Runs the page editor of MainActivity under Robolectric as a user would: a draft card is written
 * to the database, the editor is opened for card -1 on page 0 (cover) or 1 (message), and each
 * test drives its function buttons, bottom panels and the PageEditorView with synthetic touch
 * events. Saving renders on a background thread, so saveAndWait pumps the main looper until
 * navigation leaves the editor; the card row is then read back to check the saved PageModel and
 * the rendered file. Video tests build and inspect media with the ffmpeg and ffprobe command-line
 * tools, and supply device picks through a content provider registered for the test plus shadow
 * metadata. Function buttons are addressed by index: 0 device media, 1 gif search, 2 text, 4
 * background colour, 5 drawing, 6 stickers.
 */
package galvetro.cardsnacks

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.gridlayout.widget.GridLayout
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.screens.pageeditor.BackgroundColorPickerDialog
import galvetro.cardsnacks.screens.pageeditor.DrawingToolboxDialog
import galvetro.cardsnacks.screens.pageeditor.PageEditor
import galvetro.cardsnacks.screens.pageeditor.PageEditorObjectImage
import galvetro.cardsnacks.screens.pageeditor.PageEditorObjectText
import galvetro.cardsnacks.screens.pageeditor.PageEditorView
import galvetro.cardsnacks.screens.pageeditor.PageModel
import galvetro.cardsnacks.screens.pageeditor.PageObjectModel
import galvetro.cardsnacks.screens.pageeditor.PageObjectModelDataText
import galvetro.cardsnacks.screens.pageeditor.PageObjectModelDraw
import galvetro.cardsnacks.screens.pageeditor.PageObjectModelType
import galvetro.cardsnacks.screens.pageeditor.TextSetupDialog
import galvetro.cardsnacks.views.BottomDialog
import galvetro.cardsnacks.views.CardFlippableView
import galvetro.cardsnacks.views.OnBoardingView
import galvetro.cardsnacks.views.PageIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The page editor as a user runs it: from a draft card, through its panels, to the saved page.
 * Media files are made with the machine's ffmpeg, which the renders use too.
 */
@RunWith(RobolectricTestRunner::class)
class PageEditorTest : AppTest() {

    /** Lets posted work, animations and layout run. */
    private fun frames(n: Int = 10) = repeat(n) {
        // Each step moves the main looper clock 50 ms forward so delayed posts and animations get
        // their turn, then settles; the default 10 steps cover half a second.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        settle()
    }

    private fun host(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * Card -1 is the draft that every openEditor call edits; a test may pass a card whose page
     * models are already set.
     */
    private fun draft(card: Card = Card(-1)) = db { getMainDao().insertCard(card) }

    private fun card(id: Int) = db { getMainDao().getCardSync(id) }!!

    /** Without [onboarding], the editor opens as it does once its onboarding has been seen. */
    private fun openEditor(a: MainActivity, page: Int, onboarding: Boolean = false): View {
        // Marking the onboarding as seen skips it; with onboarding true the stored flag is left
        // alone, so a second open after the onboarding was finished still skips it.
        if (!onboarding) db { getSettingsDao().setBoolean("onboarding_pageeditor", true) }
        // Always opens card -1; page chooses the cover or the message page.
        host(a).navController.navigate(R.id.pageEditor, bundleOf("cardId" to -1, "page" to page, "title" to "Page"))
        frames()
        // The root view of the fragment the host now shows; the cast fails the test if navigation
        // went anywhere else.
        return (host(a).childFragmentManager.primaryNavigationFragment as PageEditor).requireView()
    }

    /** Touches the colour picker on the colour at [index] of its 14. */
    private fun pick(picker: View, index: Int) {
        // The picker's inner width is split into 14 equal cells and x is the middle of cell index;
        // for example, with no padding and a width of 280, index 2 gives 2.5 × 20 = 50.
        val x = picker.paddingLeft + (index + 0.5f) * (picker.width - picker.paddingLeft - picker.paddingRight) / 14
        touch(picker, MotionEvent.ACTION_DOWN, x, picker.height / 2f); touch(picker, MotionEvent.ACTION_UP, x, picker.height / 2f)
    }

    private fun selectedDot(dots: ViewGroup) = (0 until dots.childCount).single {
        // The selected dot is the only one whose drawable was made from blue_circle; single fails
        // if none or more than one is.
        shadowOf(dots.getChildAt(it).findViewById<ImageView>(R.id.indicator).drawable).createdFromResId == R.drawable.blue_circle
    }

    /**
     * The function buttons are the children of functions_container, picked by position.
     */
    private fun button(root: View, index: Int) = root.findViewById<LinearLayout>(R.id.functions_container).getChildAt(index)

    private fun objects(page: PageEditorView) = (0 until page.childCount).map { page.getChildAt(it) }

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        // Down time and event time are both now; each event is recycled after dispatch because
        // obtain takes it from a pool.
        val t = SystemClock.uptimeMillis()
        MotionEvent.obtain(t, t, action, x, y, 0).also { v.dispatchTouchEvent(it) }.recycle()
    }

    /** One finger put down on the first point, moved through the others and lifted on the last. */
    private fun drag(v: View, vararg p: Pair<Float, Float>) {
        touch(v, MotionEvent.ACTION_DOWN, p.first().first, p.first().second)
        p.drop(1).forEach { touch(v, MotionEvent.ACTION_MOVE, it.first, it.second) }
        // A single point makes a tap: down, then up at the same spot. One frame afterwards lets
        // work posted by the gesture run.
        touch(v, MotionEvent.ACTION_UP, p.last().first, p.last().second); frames(1)
    }

    /** Fingers with ids from [firstId] on, at the given points, for a touch of several fingers. */
    private fun fingers(v: View, action: Int, firstId: Int, vararg p: Pair<Float, Float>) {
        // Pointer ids start at firstId so a later event can carry only the finger still down, for
        // example id 1 after id 0 lifts, while keeping its own id.
        val props = Array(p.size) { MotionEvent.PointerProperties().apply { id = firstId + it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(p.size) { MotionEvent.PointerCoords().apply { x = p[it].first; y = p[it].second; pressure = 1f; size = 1f } }
        val t = SystemClock.uptimeMillis()
        // The action passed in may carry a pointer index, as ACTION_POINTER_DOWN with index 1 does
        // in the two-finger test.
        MotionEvent.obtain(t, t, action, p.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0).also { v.dispatchTouchEvent(it) }.recycle()
    }

    /**
     * A text object 80 by 40 at (x, y), so its centre is (x + 40, y + 20); the handle arithmetic
     * in the message-page test starts from this.
     */
    private fun text(text: String, x: Float, y: Float) =
        PageObjectModel(PageObjectModelType.TEXT, x, y, width = 80, height = 40, data = PageObjectModelDataText(text))

    private fun addText(root: View, text: String) {
        // Button 2 opens the text panel; typing and pressing done add one text object to the page.
        button(root, 2).performClick(); frames()
        val setup = root.findViewById<BottomDialog>(R.id.text_setup_dialog).getContent() as TextSetupDialog
        setup.findViewById<EditText>(R.id.text_input).setText(text)
        setup.findViewById<View>(R.id.done).performClick(); frames()
    }

    /** The render holds the background thread until main-thread work is done, so only the main looper runs meanwhile. */
    private fun saveAndWait(a: MainActivity, root: View) {
        // Done starts the save. The loop idles the main looper in 10 ms steps and sleeps 5 ms of
        // real time so the render thread can progress. It stops once the destination is no longer
        // the editor, or after 120 s, in which case the assertions that follow fail.
        root.findViewById<View>(R.id.done).performClick()
        val end = System.currentTimeMillis() + 120000
        while (System.currentTimeMillis() < end && host(a).navController.currentDestination?.id == R.id.pageEditor) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); Thread.sleep(5)
        }
        frames(2)
    }

    /**
     * Runs ffmpeg overwriting the output and logging errors only; the exit code must be 0.
     */
    private fun ffmpeg(vararg args: String) =
        assertEquals(0, ProcessBuilder(listOf("ffmpeg", "-y", "-loglevel", "error") + args).redirectErrorStream(true).start().waitFor())

    /**
     * One line per stream of the file, giving its codec type, such as video or audio.
     */
    private fun streams(path: String) = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path)
        .start().inputStream.bufferedReader().readLines().filter { it.isNotBlank() }

    private fun pickFromDevice(a: MainActivity, root: View, file: File, name: String, durationMs: Int) {
        // A document URI for a Download file called name; the test.documents authority is served
        // by the provider registered next.
        val uri = Uri.parse("content://test.documents/document/primary%3ADownload%2F$name")
        // The provider types everything as video/mp4 and serves only openFile, giving the given
        // file read-only; queries return null.
        ShadowContentResolver.registerProviderInternal("test.documents", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?) = null
            override fun getType(u: Uri) = "video/mp4"
            override fun insert(u: Uri, v: ContentValues?) = null
            override fun delete(u: Uri, s: String?, args: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, args: Array<String>?) = 0
            override fun openFile(u: Uri, mode: String) = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        })
        // The shadow resolver also returns this stream for uri, for code that opens the URI as a
        // stream.
        shadowOf(app.contentResolver).registerInputStream(uri, file.inputStream())
        // The shadow retriever reports what it is given for the copies the editor makes.
        for (copy in listOf(File(app.filesDir, "$name.mp4"), File(app.filesDir, "pageEditor_-1_0/$name.mp4")))
            // Both a path data source and a file Uri data source are registered for each copy, so
            // either lookup finds a 320x240 video of durationMs with no rotation.
            for (source in listOf(DataSource.toDataSource(copy.absolutePath), DataSource.toDataSource(app, Uri.fromFile(copy))))
                mapOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "$durationMs", MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes",
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "320", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "240",
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0").forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(source, k, v) }
        // Storage permissions are granted before the pick so that no permission request interrupts
        // it.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Button 0 opens a chooser; its first item starts the system document picker.
        button(root, 0).performClick(); frames(3)
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        chooser.listView.performItemClick(chooser.listView, 0, 0); frames(3)
        val picker = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // The picker's result comes back as RESULT_OK with uri as its data, as if a user had
        // chosen the file.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        frames()
    }

    @Test
    fun aCoverWithTextBackgroundAndDrawingIsSavedAndLoadsBack() {
        val a = launch().get()
        draft()
        val root = openEditor(a, 0, onboarding = true)
        val page = root.findViewById<PageEditorView>(R.id.page_render)
        val onboarding = root.findViewById<OnBoardingView>(R.id.onboarding)
        assertEquals(View.VISIBLE, onboarding.visibility)
        val dots = onboarding.findViewById<PageIndicator>(R.id.page_indicator)
        assertEquals(3, dots.childCount)
        assertEquals(0, selectedDot(dots))
        onboarding.pages[0].performClick(); frames(1)
        assertEquals(1, selectedDot(dots))
        repeat(2) { onboarding.findViewById<View>(R.id.continue_button).performClick(); frames(1) }
        assertEquals(View.GONE, onboarding.visibility)
        // The row has seven function buttons once the onboarding is gone.
        assertEquals(7, root.findViewById<LinearLayout>(R.id.functions_container).childCount)
        assertTrue(page.width > 0 && page.height > 0)

        addText(root, "Hi there")
        assertEquals("Hi there", objects(page).filterIsInstance<PageEditorObjectText>().single().text.toString())

        button(root, 4).performClick(); frames()
        val colors = (root.findViewById<BottomDialog>(R.id.background_color_bottom_dialog).getContent() as BackgroundColorPickerDialog)
            .findViewById<GridLayout>(R.id.color_list)
        // The background panel offers 11 colours; the saved colour below comes from the third one.
        assertEquals(11, colors.childCount)
        colors.getChildAt(2).performClick(); frames()

        button(root, 5).performClick(); frames()
        val toolbox = root.findViewById<BottomDialog>(R.id.drawing_toolbox_bottom_dialog).getContent() as DrawingToolboxDialog
        // The drawing colour is cell 2 of the picker's 14, which is saved as rgb(255, 32, 0).
        pick(toolbox.findViewById(R.id.color_picker), 2)
        drag(page, 100f to 100f, 120f to 130f, 150f to 160f)
        drag(page, 30f to 30f, 60f to 60f)
        // Two strokes, then undo removes the later one. The stroke kept was put down at (100, 100)
        // and moved through (120, 130) and (150, 160), yet it saves as 120, 130, 150, 160: the
        // down point is not in the stored points.
        assertEquals(2, page.drawLayer.childCount)
        toolbox.findViewById<View>(R.id.undo).performClick(); frames()
        toolbox.findViewById<View>(R.id.ok).performClick(); frames()
        assertEquals(1, page.drawLayer.childCount)

        saveAndWait(a, root)
        assertFalse(host(a).navController.currentDestination?.id == R.id.pageEditor)
        val saved = card(-1)
        // A page with no video saves as a photo render with a thumbnail.
        assertEquals("photo", saved.cover_visual_type)
        assertTrue(File(saved.cover_visual_url!!).exists())
        assertTrue(File(saved.cover_thumbnail!!).exists())
        assertEquals(0xFF138086.toInt(), saved.coverPage!!.backgroundColor)
        assertEquals(PageObjectModelDraw(Color.rgb(255, 32, 0), mutableListOf(120f, 130f, 150f, 160f)), saved.coverPage!!.drawing!!.single())

        // Opened again, the onboarding stays away and the page is built from the saved model, strokes included.
        val reopened = openEditor(a, 0, onboarding = true)
        assertEquals(View.GONE, reopened.findViewById<View>(R.id.onboarding).visibility)
        val again = reopened.findViewById<PageEditorView>(R.id.page_render)
        assertEquals("Hi there", objects(again).filterIsInstance<PageEditorObjectText>().single().text.toString())
        // export() rebuilds the model from the views, so this equality shows the strokes survived
        // the round trip.
        assertEquals(saved.coverPage!!.drawing, again.export().drawing)
        assertEquals(0xFF138086.toInt(), again.export().backgroundColor)
    }

    @Test
    fun aMessagePageOpensFromTheCardEditorWithItsObjectsToMoveScaleRotateAndDelete() {
        val a = launch().get()
        // A message page with two texts is stored beforehand; the editor is reached through the
        // card editor's button on the back page and the first item of its menu.
        draft(Card(-1, message_visual_type = "photo", message_visual_url = server.baseUrl() + "/media/birthday_1.jpg",
            messagePage = PageModel(pageObjects = mutableListOf(text("Stay", 20f, 20f), text("Go", 20f, 200f)))))
        db { getSettingsDao().setBoolean("onboarding_pageeditor", true) }
        // The card editor takes cardid in lower case, unlike the page editor's cardId.
        host(a).navController.navigate(R.id.cardEditor, bundleOf("cardid" to -1)); frames()
        val cardEditor = host(a).childFragmentManager.primaryNavigationFragment!!.requireView()
        cardEditor.findViewById<View>(R.id.cover_message_container).performClick(); frames()
        cardEditor.findViewById<CardFlippableView>(R.id.cardView).pages[1].findViewById<View>(R.id.delete_edit_button).performClick(); frames()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.run { performItemClick(this, 0, 0) }; frames()
        assertEquals(R.id.pageEditor, host(a).navController.currentDestination?.id)
        val root = host(a).childFragmentManager.primaryNavigationFragment!!.requireView()
        assertEquals(a.getString(R.string.message_design), root.findViewById<TextView>(R.id.editor_title).text.toString())
        val page = root.findViewById<PageEditorView>(R.id.page_render)
        // Sorted by text and reversed, the list gives Stay first, then Go.
        val (stay, go) = objects(page).filterIsInstance<PageEditorObjectText>().sortedBy { it.text.toString() }.reversed()
        assertEquals(listOf(20f, 20f), listOf(stay.translationX, stay.translationY))

        // A drag that starts inside Stay's 80x40 box moves it by the finger's offset: (40, 30) to
        // (50, 40) adds (10, 10), so (20, 20) becomes (30, 30).
        drag(page, 40f to 30f, 50f to 40f)
        assertEquals(listOf(30f, 30f), listOf(stay.translationX, stay.translationY))
        // the corner handle turns the object about its centre (70, 50) and scales it with the finger's distance
        drag(page, 110f to 70f, 30f to 130f)
        // Seen from the centre (70, 50), the finger goes from (110, 70), which is (40, 20) away,
        // to (30, 130), which is (-40, 80) away. The angle turns from about 26.6° to about 116.6°,
        // a 90° turn. The distance grows from √2000 to √8000, which doubles the scale.
        assertEquals(90f, stay.rotation, 0.01f)
        assertEquals(2f, stay.scaleX, 0.01f)
        // A tap at (40, 220) falls inside Go, at (20, 200) with size 80x40, and selects it; a tap
        // on its top-left corner then removes it.
        drag(page, 40f to 220f)
        drag(page, 20f to 200f)
        assertFalse(go in objects(page))

        saveAndWait(a, root)
        assertEquals(R.id.cardEditor, host(a).navController.currentDestination?.id)
        val saved = card(-1)
        assertEquals("photo", saved.message_visual_type)
        // The render is stored under a name ending in _render.jpg, and the card points at that
        // file.
        assertTrue(saved.message_visual_url!!.endsWith("_render.jpg") && File(saved.message_visual_url!!).exists())
        val kept = saved.messagePage!!.pageObjects!!.single()
        // Values are rounded to two decimals before comparing, so float drift from the gesture
        // arithmetic does not matter.
        assertEquals(listOf(30f, 30f, 2f, 90f), listOf(kept.translationX, kept.translationY, kept.scale, kept.rotation).map { Math.round(it * 100) / 100f })
        assertEquals("Stay", (kept.data as PageObjectModelDataText).text)
    }

    /**
     * Text with a chosen font, colour and alignment on a coloured page is rendered and saved, then
     * reopened and edited in place.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text gets its real size, and so room for its handles
    fun aTextOnAColouredPageKeepsItsFontColourAndAlignmentAndATapOnItEditsIt() {
        val a = launch().get()
        draft()
        val root = openEditor(a, 0)
        button(root, 2).performClick(); frames()
        val setup = root.findViewById<BottomDialog>(R.id.text_setup_dialog).getContent() as TextSetupDialog
        setup.findViewById<EditText>(R.id.text_input).setText("Hello")
        // The font at position 5 of the list, which is saved as avenir_next_ltpro_demi.
        setup.findViewById<LinearLayout>(R.id.font_list).getChildAt(5).performClick()
        pick(setup.findViewById(R.id.color_picker), 2)
        setup.findViewById<View>(R.id.align_right).performClick()
        setup.findViewById<View>(R.id.done).performClick(); frames()
        button(root, 4).performClick(); frames()
        root.findViewById<BottomDialog>(R.id.background_color_bottom_dialog).getContent()!!.findViewById<GridLayout>(R.id.color_list).getChildAt(2).performClick(); frames()
        saveAndWait(a, root)
        // the rendered page shows the background colour (0x138086) in its 16-bit form
        val corner = File(card(-1).cover_visual_url!!).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.getPixel(1, 1)
        // Each channel may differ from 0x13, 0x80 and 0x86 by up to 8 either way.
        assertTrue(listOf(Color.red(corner) - 0x13, Color.green(corner) - 0x80, Color.blue(corner) - 0x86).all { it in -8..8 })
        val data = card(-1).coverPage!!.pageObjects!!.single().data as PageObjectModelDataText
        // Right alignment is stored as Gravity.END.
        assertEquals(PageObjectModelDataText("Hello", "avenir_next_ltpro_demi", Color.rgb(255, 32, 0), Gravity.END), data)

        // Opened again, a tap selects the text and its edit handle (top right) opens it as it was saved.
        val again = openEditor(a, 0)
        val page = again.findViewById<PageEditorView>(R.id.page_render)
        val text = objects(page).filterIsInstance<PageEditorObjectText>().single()
        assertEquals("avenir_next_ltpro_demi", text.namedTypeface!!.systemName)
        // The first tap, at the text's centre, selects it; the second, at its top-right corner,
        // hits the edit handle.
        drag(page, text.translationX + text.width / 2 to text.translationY + text.height / 2)
        drag(page, text.translationX + text.width to text.translationY)
        val edit = again.findViewById<BottomDialog>(R.id.text_setup_dialog).getContent() as TextSetupDialog
        assertEquals("Hello", edit.findViewById<EditText>(R.id.text_input).text.toString())
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.align_right_selected).visibility)
        edit.findViewById<EditText>(R.id.text_input).setText("Hello again")
        edit.findViewById<View>(R.id.done).performClick(); frames()
        // Editing changes that same view rather than adding a new text object.
        assertEquals(listOf(text), objects(page).filterIsInstance<PageEditorObjectText>())
        assertEquals("Hello again", text.text.toString())
        assertEquals(Color.rgb(255, 32, 0), text.currentTextColor)
    }

    @Test
    fun aDrawingAloneIsAChangeThatDoneSaves() {
        val a = launch().get()
        draft()
        val root = openEditor(a, 0)
        val page = root.findViewById<PageEditorView>(R.id.page_render)
        // An empty page shows page_empty until something is added to it.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.page_empty).visibility)
        button(root, 5).performClick(); frames()
        drag(page, 40f to 40f, 60f to 70f)
        root.findViewById<BottomDialog>(R.id.drawing_toolbox_bottom_dialog).getContent()!!.findViewById<View>(R.id.ok).performClick(); frames()
        assertEquals(View.GONE, root.findViewById<View>(R.id.page_empty).visibility)
        saveAndWait(a, root)
        // Only the point after the down point is saved: (40, 40) to (60, 70) stores 60, 70.
        assertEquals(listOf(60f, 70f), card(-1).coverPage!!.drawing!!.single().points)

        // a stroke more on the page as it loads back is a change too
        val again = openEditor(a, 0)
        button(again, 5).performClick(); frames()
        drag(again.findViewById(R.id.page_render), 40f to 40f, 80f to 90f)
        saveAndWait(a, again)
        // The new stroke is appended after the loaded one.
        assertEquals(listOf(listOf(60f, 70f), listOf(80f, 90f)), card(-1).coverPage!!.drawing!!.map { it.points })
        // and so is undoing one of the strokes it loaded
        val third = openEditor(a, 0)
        button(third, 5).performClick(); frames()
        // Undo removes the last stroke, which here is the second one loaded.
        third.findViewById<BottomDialog>(R.id.drawing_toolbox_bottom_dialog).getContent()!!.findViewById<View>(R.id.undo).performClick(); frames()
        saveAndWait(a, third)
        assertEquals(listOf(listOf(60f, 70f)), card(-1).coverPage!!.drawing!!.map { it.points })
    }

    @Test
    fun panelsCloseOnBackAndAnUnchangedPageLeavesUnsaved() {
        val a = launch().get()
        draft()
        val root = openEditor(a, 0)
        val page = root.findViewById<PageEditorView>(R.id.page_render)
        button(root, 2).performClick(); frames()
        root.findViewById<BottomDialog>(R.id.text_setup_dialog).run { getContent()!!.findViewById<View>(R.id.close).performClick(); frames(); assertFalse(isShowing) }
        // Each panel, opened by its button, closes on back instead of leaving the editor.
        for ((index, panel) in listOf(5 to R.id.drawing_toolbox_bottom_dialog, 4 to R.id.background_color_bottom_dialog, 6 to R.id.stickers_bottom_dialog)) {
            button(root, index).performClick(); frames()
            assertTrue(root.findViewById<BottomDialog>(panel).isShowing)
            a.onBackPressed(); frames()
            assertFalse(root.findViewById<BottomDialog>(panel).isShowing)
        }
        drag(page, 40f to 40f, 60f to 70f) // the drawing ended with its panel
        // Neither a stroke nor a text was added.
        assertEquals(listOf(0, 0), listOf(page.drawLayer.childCount, objects(page).count { it is PageEditorObjectText }))
        assertEquals(R.id.pageEditor, host(a).navController.currentDestination?.id)
        // With nothing changed, done leaves at once without waiting for a render, and no cover
        // page is written.
        root.findViewById<View>(R.id.done).performClick(); frames()
        assertFalse(host(a).navController.currentDestination?.id == R.id.pageEditor)
        assertEquals(null, card(-1).coverPage)
    }

    @Test
    fun stickersThatFailToLoadSayWhyAndTheOtherCategoriesStillShow() {
        val a = launch().get()
        draft()
        // The categories request fails: a toast shows unknown_error and the list is empty.
        server.failNext("stickers/categories", 500)
        var root = openEditor(a, 0)
        button(root, 6).performClick(); frames()
        assertEquals(a.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast())
        assertEquals(0, root.findViewById<BottomDialog>(R.id.stickers_bottom_dialog).getContent()!!.findViewById<RecyclerView>(R.id.music_list).adapter!!.itemCount)
        // Two backs: one closes the panel and one leaves the unchanged editor.
        a.onBackPressed(); a.onBackPressed(); frames()

        // Only the first category's stickers fail to load; that category is left out and Love
        // remains. Each failure was reported as a get_stickers_failed event, two in all.
        server.failNext("stickers/categories/1", 500)
        root = openEditor(a, 0)
        button(root, 6).performClick(); frames()
        val rows = root.findViewById<BottomDialog>(R.id.stickers_bottom_dialog).getContent()!!.findViewById<RecyclerView>(R.id.music_list)
        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("Love", rows.getChildAt(0).findViewById<TextView>(R.id.category_name).text.toString())
        assertEquals(2, server.events().count { it["event_name"].asString == "get_stickers_failed" })
    }

    @Test
    fun twoFingersTurnAndScaleAnObjectAndTheFingerLeftMovesIt() {
        val a = launch().get()
        draft(Card(-1, coverPage = PageModel(pageObjects = mutableListOf(text("Turn", 20f, 100f)))))
        val page = openEditor(a, 0).findViewById<PageEditorView>(R.id.page_render)
        val turn = objects(page).filterIsInstance<PageEditorObjectText>().single()
        fingers(page, MotionEvent.ACTION_DOWN, 0, 40f to 120f)
        // The second finger goes down as pointer index 1, shifted into the action. The fingers are
        // 40 apart, about the object's centre (60, 120).
        fingers(page, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 40f to 120f, 80f to 120f)
        // a quarter turn clockwise about the fingers' midpoint (60, 120), twice as far apart
        fingers(page, MotionEvent.ACTION_MOVE, 0, 60f to 80f, 60f to 160f)
        fingers(page, MotionEvent.ACTION_POINTER_UP, 0, 60f to 80f, 60f to 160f)
        // After finger 0 lifts, finger 1 alone moves from (60, 160) to (70, 170), shifting the
        // object by (10, 10), from (20, 100) to (30, 110).
        fingers(page, MotionEvent.ACTION_MOVE, 1, 70f to 170f)
        fingers(page, MotionEvent.ACTION_UP, 1, 70f to 170f)
        assertEquals(listOf(30f, 110f, 2f, 2f, 90f), listOf(turn.translationX, turn.translationY, turn.scaleX, turn.scaleY, turn.rotation).map { Math.round(it * 100) / 100f })
    }

    @Test
    fun stickersAndGifSearchFillThePage() {
        val a = launch().get()
        draft()
        val root = openEditor(a, 1)
        val page = root.findViewById<PageEditorView>(R.id.page_render)

        button(root, 6).performClick(); frames()
        val stickers = root.findViewById<BottomDialog>(R.id.stickers_bottom_dialog)
        val rows = stickers.getContent()!!.findViewById<RecyclerView>(R.id.music_list)
        // Two sticker categories, the first named Fun.
        assertEquals(2, rows.adapter!!.itemCount)
        val first = rows.getChildAt(0)
        assertEquals("Fun", first.findViewById<TextView>(R.id.category_name).text.toString())
        first.findViewById<RecyclerView>(R.id.stickers_list).getChildAt(0).performClick(); frames()
        assertFalse(stickers.isShowing)
        // Tapping the first sticker closes the panel and puts an image with that sticker's URL on
        // the page.
        assertEquals("${server.baseUrl()}/media/sticker_smile.png", objects(page).filterIsInstance<PageEditorObjectImage>().single().source)

        button(root, 1).performClick(); frames()
        val gifs = root.findViewById<BottomDialog>(R.id.web_search).getContent()!!.findViewById<RecyclerView>(R.id.gif_list)
        assertTrue(gifs.adapter!!.itemCount > 7) // the header, the first trending page and the next one
        val header = gifs.getChildAt(0)
        header.findViewById<EditText>(R.id.search_input).apply { setText("cat"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        frames()
        // A search for cat gives 3 items, and the stickers filter leaves 1.
        assertEquals(3, gifs.adapter!!.itemCount)
        header.findViewById<View>(R.id.filter_stickers).performClick(); frames()
        assertEquals(1, gifs.adapter!!.itemCount)
    }

    @Test
    fun aVideoFromTheDeviceIsRenderedWithItsSound() {
        val a = launch().get()
        draft()
        val root = openEditor(a, 0)
        val clip = File(app.cacheDir, "source.mp4")
        // A 3 s test pattern at 320x240 with a sine tone, encoded as H.264 with AAC sound.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=30", "-f", "lavfi", "-i", "sine=duration=3",
            "-shortest", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", clip.absolutePath)
        pickFromDevice(a, root, clip, "clip", 3000)
        val page = root.findViewById<PageEditorView>(R.id.page_render)
        // The editor copies the picked file into its pageEditor_-1_0 folder, and the page's video
        // plays that copy.
        assertEquals(File(app.filesDir, "pageEditor_-1_0/clip.mp4").absolutePath, page.getVideos().single().source)

        saveAndWait(a, root)
        val saved = card(-1)
        assertEquals("video", saved.cover_visual_type)
        // The saved render carries both a video stream and an audio stream.
        assertEquals(listOf("video", "audio"), streams(saved.cover_visual_url!!).sorted().reversed())
    }

    /** The picture's centre at [seconds] in the video at [path], as the colour channel that leads there: 0 red, 1 green, 2 blue. */
    private fun centreAt(path: String, seconds: Double): Int {
        // Seeks to seconds, takes one frame, crops a 2x2 block at the picture's centre and writes
        // raw RGB bytes; the first three bytes are the top-left pixel of that block.
        val rgb = ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", path, "-ss", "$seconds", "-frames:v", "1",
            "-vf", "crop=2:2:iw/2:ih/2", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start().inputStream.readBytes()
        // The index of the largest of that pixel's red, green and blue values.
        return (0..2).maxByOrNull { rgb[it].toInt() and 0xff }!!
    }

    @Test
    fun aVideoPlaysAtItsOwnSpeedFromItsFirstFrame() {
        val a = launch().get()
        draft()
        val root = openEditor(a, 0)
        val clip = File(app.cacheDir, "colours.mp4")
        // 25 frames a second: one green frame, red up to 1 s, blue after
        ffmpeg("-f", "lavfi", "-i", "color=green:size=320x240:rate=25:duration=0.04", "-f", "lavfi", "-i", "color=red:size=320x240:rate=25:duration=0.96",
            "-f", "lavfi", "-i", "color=blue:size=320x240:rate=25:duration=3", "-f", "lavfi", "-i", "sine=duration=4",
            "-filter_complex", "[0:v][1:v][2:v]concat=n=3:v=1:a=0[v]", "-map", "[v]", "-map", "3:a",
            "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", clip.absolutePath)
        pickFromDevice(a, root, clip, "colours", 4000)
        saveAndWait(a, root)
        val render = card(-1).cover_visual_url!!
        // Green at 0 s shows the render starts on the first frame. Red at 0.5 s and 0.9 s and blue
        // at 1.1 s and 3.0 s show that its timing matches the clip.
        assertEquals(listOf(1, 0, 0, 2, 2), listOf(0.0, 0.5, 0.9, 1.1, 3.0).map { centreAt(render, it) })
    }

    @Test
    fun aLongVideoIsTrimmedFirst() {
        val a = launch().get()
        draft()
        val root = openEditor(a, 0)
        val clip = File(app.cacheDir, "long.mp4")
        // 20 s of video with no sound.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=20:size=320x240:rate=30", "-c:v", "libx264", "-pix_fmt", "yuv420p", clip.absolutePath)
        pickFromDevice(a, root, clip, "long", 20000)
        val trimmer = root.findViewById<BottomDialog>(R.id.video_editor)
        assertTrue(trimmer.isShowing)
        // The trimmer opens for this clip, unlike the 3 s and 4 s ones, and its selection reads
        // the full 20s.
        assertEquals("20s", trimmer.getContent()!!.findViewById<TextView>(R.id.current_time_selection).text.toString())
        trimmer.getContent()!!.findViewById<View>(R.id.ok_button).performClick(); frames()
        val video = root.findViewById<PageEditorView>(R.id.page_render).getVideos().single()
        assertEquals(0L, video.from)
        // Accepting keeps a selection from 0 up to PAGE_EDITOR_RENDER_MAX_LENGTH.
        assertEquals(BuildConfig.PAGE_EDITOR_RENDER_MAX_LENGTH, video.to)
    }

    @Test
    fun aMessageWithAVoiceRecordingIsRenderedWithTheVoice() {
        val a = launch().get()
        val voice = File(app.filesDir, "voiceMessage_1.mp3")
        // A 4 s tone; the shadow retriever is given its 4000 ms duration directly.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=300:duration=4", "-c:a", "aac", "-f", "mp4", voice.absolutePath)
        ShadowMediaMetadataRetriever.addMetadata(voice.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000")
        draft(Card(-1, message_voice_url = voice.absolutePath))
        val root = openEditor(a, 1)
        // A card with a voice recording shows the play button on its message page.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.voice_play_button).visibility)
        addText(root, "Listen")
        saveAndWait(a, root)
        val saved = card(-1)
        // With a voice track, a message holding only text still renders as video, with an audio
        // stream.
        assertEquals("video", saved.message_visual_type)
        assertTrue("audio" in streams(saved.message_visual_url!!))
    }

    @Test
    fun leavingWithChangesAsksFirstAndAGifStartsANewCard() {
        val a = launch().get()
        draft()
        val root = openEditor(a, 0)
        addText(root, "Bye")
        // Back with an unsaved text asks before discarding; its negative button discards and
        // leaves without saving.
        a.onBackPressed(); frames(3)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(R.string.this_will_discard_changes), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); frames(3)
        assertFalse(host(a).navController.currentDestination?.id == R.id.pageEditor)
        assertEquals(null, card(-1).coverPage)

        // The web search screen, opened on its own, takes a search_term and fills its field with
        // it.
        host(a).navController.navigate(R.id.webSearch, bundleOf("search_term" to "party")); frames()
        val list = host(a).childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<RecyclerView>(R.id.gif_list)
        assertEquals("party", list.getChildAt(0).findViewById<EditText>(R.id.search_input).text.toString())
        // Child 0 is the header with the search field; child 1, tapped next, is the first result.
        assertEquals(4, list.adapter!!.itemCount)
        list.getChildAt(1).performClick(); frames()
        assertEquals(R.id.cardEditor, host(a).navController.currentDestination?.id)
        // Choosing a gif creates a new card, here -2, with the gif as its cover, and opens the
        // card editor on it.
        val gifCard = card(-2)
        assertEquals("gif", gifCard.cover_visual_type)
        assertNotNull(gifCard.cover_visual_url)
    }
}
