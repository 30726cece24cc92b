/*
 * A FrameLayout that inflates the add-your-own-music button layout into itself when it is
 * constructed.
 */
package galvetro.cardsnacks.screens.music

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import galvetro.cardsnacks.R

class AddYourOwnButtonView(context: Context) : FrameLayout(context) {

  init {
    View.inflate(context, R.layout.add_your_own_music_button, this)
  }
}
