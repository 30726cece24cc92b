/*
 * Shows the app's version name, version code and package name, which it reads from the package
 * manager, along with a back button that navigates up through the sidebar helper. It builds on
 * BaseFragment, leaves the status bar unchanged, and fills in the text once the view exists.
 */
package galvetro.cardsnacks.fragments

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.sidebarNavigateUp
import org.jetbrains.anko.sdk27.coroutines.onClick

class AppVersion : BaseFragment() {
    override fun getStatusBarType() = STATUS_BAR_NO_CHANGE

    override fun getLayoutId() = R.layout.app_version

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAndroidUI(
            this
            , requireView().findViewById(R.id.navbarBackground)
            , requireView().findViewById(R.id.statusbarBackground)
        )

        val back = requireView().findViewById<ImageView>(R.id.back)
        back.onClick {
            sidebarNavigateUp(this@AppVersion)
        }


        // Each lookup is wrapped in let, so a fragment with no context or no package info simply
        // leaves the text unfilled.
        context?.let { context ->
            context.packageManager?.let { packageManager ->
                packageManager.getPackageInfo(context.packageName, 0)?.let { packageInfo ->
                    val version = packageInfo.versionName
                    // API 28 (P) and later expose a Long code, while older releases only have the
                    // deprecated Int field; both print the same through %s.
                    val code = when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> packageInfo.longVersionCode
                        else -> @Suppress("DEPRECATION") packageInfo.versionCode
                    }
                    val package_ = packageInfo.packageName

                    // For versionName 1.2 and code 7, the first line reads "1.2 (7)" and the
                    // package name goes on the second line.
                    requireView().findViewById<TextView>(R.id.appVersion).text =
                        "%s (%s)\n%s".format(version, code, package_)
                }
            }
        }
    }
}
