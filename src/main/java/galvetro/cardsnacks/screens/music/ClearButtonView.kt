/*
 * A RelativeLayout that inflates the audio category clear button layout into itself at
 * construction.
 */
package galvetro.cardsnacks.screens.music

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class ClearButtonView(context: Context) : RelativeLayout(context) {

  init {
    View.inflate(context, R.layout.audio_category_clear_button_view, this)
  }
}
