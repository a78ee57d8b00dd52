/*
 * Robolectric checks of the app's first screen. The intro activity must let go of its video player
 * when it is left during playback, and its skip button must hide itself and show the sign-in and
 * demo buttons.
 */
package com.velberio

import android.os.Looper
import android.view.View
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.velberio.presentation.activity.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun leavingTheIntroMidVideoReleasesItsPlayer() {
        val intro = Robolectric.buildActivity(OnboardingActivity::class.java).setup()
        val player = intro.get().findViewById<PlayerView>(R.id.high_page_video).player!!
        // Pausing and stopping, without destroying, is enough here: the player must already be
        // idle, so the activity releases it by onStop at the latest.
        intro.pause().stop()
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }

    @Test
    fun theAppStartsOnTheIntroWithItsSignInDemoAndSkipButtons() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val activity = launchApp()
        assertTrue(activity is OnboardingActivity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_skip).visibility)

        activity.findViewById<View>(R.id.btn_skip).performClick()
        // The click can post work to the main looper, and idling runs that work before the
        // visibility checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_reg_login).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_demo).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_skip).visibility)
    }
}
