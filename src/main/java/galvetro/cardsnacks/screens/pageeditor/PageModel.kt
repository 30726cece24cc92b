package galvetro.cardsnacks.screens.pageeditor

import android.graphics.Color

/*
* Page contents: background color, placed objects and drawing
* */
data class PageModel(var backgroundColor: Int? = Color.WHITE,
                     var pageObjects: MutableList<PageObjectModel>? = null,
                     var drawing: List<PageObjectModelDraw>? = null){

}
