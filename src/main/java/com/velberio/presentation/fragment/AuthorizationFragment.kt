/*
 * Collects a phone number for sign-in and submits it through AuthorizationViewModel. A number
 * passed in the arguments has its first "7" removed and is prefilled. This fragment is handed to
 * MaskWatcher as its PhoneListener, and onComplete shows or hides the send button. Sending
 * rebuilds the full number, stores it with a plus sign in PreferencesManager, shows the progress
 * overlay and calls sendPhone. The success stream hides the overlay and asks AuthorizationActivity
 * to open the code screen, while the error stream only hides the overlay.
 */
package com.velberio.presentation.fragment

import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.velberio.App
import com.velberio.R
import com.velberio.common.MaskWatcher
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.invisible
import com.velberio.common.visible
import com.velberio.domain.AuthorizationViewModel
import com.velberio.presentation.activity.AuthorizationActivity
import com.velberio.presentation.activity.OnboardingActivity
import com.velberio.presentation.interfaces.PhoneListener
import kotlinx.android.synthetic.main.fragment_authorization.*
import javax.inject.Inject

class AuthorizationFragment : BaseFragment(), PhoneListener {

    @Inject
    lateinit var preferencesManager: PreferencesManager

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: AuthorizationViewModel

    private val phonePrefix = "7"
    private val neededPhoneLength = 13

    /**
     * Holds the unprefixed number while prefilling, then the full prefixed number once sending
     * starts, which is the value openCodeFragment receives.
     */
    private var phone: String? = null

    override fun getLayoutId() = R.layout.fragment_authorization

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.component.inject(this)
        viewModel = ViewModelProvider(
            this,
            viewModelFactory
        ).get(AuthorizationViewModel::class.java)
        arguments?.getString("PHONE")?.let {
            // replaceFirst drops the first "7": "79001234567" becomes "9001234567", which fits the
            // ten-digit mask.
            phone = it.replaceFirst(phonePrefix, "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Swallow touches while the progress overlay is shown
        progress.setOnTouchListener { v, event -> true }
        setupViews()
        observeViewModel(viewModel)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Simulate a tap on the phone field to focus it, unless the view is gone by then
        Handler().postDelayed({
            // The Handler posts to the main thread's looper, so both synthetic events, a down and
            // then an up at the field's top-left corner, arrive there 100 ms after activity
            // creation.
            phone_et?.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN,
                    0f,
                    0f,
                    0
                )
            )
            phone_et?.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    0f,
                    0f,
                    0
                )
            )
        }, 100)
    }

    private fun observeViewModel(viewModel: AuthorizationViewModel) {
        viewModel.sendPhoneLiveData.observe(
            viewLifecycleOwner, Observer {
                // The cast requires this fragment to be hosted by AuthorizationActivity; phone
                // here is the prefixed value set by the send click.
                progress.gone()
                (activity as AuthorizationActivity).openCodeFragment(phone)
            }
        )
        viewModel.errorLiveData.observe(
            viewLifecycleOwner, Observer {
                progress.gone()
            }
        )
    }

    private fun setupViews() {
        phone_et.setSelection(0)
        phone_et.addTextChangedListener(
                MaskWatcher(
                    "### ### ## ##",
                    this
                )
        )
        // Set after the watcher is attached, so the prefilled number passes through the mask as if
        // typed.
        phone?.let {
            phone_et.setText(it)
        }

        btn_send_code.setOnClickListener {
            phone = getPhone()
            phone?.let {
                preferencesManager.phoneNumber = "+$it"
                progress.visible()
                viewModel.sendPhone(it)
            }
        }
        btn_back.setOnClickListener {
            OnboardingActivity.startActivityAfterOnboarding(context)
        }
        btn_close.setOnClickListener {
            activity?.finish()
        }
    }

    private fun getPhone(): String? {
        // Example: "900 123 45 67" loses its spaces and gains the prefix, giving "79001234567";
        // the result is never null, so the send click always proceeds.
        return phonePrefix + phone_et.text.toString().replace(" ", "")
    }

    override fun onComplete(isFull: Boolean) {
        if (isFull) {
            btn_send_code.visible()
        } else btn_send_code.invisible()
    }


}
