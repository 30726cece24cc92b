/*
 * Shows the page editor onboarding view at most once, tracked by a boolean setting. run reads the
 * flag, then marks it as seen before deciding. If the settings DAO is null, the flag reads as
 * false, so onboarding is shown but nothing is stored.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.view.View

import galvetro.cardsnacks.R
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.views.OnBoardingView

internal class PageEditorOnboardingCheck(private val editor: PageEditor) : Runnable {

    override fun run() {
        val shouldSkipOnboarding =
            editor.getSettingsDao()?.getBoolean("onboarding_pageeditor") ?: false
        editor.getSettingsDao()?.setBoolean("onboarding_pageeditor", true)
        if (!shouldSkipOnboarding) {
            // The view change is posted so it runs on the UI thread.
            editor.view!!.findViewById<OnBoardingView>(R.id.onboarding)?.post {
                editor.view!!.findViewById<OnBoardingView>(R.id.onboarding)?.run {
                    visibility = View.VISIBLE
                }
            }
        }
    }
}
