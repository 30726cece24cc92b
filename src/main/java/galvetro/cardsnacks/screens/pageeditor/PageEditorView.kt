/*
 * Hosts the movable objects of one editable page and lets the user select them and drag,
 * pinch-scale or rotate them with one or two fingers. Every PageEditorObject added through the
 * one-argument addView override gets a touch listener. That listener tracks finger positions in
 * shared pointer fields and the last*Position fields, then hands the move to handleMoveEvent or
 * handleMultitouchRotScaling depending on mode. The same view group restores and captures the page
 * through PageModel via import_ and export. It also drives frame-by-frame rendering of video and
 * GIF children: setRenderingMode(true) is called first, renderFrame is then called per timestamp,
 * and setRenderingMode(false) restores editing.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max

import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.utils.NamedTypeface
import galvetro.cardsnacks.utils.getTypefaceInResourcesByName

class PageEditorView : RelativeLayout {

    /**
     * One tracked finger; x and y are overwritten in place on each ACTION_MOVE, so primaryPointer
     * and secondaryPointer always see current positions through the same instance held in
     * pointers.
     */
    data class PointerData(val pointerId: Int, var x: Float, var y: Float) {
        fun toString(hierarchy: Int): String {
            return "[$pointerId]: $x , $y ($hierarchy)"
        }
    }

    /**
     * onChangesMade fires on every ACTION_MOVE over an object and after deleteView; onEditView
     * fires only through editView.
     */
    interface Listener {
        fun onChangesMade()
        fun onEditView(v: View)
    }

    /**
     * ACTION_MOVE acts only on MOVING and MULTITOUCHROTSCALING; IDLE and ROTSCALING leave the
     * touched object unchanged there.
     */
    enum class TouchInteractionMode {
        IDLE, MOVING, MULTITOUCHROTSCALING, ROTSCALING
    }

    /**
     * The finger that drives dragging; on ACTION_POINTER_UP the secondary finger is promoted into
     * this slot when the primary one lifts.
     */
    var primaryPointer: PointerData? = null

    private var secondaryPointer: PointerData? = null

    /**
     * Every finger currently down on the selected object, in the order it touched; used to refill
     * primaryPointer and secondaryPointer when fingers lift.
     */
    private val pointers = arrayListOf<PointerData>()

    var selectedView: View? = null

    /**
     * Position of the primary finger at the previous event; subtracting it from the current
     * position gives the per-event drag delta.
     */
    val lastPrimaryPosition = PointF()
    private val lastSecondaryPosition = PointF()

    var mode = TouchInteractionMode.IDLE

    /**
     * Created and added as a child on first access, so the overlay joins the layout lazily; it
     * starts GONE until an object is selected.
     */
    private val objectSelectionView by lazy {
        ObjectSelectionView(context).apply {
            visibility = View.GONE
        }.also {
            addView(it)
        }
    }

    val objectShadowView by lazy {
        ObjectShadowView(context).apply {
            visibility = View.GONE
        }.also {
            addView(it)
        }
    }

    /**
     * Added full-size through the two-argument addView, which does not pass through the override
     * below, so it gets no object touch listener.
     */
    val drawLayer by lazy {
        PageEditorDrawLayer(context).also {
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    var listener: Listener? = null

    /**
     * Starts TRANSPARENT, so an exported page with no background set carries a transparent color
     * value.
     */
    private val backgroundColorPaint by lazy { Paint().apply {
        isAntiAlias = true
        isDither = true
        color = Color.TRANSPARENT
        style = Paint.Style.FILL
    } }

    /**
     * Set once a background color is applied; isPageEmpty then treats the page as non-empty even
     * with no objects.
     */
    private var backgroundSet = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Only PageEditorObject children get the touch and ready listeners; any other child is added
     * unchanged.
     */
    override fun addView(child: View?) {
        if (child is PageEditorObject) {
            child.setOnTouchListener { v, event ->
                val actionIndex = event.actionIndex
                val pointerId = event.getPointerId(actionIndex)
                var coords = floatArrayOf(event.getX(actionIndex), event.getY(actionIndex))

                // The touch coordinates are local to the touched object; mapping them through its
                // transform matrix gives positions that do not shift as the object itself
                // translates, rotates or scales, so consecutive deltas stay consistent while it
                // moves under the finger.
                v.matrix.mapPoints(coords)

                when (event.actionMasked) {
                    // A first finger on an object selects it, records the finger as primary and
                    // starts a drag.
                    MotionEvent.ACTION_DOWN -> {
                        selectedView = v; lastPrimaryPosition.x = coords[0]; lastPrimaryPosition.y = coords[1]
                        primaryPointer = PointerData(pointerId, coords[0], coords[1]).also { pointers.add(it) }

                        objectShadowView.visibility = View.VISIBLE
                        objectSelectionView.visibility = View.VISIBLE
                        objectShadowView.shadowedView = selectedView
                        objectSelectionView.decoratedView = selectedView

                        // This order sets the z-stack: the shadow sits under the selected object,
                        // and the selection frame and drawing layer sit above it.
                        objectShadowView.bringToFront()
                        selectedView?.bringToFront()
                        objectSelectionView.bringToFront()
                        drawLayer.bringToFront()

                        mode = TouchInteractionMode.MOVING

                    }
                    // Clears the list only; the pointer slots are replaced on the next
                    // ACTION_DOWN.
                    MotionEvent.ACTION_UP -> {
                        pointers.clear()
                        mode = TouchInteractionMode.IDLE
                    }
                    MotionEvent.ACTION_MOVE -> {
                        listener?.onChangesMade()
                        // Each finger is looked up by pointer id, because the index of a pointer
                        // inside the event can change between events.
                        for (i in 0 until event.pointerCount) {
                            val p = pointers.firstOrNull { it.pointerId == event.getPointerId(i) }
                            p?.run {
                                val coordinates = floatArrayOf(event.getX(i), event.getY(i))
                                v.matrix.mapPoints(coordinates)
                                x = coordinates[0]
                                y = coordinates[1]
                            }
                        }

                        when (mode) {
                            TouchInteractionMode.MOVING -> handleMoveEvent()
                            TouchInteractionMode.MULTITOUCHROTSCALING -> handleMultitouchRotScaling()
                            else -> {
                            }
                        }

                        // Stored after the handlers run, so the next move measures its delta from
                        // this event rather than from the drag start.
                        primaryPointer?.run { lastPrimaryPosition.x = x; lastPrimaryPosition.y = y }
                        secondaryPointer?.run { lastSecondaryPosition.x = x; lastSecondaryPosition.y = y }
                    }
                    // A second finger becomes secondary; a third or later finger only joins the
                    // list until a slot frees up.
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        pointers.add(PointerData(pointerId, coords[0], coords[1]).also {
                            if (secondaryPointer == null) secondaryPointer = it
                        })

                        mode = TouchInteractionMode.MULTITOUCHROTSCALING

                        // Resetting the last positions here makes the first pinch move measure
                        // from the moment the new finger landed, so the object does not jump.
                        primaryPointer?.run { lastPrimaryPosition.x = x; lastPrimaryPosition.y = y }
                        secondaryPointer?.run { lastSecondaryPosition.x = x; lastSecondaryPosition.y = y }
                    }
                    // For example, with A primary, B secondary and C also down: lifting A makes B
                    // primary, empties secondary, then C fills it and two fingers keep pinching.
                    MotionEvent.ACTION_POINTER_UP -> {
                        pointers.firstOrNull { it.pointerId == pointerId }?.run { pointers.remove(this) }

                        if (primaryPointer?.pointerId == pointerId) {
                            primaryPointer = secondaryPointer
                            secondaryPointer = null
                        }

                        if (secondaryPointer?.pointerId == pointerId) {
                            secondaryPointer = null
                        }

                        // With exactly one finger left, the gesture falls back to dragging with
                        // that finger.
                        if (pointers.isNotEmpty()) {
                            if (pointers.size == 1) {
                                mode = TouchInteractionMode.MOVING
                            }

                            if (primaryPointer == null) {
                                primaryPointer = pointers.first()
                            }

                            if (secondaryPointer == null) {
                                secondaryPointer = pointers.firstOrNull() { it != primaryPointer } // only if >2 fingers
                            }

                            // Last positions are reset to the remaining fingers so the next move
                            // does not see a jump from the lifted finger.
                            primaryPointer?.run { lastPrimaryPosition.x = x; lastPrimaryPosition.y = y }
                            secondaryPointer?.run { lastSecondaryPosition.x = x; lastSecondaryPosition.y = y }
                        } else {
                            // No fingers remain, so both slots are emptied.
                            primaryPointer = null
                            secondaryPointer = null
                        }
                    }
                }
                // Both overlays are redrawn on every event because they follow the selected
                // object's transform.
                invalidate()
                objectSelectionView.invalidate()
                objectShadowView.invalidate()
                // Consuming every event keeps the gesture on this object, and this layout's own
                // onTouchEvent does not see it.
                return@setOnTouchListener true
            }
            // When an object reports itself ready, it is selected and stacked exactly as on a tap.
            child.listener = object: PageEditorObject.Listener {
                override fun onObjectReady(v: PageEditorObject) {
                    objectShadowView.visibility = View.VISIBLE
                    objectSelectionView.visibility = View.VISIBLE
                    selectedView = child
                    objectShadowView.bringToFront()
                    selectedView?.bringToFront()
                    objectSelectionView.bringToFront()
                    drawLayer.bringToFront()
                    objectShadowView.shadowedView = selectedView
                    objectSelectionView.decoratedView = selectedView
                    objectShadowView.invalidate()
                    objectSelectionView.invalidate()
                }
            }
            super.addView(child)
        } else {
            super.addView(child)
        }
    }

    /**
     * Adds the primary finger's per-event delta to the object's translation; for example, last
     * (100, 50) and current (110, 45) move it by +10, -5.
     */
    private fun handleMoveEvent() {
        selectedView?.run {
            primaryPointer?.run {
                val diffX = x - lastPrimaryPosition.x
                val diffY = y - lastPrimaryPosition.y

                translationX += diffX
                translationY += diffY
            }
        }
    }

    /**
     * Pinch handler; the *Old values are computed from the current finger positions and the *New
     * values from the previous ones. Translation follows the midpoint, scale follows the ratio of
     * distances, and rotation follows the change in the angle between the fingers.
     */
    private fun handleMultitouchRotScaling() {
        selectedView?.run view@{
            primaryPointer?.run {
                val finger0 = PointF(x, y)

                secondaryPointer?.run {
                    val finger1 = PointF(x, y)

                    // For example, a previous pair at (0,0) and (100,0) and a current pair at
                    // (0,0) and (200,0) move the midpoint from (50,0) to (100,0), so translationX
                    // grows by 50.
                    val fingersCenterOld = (finger1.x + finger0.x)/2f to (finger1.y + finger0.y)/2f
                    val fingersCenterNew = (lastSecondaryPosition.x + lastPrimaryPosition.x)/2f to (lastSecondaryPosition.y + lastPrimaryPosition.y)/2f

                    val fingersDistOld = hypot(finger0.x-finger1.x, finger1.y-finger0.y)
                    val fingersDistNew = hypot(lastPrimaryPosition.x-lastSecondaryPosition.x, lastSecondaryPosition.y-lastPrimaryPosition.y)

                    val fingersAngleOld = atan2(finger0.x-finger1.x, finger1.y-finger0.y)
                    val fingersAngleNew = atan2(lastPrimaryPosition.x-lastSecondaryPosition.x, lastSecondaryPosition.y-lastPrimaryPosition.y)

                    // The ratio is current distance over previous distance, so 200 over 100
                    // doubles the scale; a previous distance of zero gives 1 to avoid dividing by
                    // zero.
                    val scaling = if (fingersDistNew == 0f) 1f else fingersDistOld / fingersDistNew
                    // Both angles are turned into degrees in Double, since PI is Double. With
                    // previous fingers (0,0),(100,0) the angle is -90; if the second finger moves
                    // to (0,100) it becomes 0, so the object rotates by +90, clockwise on screen.
                    val rotation = 180f * fingersAngleOld / PI

                    val deltaRotation = 180f * fingersAngleNew / PI

                    translationX += fingersCenterOld.first - fingersCenterNew.first
                    translationY += fingersCenterOld.second - fingersCenterNew.second
                    scaleX *= scaling
                    scaleY *= scaling
                    this@view.rotation += (rotation - deltaRotation).toFloat()
                }
            }
        }
    }

    /**
     * Single-finger rotate-and-scale around the object's centre. The finger's angle and distance
     * from that centre at the previous and current event give the rotation and the scale factor.
     * This method is only invoked from outside this file, since the touch listener never selects
     * ROTSCALING.
     */
    internal fun handleRotScaling() {
        selectedView?.run view@{
            primaryPointer?.run {
                val finger = PointF(x, y)
                // The centre of the object's layout box, mapped through the object's own transform
                // matrix.
                val handle = floatArrayOf(left + (right - left)/2.0f, top + (bottom - top)/2.0f)

                this@view.matrix.mapPoints(handle)

                // The y differences are taken as handle minus finger, so the angle grows
                // counter-clockwise on screen. With the handle at (0,0), a finger moving from
                // (100,0) to (0,-100) gives 0 then 90 degrees, and the rotation changes by -90.
                val fingersAngleNew = atan2(handle[1] - lastPrimaryPosition.y, lastPrimaryPosition.x - handle[0])
                val fingersAngleOld = atan2(handle[1] - finger.y, finger.x - handle[0])

                val deltaRotation = 180f * (fingersAngleNew - fingersAngleOld) / PI

                rotation += deltaRotation.toFloat()

                val fingersDistNew = hypot(handle[0] - lastPrimaryPosition.x, handle[1] - lastPrimaryPosition.y)
                val fingersDistOld = hypot(handle[0] - finger.x, handle[1] - finger.y)

                // Current distance over previous distance; moving from 50 to 100 pixels from the
                // centre doubles the scale.
                val scaling = fingersDistOld / fingersDistNew

                scaleX *= scaling
                scaleY *= scaling
            }
        }
    }

    internal fun editView(v: View) {
        listener?.onEditView(v)
    }

    /**
     * Removing the object also drops the selection and hides both overlays, so neither refers to a
     * view that has left the layout.
     */
    internal fun deleteView(v: View) {
        removeView(v)
        selectedView = null
        objectShadowView.visibility = View.GONE
        objectSelectionView.visibility = View.GONE
        invalidate()
        listener?.onChangesMade()
    }

    /**
     * A touch that reaches the page itself, and not an object, deselects everything. Returning
     * true for ACTION_DOWN keeps the rest of that gesture here.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                selectedView = null
                mode = TouchInteractionMode.IDLE
                objectSelectionView.decoratedView = null
                objectSelectionView.invalidate()
                objectSelectionView.visibility = View.GONE
                objectShadowView.shadowedView = null
                objectShadowView.invalidate()
                objectShadowView.visibility = View.GONE
                return true
            }
        }
        return false
    }

    fun setPageBackgroundColor(color: Int) {
        backgroundSet = true
        backgroundColorPaint.color = color
        // A ViewGroup skips onDraw until told otherwise, and onDraw paints this color.
        setWillNotDraw(false)
        invalidate()
    }

    /**
     * A background or any drawing content makes the page non-empty; otherwise it is empty only
     * when no child is a PageEditorObject. Reading drawLayer here creates it if it did not exist
     * yet.
     */
    fun isPageEmpty(): Boolean {
        return if (backgroundSet || drawLayer.childCount > 0) false
        else (0 until childCount).all { getChildAt(it) !is PageEditorObject }
    }

    /**
     * drawPaint fills the whole canvas, so the color lies under the children, which are drawn
     * after onDraw.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawPaint(backgroundColorPaint)
    }
    private var firstFrame = true
    /**
     * Rendering mode disables input and clears the selection. It prepares videos for frame
     * rendering, pauses GIFs and hides every child that is neither an object nor the drawing
     * layer, so only page content reaches renderFrame.
     */
    fun setRenderingMode(renderingMode: Boolean){
        if(renderingMode){
            isEnabled = false
            selectedView = null
            objectShadowView.visibility = View.GONE
            objectSelectionView.visibility = View.GONE
            firstFrame = true
            (0 until childCount).forEach {
                val v: View? = getChildAt(it)
                v?.let {
                    if (v is PageEditorObjectVideo){
                        v.prepareForRender()
                    } else if (v is PageEditorObjectGif){
                        v.pause()
                    }else if (v !is PageEditorDrawLayer && v !is PageEditorObject){
                        v.visibility = View.GONE
                    }
                }
            }
        } else {
            // Leaving rendering mode resumes media and shows the helper children again, but it
            // does not restore the previous selection.
            isEnabled = true
            (0 until childCount).forEach {
                val v: View? = getChildAt(it)
                v?.let {
                    if (v is PageEditorObjectVideo){
                        v.resume()
                    } else if (v is PageEditorObjectGif){
                        v.resume()
                    }else if (v !is PageEditorDrawLayer && v !is PageEditorObject){
                        v.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
    /**
     * Collects the video children in child order, which is also their z-order.
     */
    fun getVideos(): ArrayList<PageEditorObjectVideo>{
        return ArrayList<PageEditorObjectVideo>().apply {
            (0 until childCount).forEach {
                val v: View? = getChildAt(it)
                v?.let {
                    if (v is PageEditorObjectVideo){
                        add(v)
                    }
                }
            }
        }
    }

    /**
     * Seeks every video and GIF child to the same time and then draws the whole layout into a new
     * bitmap of the view's current size. RGB_565 has no alpha channel.
     */
    @Throws(InterruptedException::class)
    fun renderFrame(time: Long): Bitmap? {
        val bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bm)
        (0 until childCount).forEach {
            val v: View? = getChildAt(it)
            v?.let {
                if (v is PageEditorObjectVideo){
                    v.seekTo(time)
                } else if (v is PageEditorObjectGif){
                    // GIF seeking takes an Int, so the time is narrowed with toInt.
                    v.seekTo(time.toInt())
                }
            }
        }
        // Drawing the layout itself means the background paint, objects and drawing layer all
        // appear, in their z-order.
        draw(canvas)
        firstFrame = false
        return bm
    }
    /**
     * Renders the frame at time 0, scales it to the BuildConfig thumbnail size and recycles the
     * full-size bitmap, so only the scaled copy remains.
     */
    @Throws(InterruptedException::class)
    fun renderThumbnail(): Bitmap? {
        val bm = renderFrame(0L)
        bm?.let {
            val r =  Bitmap.createScaledBitmap(bm, BuildConfig.PAGE_EDITOR_RENDER_THUMBNAIL_WIDTH, BuildConfig.PAGE_EDITOR_RENDER_THUMBNAIL_HEIGHT, true).apply {
                bm.recycle()
            }
            return r
        }
        return null
    }
    /**
     * A page counts as a still image unless any child is a GIF or a video.
     */
    fun isImage(): Boolean{
        (0 until childCount).forEach {
            val v: View? = getChildAt(it)
            v?.let {
                if (v is PageEditorObjectGif){
                    return false
                }
                if (v is PageEditorObjectVideo){
                    return false
                }
            }
        }
        return  true
    }
    /**
     * The longest duration among object children, or 0 when there are none.
     */
    fun getDuration(): Long{
        var dur = 0L
        (0 until childCount).forEach {
            val v: View? = getChildAt(it)
            v?.run {
                if (v is PageEditorObject) dur = max(v.duration, dur)
            }
        }
        return  dur
    }
    /**
     * Any video child turns looping off; pages with only GIFs, images or text still loop.
     */
    fun shouldLoop(): Boolean{
        (0 until childCount).forEach {
            val v: View? = getChildAt(it)
            v?.run {
                if (v is PageEditorObjectVideo) return false
            }
        }
        return  true
    }
    /**
     * Applies the background first, then adds the objects in list order, which becomes their
     * z-order, and finally imports the drawing. Absent parts of the model are skipped.
     */
    fun import_(model: PageModel) {
        model.backgroundColor?.let { backgroundColor ->
            setPageBackgroundColor(backgroundColor)
        }

        model.pageObjects?.forEach { pageObject ->
            buildAndAddObjectFromModel(pageObject)
        }

        model.drawing?.run {
            drawLayer.import(this)
        }
    }

    /**
     * A null model adds nothing. Each object goes through the addView override, so restored
     * objects get the same touch and selection handling as new ones.
     */
    private fun buildAndAddObjectFromModel(model: PageObjectModel?) {
        model?.run {
            val v = when (model.type) {
                PageObjectModelType.GIF -> {
                    this@PageEditorView.run {
                    PageEditorObjectGif(context).also {
                        addView(it)
                        (model.data as PageObjectModelDataSource?)?.let { data ->
                            data.source?.apply {
                                it.initGif(this, false)
                            }
                        }
                    }
                    }
                }

                PageObjectModelType.IMAGE -> {
                    this@PageEditorView.run {
                    PageEditorObjectImage(context).also {
                    addView(it)
                    (model.data as PageObjectModelDataSource?)
                        ?.let { data ->
                        data.source?.apply {
                            it.initImage(this, false)
                        }
                    }
                    }
                    }
                }

                PageObjectModelType.VIDEO -> {
                    this@PageEditorView.run {
                        PageEditorObjectVideo(context).also {
                            addView(it)
                            // Video setup is posted to the object's message queue, so it runs
                            // after this method has applied the layout and transform values below.
                            it.post {
                                (model.data as PageObjectModelDataVideo?)?.let { data ->
                                    data.source?.apply {
                                        it.initVideo(this, data.from, data.to, false)
                                    }
                                }
                            }
                        }
                    }
                }

                PageObjectModelType.TEXT -> {
                    this@PageEditorView.run {
                        PageEditorObjectText(context).also {
                            addView(it)
                            (model.data as PageObjectModelDataText?)?.run {
                                // The font is looked up by name in resources, falling back to
                                // Typeface.DEFAULT when no match is found.
                                it.initText(this.text, this.color, NamedTypeface(this.font, "",getTypefaceInResourcesByName(context, this.font)?:Typeface.DEFAULT), this.gravity, false)
                            }
                        }
                    }
                }
            }

            // layoutParams is present here because addView has already attached the object; absent
            // sizes fall back to WRAP_CONTENT.
            with(v) {
                layoutParams.apply {
                    width = model.width ?: ViewGroup.LayoutParams.WRAP_CONTENT
                    height = model.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
                }

                translationX = model.translationX
                translationY = model.translationY
                // The pivot is set to the centre of the stored size, so restored rotation and
                // scale act about the middle; with no stored size it becomes 0.
                pivotX = (model.width ?: 0) / 2f
                pivotY = (model.height ?: 0) / 2f
                scaleX = model.scale
                scaleY = model.scale
                rotation = model.rotation
            }

        }
    }

    /**
     * The background is exported even when never set, as the paint's current color.
     */
    fun export(): PageModel {
        return PageModel(
            backgroundColor = backgroundColorPaint.color,
            pageObjects = getPageObjectsData(),
            drawing = drawLayer.export(),
        )
    }

    /**
     * Walks children in order, so the list keeps their z-order for import_. Only the four known
     * object types are saved.
     */
    private fun getPageObjectsData(): MutableList<PageObjectModel> {
        return ArrayList<PageObjectModel>().apply {
            for (i in 0 until childCount) {
                getChildAt(i)?.run {
                    if (this is PageEditorObject) {
                        // Only scaleX is saved because scaling here always applies the same factor
                        // to both axes.
                        val scale = this.scaleX
                        val rotation = this.rotation

                        val type: PageObjectModelType?
                        val data: PageObjectModelData?

                        when (this) {
                            is PageEditorObjectGif -> {
                                data = PageObjectModelDataSource(source)
                                type = PageObjectModelType.GIF
                            }
                            is PageEditorObjectImage -> {
                                data = PageObjectModelDataSource(source)
                                type = PageObjectModelType.IMAGE
                            }
                            is PageEditorObjectVideo -> {
                                data = PageObjectModelDataVideo(source, from, to)
                                type = PageObjectModelType.VIDEO
                            }
                            is PageEditorObjectText -> {
                                // A text object with no named typeface is saved with the font name
                                // "default".
                                data = PageObjectModelDataText(text.toString(), namedTypeface?.systemName ?: "default", currentTextColor,requestedAlignment)
                                type = PageObjectModelType.TEXT
                            }
                            else -> {
                                data = null
                                type = null
                            }
                        }

                        // Object subtypes other than the four handled above get a null type and
                        // data and are left out.
                        if (type != null && data != null) {
                            add(
                                PageObjectModel(
                                    type,
                                    translationX,
                                    translationY,
                                    scale,
                                    rotation,
                                    this.width,
                                    this.height,
                                    data
                                )
                            )
                        }
                    }
                }
            }
        }
    }
    /**
     * Forwards the host's resume to every video child; other children are not touched.
     */
    fun onResume() {
        (0 until childCount).forEach {
            getChildAt(it)?.let {
                if (it is PageEditorObjectVideo) {
                    it.onResume()
                }
            }
        }
    }

    /**
     * Forwards the host's pause to every video child only.
     */
    fun onPause() {
        (0 until childCount).forEach {
            getChildAt(it)?.let {
                if (it is PageEditorObjectVideo) {
                    it.onPause()
                }
            }
        }
    }

}
