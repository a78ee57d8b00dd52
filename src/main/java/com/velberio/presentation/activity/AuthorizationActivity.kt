/*
 * Handles the entry to sign-in. A user who already has a stored token is sent to the first
 * unfinished stage (registration settings, then chat-bot registration, then the map screen), and
 * this activity closes. Otherwise it hosts the phone-entry fragment in fragment_container.
 * openCodeFragment and openPhoneFragment switch between the code and phone fragments in that
 * container, passing the phone under PHONE.
 */
package com.velberio.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.velberio.App
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.presentation.fragment.AuthorizationCodeFragment
import com.velberio.presentation.fragment.AuthorizationFragment
import javax.inject.Inject

class AuthorizationActivity : BaseActivity() {

    @Inject
    lateinit var preferencesManager: PreferencesManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.component.inject(this)
        // The order of checks matters because settings completion is tested before the chat-bot
        // step. Each branch returns, so the fragment and status bar setup below never run for a
        // signed-in user.
        if (preferencesManager.token != null) {
            if (!preferencesManager.isRegistrationComplete) {
                RegistrationSettingsActivity.openRegistrationSettingsActivity(this)
                finish()
                return
            }
            if (!preferencesManager.isRegistrationChatBotComplete) {
                RegistrationActivity.openRegistrationActivity(this)
                finish()
                return
            }
            MapsActivity.startMainActivity(this)
            finish()
            return
        }
        // This runs only on first creation, because after recreation the fragment manager restores
        // the existing fragment and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            val mainFragment = AuthorizationFragment()
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, mainFragment)
                .commit()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            changeStatusBarColor(R.color.colorWhite)
            changeStatusBarTextColor(true)
        }
    }

    fun openCodeFragment(phone: String?) {
        // A null or empty phone leaves the current screen unchanged.
        if (phone.isNullOrEmpty()) {
            return
        }

        val authorizationFragment = AuthorizationCodeFragment().apply {
            arguments = Bundle().apply {
                putString(PHONE, phone)
            }
        }

        // The code fragment is added over the phone fragment with a back-stack entry, so back pops
        // it and shows the phone fragment again.
        supportFragmentManager
            .beginTransaction()
            .addToBackStack(null)
            .add(R.id.fragment_container, authorizationFragment)
            .commit()
    }

    fun openPhoneFragment(phone: String?) {
        val authorizationFragment = AuthorizationFragment().apply {
            if (!phone.isNullOrEmpty()) {
                arguments = Bundle().apply {
                    putString(PHONE, phone)
                }
            }
        }

        // Replacing without a back-stack entry discards the code fragment. With a null or empty
        // phone the new fragment gets no arguments at all.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, authorizationFragment)
            .commit()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    companion object {
        const val PHONE = "PHONE"

        fun openAuthorizationActivity(context: Context?) {
            if (context != null) {
                val intent = Intent(context, AuthorizationActivity::class.java).apply {
                    // NEW_TASK lets this start from a context that is not an activity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        }
    }
}
