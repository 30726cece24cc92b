/*
 * A fragment showing the sidebar_container layout. It sets up only the status bar background,
 * passing null for the navigation bar view, and returns false from keepLayout.
 */
package galvetro.cardsnacks.fragments

import android.os.Bundle
import android.view.View
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.setupAndroidUI

class SidebarContainer : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.sidebar_container
    override fun getStatusBarType(): Int = -1

    override fun keepLayout(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAndroidUI(this, null, requireView().findViewById<View>(R.id.statusbarBackground))
    }
}
