/*
 * Collects a user's name, last name, middle name and email, submits them through
 * AuthorizationViewModel, and moves on to RegistrationActivity once the view model reports
 * success. onCreate injects dependencies, builds the view model, and wires four identical text
 * watchers that hide the error text and re-enable the save button once all four fields are
 * non-blank. It also sets a save handler that checks the fields in order before calling
 * sendRegistrationSettings, and then calls observeViewModel. The save button's background and
 * clickability are shared state, changed by both the watchers and the save handler.
 */
package com.velberio.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.velberio.App
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.isValidEmail
import com.velberio.common.visible
import com.velberio.domain.AuthorizationViewModel

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_registration_settings.*

class RegistrationSettingsActivity: BaseActivity() {

    // Set by App.component.inject in onCreate, and must be set before the ViewModelProvider call
    // reads it.
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    // Assigned in onCreate from the injected factory and scoped to this activity, so the same
    // instance survives configuration changes.
    private lateinit var viewModel: AuthorizationViewModel
    @Inject lateinit var preferencesManager: PreferencesManager

    // Layout handed to BaseActivity; the synthetic view references such as name_et, save_btn and
    // progress resolve against it.
    override fun getLayoutId(): Int {
        return R.layout.activity_registration_settings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dark status bar text is only available from API 23 (M), so the white bar and the text
        // colour switch are applied together behind this guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            changeStatusBarColor(R.color.colorWhite)
            changeStatusBarTextColor(true)
        }

        // Must run before the next line, because viewModelFactory is lateinit and reading it
        // uninjected throws UninitializedPropertyAccessException.
        App.component.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(AuthorizationViewModel::class.java)

        // The progress overlay swallows all touches while it is shown
        progress.setOnTouchListener { _, _ ->
            true
        }

