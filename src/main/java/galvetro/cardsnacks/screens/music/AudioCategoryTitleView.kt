/*
 * A RelativeLayout that inflates the audio category title layout into itself; FilteredMusicAdapter
 * fills its category_title text on bind.
 */
package galvetro.cardsnacks.screens.music

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class AudioCategoryTitleView(context: Context) : RelativeLayout(context) {

  init {
    View.inflate(context, R.layout.audiocategory_title_view, this)
  }
}
