/*
 * A settings screen that applies the shared Android UI setup to its navbar and status bar
 * background views and wires its back arrow to navigate up through the sidebar.
 */
package galvetro.cardsnacks.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.sidebarNavigateUp
import org.jetbrains.anko.sdk27.coroutines.onClick

class NotificationsConfig : BaseFragment()
{
  override fun getLayoutId() = R.layout.notifications_config
  override fun getStatusBarType() = -1


  override fun onViewCreated(view: View, savedInstanceState: Bundle?)
  {
    super.onViewCreated(view, savedInstanceState)

    setupAndroidUI( this, requireView().findViewById(R.id.navbarBackground), requireView().findViewById(R.id.statusbarBackground) )

    val back = requireView().findViewById<ImageView>(R.id.back)

    // The qualified this passes the fragment, because a bare this inside the Anko onClick lambda
    // refers to its coroutine scope.
    back.onClick { sidebarNavigateUp(this@NotificationsConfig ) }

  }



}