        // Each of the four watchers re-checks all four fields, so typing in any one re-evaluates
        // the whole form. Example: name, last name and middle name are filled and email is blank,
        // so nothing changes; typing the first email character hides error_tv and makes save
        // clickable.
        name_et.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val name = name_et.text.toString().trim()
                // Values are trimmed first, so a field holding only spaces counts as empty. The
                // watchers only enable the button; only the save handler disables it.
                if (name.isNotEmpty()) {
                    val lastName = lastname_et.text.toString().trim()
                    if (lastName.isNotEmpty()) {
                        val middleName = middlename_et.text.toString().trim()
                        if (middleName.isNotEmpty()) {
                            val email = email_et.text.toString().trim()
                            if (email.isNotEmpty()) {
                                // Hides the error text that the save handler shows when a name
                                // field is blank.
                                findViewById<View>(R.id.error_tv).gone()
                                save_btn.setBackgroundResource(R.drawable.round_corners_violet_btn)
                                save_btn.isClickable = true
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Same whole-form check as the name watcher, triggered by edits to the last name.
        lastname_et.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val name = name_et.text.toString().trim()
                if (name.isNotEmpty()) {
                    val lastName = lastname_et.text.toString().trim()
                    if (lastName.isNotEmpty()) {
                        val middleName = middlename_et.text.toString().trim()
                        if (middleName.isNotEmpty()) {
                            val email = email_et.text.toString().trim()
                            if (email.isNotEmpty()) {
                                findViewById<View>(R.id.error_tv).gone()
                                save_btn.setBackgroundResource(R.drawable.round_corners_violet_btn)
                                save_btn.isClickable = true
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Same whole-form check, triggered by edits to the middle name.
        middlename_et.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val name = name_et.text.toString().trim()
                if (name.isNotEmpty()) {
                    val lastName = lastname_et.text.toString().trim()
                    if (lastName.isNotEmpty()) {
                        val middleName = middlename_et.text.toString().trim()
                        if (middleName.isNotEmpty()) {
                            val email = email_et.text.toString().trim()
                            if (email.isNotEmpty()) {
                                findViewById<View>(R.id.error_tv).gone()
                                save_btn.setBackgroundResource(R.drawable.round_corners_violet_btn)
                                save_btn.isClickable = true
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Same whole-form check, triggered by edits to the email.
        email_et.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val name = name_et.text.toString().trim()
                if (name.isNotEmpty()) {
                    val lastName = lastname_et.text.toString().trim()
                    if (lastName.isNotEmpty()) {
                        val middleName = middlename_et.text.toString().trim()
                        if (middleName.isNotEmpty()) {
                            val email = email_et.text.toString().trim()
                            // Here email only needs to be non-blank; its format is checked on
                            // save, so an address without a valid format can still re-enable the
                            // button.
                            if (email.isNotEmpty()) {
                                findViewById<View>(R.id.error_tv).gone()
                                save_btn.setBackgroundResource(R.drawable.round_corners_violet_btn)
                                save_btn.isClickable = true
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Closes the screen without sending anything.
        btn_close.setOnClickListener {
            finish()
        }


        // Save starts enabled, so an empty form can be submitted and get the error feedback.
        save_btn.setBackgroundResource(R.drawable.round_corners_violet_btn)
        save_btn.isClickable = true
        save_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Fields are checked in the order name, last name, middle name, email. Example:
                // name "Ann" and last name "  " trims to empty, so error_tv is shown and the
                // button greys out until a watcher sees all four fields filled.
                val name = name_et.text.toString().trim()
                if (name.isNotEmpty()) {
                    val lastName = lastname_et.text.toString().trim()
                    if (lastName.isNotEmpty()) {
                        val middleName = middlename_et.text.toString().trim()
                        if (middleName.isNotEmpty()) {
                            val email = email_et.text.toString().trim()
                            // This is the only place email format is checked; the fields are read
                            // and trimmed again for the request.
                            if (email.isValidEmail()) {
                                // The overlay appears before the request and stays until an
                                // observer hides it; its touch listener blocks input meanwhile, so
                                // save cannot be pressed twice.
                                progress.visible()
                                viewModel.sendRegistrationSettings(
                                        name_et.text.toString().trim(),
                                        lastname_et.text.toString().trim(),
                                        middlename_et.text.toString().trim(),
                                        email_et.text.toString().trim()
                                )
                            } else {
                                // On an invalid email, a long toast is shown and the button greys
                                // out; any edit that leaves all four fields non-blank re-enables
                                // it.
                                Toast.makeText(this@RegistrationSettingsActivity, "Введите корректный email", Toast.LENGTH_LONG).show()
                                save_btn.setBackgroundResource(R.drawable.round_corners_violet_light_btn)
                                save_btn.isClickable = false
                            }

                        } else {
                            error_tv.visible()
                            save_btn.setBackgroundResource(R.drawable.round_corners_violet_light_btn)
                            save_btn.isClickable = false
                        }
                    } else {
                        error_tv.visible()
                        save_btn.setBackgroundResource(R.drawable.round_corners_violet_light_btn)
                        save_btn.isClickable = false
                    }
                } else {
                    error_tv.visible()
                    save_btn.setBackgroundResource(R.drawable.round_corners_violet_light_btn)
                    save_btn.isClickable = false
                }
            }
        })

        // Observers are attached once, with this activity as the lifecycle owner.
        observeViewModel(viewModel)
    }

    // Both observers use this activity as lifecycle owner, so they stop delivering after it is
    // destroyed; each one hides the progress overlay first.
    private fun observeViewModel(viewModel: AuthorizationViewModel) {
        // Any emitted value counts as success; the payload is ignored.
        viewModel.sendRegistrationSettingsLiveData.observe(this, object : Observer<Any?> {
            override fun onChanged(t: Any?) {
                progress.gone()
                // The flag is written through the view model's preferencesManager, not through
                // this activity's injected field.
                viewModel.preferencesManager.isRegistrationComplete = true
                // Opens the next screen and then finishes, so pressing back does not return to
                // this form.
                RegistrationActivity.openRegistrationActivity(this@RegistrationSettingsActivity)
                finish()
            }
        })

        viewModel.errorLiveData.observe(this, object : Observer<String?> {
            override fun onChanged(t: String?) {
                // On error only the overlay is hidden; the message is not shown, and the typed
                // fields stay in place for a retry.
                progress.gone()
            }
        })
    }


    companion object {
        /**
         * A null context does nothing. FLAG_ACTIVITY_NEW_TASK lets callers start this screen from
         * a context that is not an activity.
         */
        fun openRegistrationSettingsActivity(ctx: Context?) {
            ctx?.let {
                val intent = Intent(it, RegistrationSettingsActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                it.startActivity(intent)
            }
        }
    }
}
