/*
 * Shows an onboarding screen that streams a video and then offers registration/login or a demo.
 * Users whose registration flag is already set skip it and go straight to MapsActivity. onCreate
 * injects dependencies and checks that flag before any view setup. onStart builds and starts the
 * player from the server address. When the video ends or skip is pressed, the same steps hide the
 * video and skip button and reveal the login group, whose buttons are wired in setupViews.
 */
package com.velberio.presentation.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.velberio.common.UrlConstants
import com.velberio.App
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.presentation.adapter.OnboardingPagerAdapter
import com.velberio.presentation.interfaces.OnboardingClickListener
import javax.inject.Inject

class OnboardingActivity : BaseActivity(), OnboardingClickListener {

    lateinit var onboardAdapter: OnboardingPagerAdapter
    @Inject
    lateinit var preferencesManager: PreferencesManager
    companion object {
        const val FIRST_OPEN = "FIRST_OPEN"

        /**
         * Always sets FIRST_OPEN to true; with a null context the intent is built but no activity
         * is started, because startActivity is a safe call.
         */
        fun startActivityAfterOnboarding(context: Context?) {
            val intent = Intent(context, OnboardingActivity::class.java).apply {
                putExtra(FIRST_OPEN, true)
            }
            context?.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Must run before preferencesManager is read on the next lines, or the lateinit access
        // throws.
        App.component.inject(this)

        // Registered users never see onboarding; the return stops setupViews from running on a
        // finishing activity.
        if (preferencesManager.isRegistrationChatBotComplete)
        {
            MapsActivity.startMainActivity(this)
            finish()
            return
        }

        val isFirstOpen = intent?.extras?.getBoolean(FIRST_OPEN, false)

        // Lets the window extend outside the screen bounds, so the video can sit under the system
        // bars.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        setupViews()
    }

    override fun onStart() {
        super.onStart()
        // A new player is built and bound to the PlayerView on every onStart; the ended state, the
        // skip button and onStop release it.
        val player = SimpleExoPlayer.Builder(this).build()

        val playerView: PlayerView = findViewById(R.id.high_page_video)
        playerView.player = player

        // The port and path are appended to UrlConstants.SERVER, so SERVER must hold the scheme
        // and host without a port.
        val uri = Uri.parse("${UrlConstants.SERVER}:8080/a_video/iStock-1168571567.mp4")

        val dataSourceFactory =
            DefaultDataSourceFactory(this, Util.getUserAgent(this, "yourApplicationName"))

        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri)
        player.prepare(mediaSource)
        player.playWhenReady = true

        player.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Branches on player.playbackState, the player's current state; only STATE_ENDED
                // changes the UI.
                when (player.playbackState) {
                    Player.STATE_READY -> {
                        Log.e("", "")
                    }
                    Player.STATE_BUFFERING -> {
                        Log.e("", "")
                    }
                    //STATE_ENDED - Конец видео, прекратить воспроизведение видео
                    Player.STATE_ENDED -> {
                        // The player is reached through the PlayerView; the safe calls make these
                        // steps no-ops once the view holds no player.
                        findViewById<PlayerView>(R.id.high_page_video).player?.stop()
                        findViewById<PlayerView>(R.id.high_page_video).player?.release()
                        findViewById<PlayerView>(R.id.high_page_video).gone()
                        //показать кнопки регистрация/вход/демо
                        findViewById<Group>(R.id.login_group).visible()
                        findViewById<TextView>(R.id.welcome_desv_tv).gone()
                        findViewById<Button>(R.id.btn_skip).gone()
                    }
                }
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Pairs with onStart, so each started period of the activity builds one player and
        // releases it.
        findViewById<PlayerView>(R.id.high_page_video).player?.release()
    }

    private fun setupViews() {
        // Opens AuthorizationActivity on top without finishing, so back returns to this screen.
        findViewById<Button>(R.id.btn_reg_login).setOnClickListener {
            val intent = Intent(this, AuthorizationActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.btn_demo).setOnClickListener {
            MapsActivity.startMainActivity(this)
            // finishAffinity also closes the activities below this one that share its affinity, so
            // back cannot return to onboarding after entering the demo.
            finishAffinity()
        }

        // Repeats the STATE_ENDED steps, so skipping leaves the screen in the same state as a
        // finished video.
        findViewById<Button>(R.id.btn_skip).setOnClickListener {
            findViewById<PlayerView>(R.id.high_page_video).player?.stop()
            findViewById<PlayerView>(R.id.high_page_video).player?.release()
            findViewById<PlayerView>(R.id.high_page_video).gone()
            //показать кнопки регистрация/вход/демо
            findViewById<Group>(R.id.login_group).visible()
            findViewById<TextView>(R.id.welcome_desv_tv).gone()
            findViewById<Button>(R.id.btn_skip).gone()
        }
    }

    private fun initOnboardingViewPager() {

    }

    override fun getLayoutId(): Int = R.layout.activity_onboarding

    override fun onNextClick() {

    }


}
