/*
 * Runs the screen where the user types a six-digit verification code for a phone number received
 * in the fragment arguments, and sends that code to AuthorizationViewModel. onCreate injects the
 * factory, creates the view model and reads the phone. onViewCreated wires the inputs, starts a
 * 30-second countdown before the resend button appears, and subscribes to three LiveData results.
 * Per-field key and text listeners move focus between fields and recolor their tints, and the last
 * field submits once all six are filled. The progress overlay is shown before each request, and
 * each of the three observers hides it again.
 */
package com.velberio.presentation.fragment

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.velberio.App
import com.velberio.R
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.domain.AuthorizationViewModel
import com.velberio.presentation.activity.MapsActivity
import com.velberio.presentation.activity.RegistrationActivity
import com.velberio.presentation.activity.RegistrationSettingsActivity

import javax.inject.Inject

class AuthorizationCodeFragment: BaseFragment() {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: AuthorizationViewModel

    /**
     * Assigned only when the arguments carry a "PHONE" string; sendCode and sendPhone both read
     * it, and reading a lateinit property that was never set throws.
     */
    lateinit var phone: String
    lateinit var codeInputsArray: ArrayList<EditText>

    /**
     * Created in onViewCreated, cancelled in onDestroyView and started again by the
     * sendPhoneLiveData observer after each resend.
     */
    lateinit var timer: CountDownTimer

    override fun getLayoutId(): Int = R.layout.fragment_authorization_code

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.component.inject(this)
        // Scoped to this fragment, so its LiveData and state last only as long as this fragment
        // instance.
        viewModel = ViewModelProvider(this, viewModelFactory).get(AuthorizationViewModel::class.java)

        val arguments = arguments
        if (arguments != null) {
            arguments.getString("PHONE")?.let { phone = it }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The progress overlay swallows touches so the inputs below stay blocked while loading
        requireView().findViewById<View>(R.id.progress).setOnTouchListener { view, motionEvent -> true }

        setupViews()
        setupCodeViews()

        // Thirty seconds in total with a tick each second; the label shows whole seconds by
        // integer division, so 29,600 ms remaining displays 29.
        timer = object : CountDownTimer(DateUtils.SECOND_IN_MILLIS.times(30), DateUtils.SECOND_IN_MILLIS) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                context?.let {
                    requireView().findViewById<TextView>(R.id.btn_repeat_send_code_after).text =
                        it.resources.getString(R.string.send_after) + " " + millisUntilFinished / DateUtils.SECOND_IN_MILLIS + "c"
                }
            }

            // Replaces the countdown label with the resend button so a new code can be requested.
            override fun onFinish() {
                requireView().findViewById<View>(R.id.btn_repeat_send_code_after).gone()
                requireView().findViewById<View>(R.id.btn_repeat_send_code).visible()
            }
        }.start()

        observeViewModel(viewModel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops pending ticks, because onTick and onFinish call requireView, which throws once the
        // view is gone.
        timer.cancel()
    }

    private fun setupCodeViews() {
        codeInputsArray = arrayListOf(
            requireView().findViewById(R.id.code1),
            requireView().findViewById(R.id.code2),
            requireView().findViewById(R.id.code3),
            requireView().findViewById(R.id.code4),
            requireView().findViewById(R.id.code5),
            requireView().findViewById(R.id.code6)
        )

        codeInputsArray[0].requestFocus()
        for (index in codeInputsArray.indices) {
            codeInputsArray[index].setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    // A delete on a non-empty field returns false so the EditText removes its own
                    // character; only a delete on an already empty field moves focus back.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (codeInputsArray[index].length() > 0) {
                            return false
                        }

                        // Field 0 has no predecessor, so focus stays on it.
                        if (index != 0)
                            codeInputsArray[index-1].requestFocus()
                        else codeInputsArray[index].requestFocus()

                        requireView().findViewById<View>(R.id.tv_wrong_code).gone()
                    }
                    // The key event is never consumed, so the EditText still gets its default
                    // handling.
                    return false
                }
            })
            // One flag per field, shared by that field's TextWatcher callbacks: beforeTextChanged
            // sets it, and afterTextChanged reads it to tell a removal from an entry.
            var isDeleting = false
            codeInputsArray[index].addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    editable?.let {
                        // On a deletion, every field from this index onward turns gray and every
                        // earlier field violet; deleting in the third field (index 2) leaves
                        // indices 0 and 1 violet and 2 to 5 gray.
                        if (isDeleting) {
                            for (i in codeInputsArray.indices) {
                                context?.let { context ->
                                    ViewCompat.setBackgroundTintList(
                                        codeInputsArray[i],
                                        ColorStateList.valueOf(
                                            ContextCompat.getColor(
                                                context,
                                                if (i >= index) R.color.colorGray else R.color.colorViolet
                                            )
                                        )
                                    )
                                }
                            }
                            return
                        }
                        // The last field has no successor, so it does not advance focus; instead
                        // it builds the code from all fields and returns.
                        if (index == codeInputsArray.size - 1) {
                            context?.let {
                                ViewCompat.setBackgroundTintList(
                                    codeInputsArray[index],
                                    ColorStateList.valueOf(
                                        ContextCompat.getColor(
                                            it,
                                            R.color.colorViolet
                                        )
                                    )
                                )
                            }

                            var code = ""
                            codeInputsArray.forEach { et -> code += et.text }
                            // Submits only when the joined text is exactly six characters; if any
                            // field is empty, nothing is sent until the missing digit is entered.
                            if (code.length == 6) {
                                requireView().findViewById<View>(R.id.tv_wrong_code).gone()
                                requireView().findViewById<View>(R.id.progress).visible()
                                viewModel.sendCode(phone, code)

                            }
                            return
                        }

                        // Middle fields: typing clears a previous wrong-code message and drops
                        // focus from this field.
                        requireView().findViewById<View>(R.id.tv_wrong_code).gone()
                        codeInputsArray[index].clearFocus()
                        // An edit that leaves the field empty neither colors it nor moves focus
                        // on.
                        if (editable.isNotEmpty()) {
                            context?.let {
                                ViewCompat.setBackgroundTintList(
                                    codeInputsArray[index],
                                    ColorStateList.valueOf(
                                        ContextCompat.getColor(
                                            it,
                                            R.color.colorViolet
                                        )
                                    )
                                )
                            }

                            // Safe to index forward because the last field returned earlier.
                            codeInputsArray[index + 1].requestFocus()
                        }
                    }
                }

                override fun beforeTextChanged(
                    charSequence: CharSequence, start: Int,
                    count: Int, after: Int
                ) {
                    // A removal replaces more characters than it inserts, for example deleting one
                    // digit gives count 1 and after 0.
                    isDeleting = count > after
                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}

            })
        }
    }



    private fun observeViewModel(viewModel: AuthorizationViewModel) {
        // Fires after a resend succeeds; start() on the existing timer begins the full 30 seconds
        // again while the countdown label takes the button's place.
        viewModel.sendPhoneLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<View>(R.id.progress).gone()
            requireView().findViewById<View>(R.id.btn_repeat_send_code_after).visible()
            requireView().findViewById<View>(R.id.btn_repeat_send_code).gone()
            timer.start()
        })

        viewModel.sendCodeLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<View>(R.id.progress).gone()
            // The result value picks the next screen: 0 settings, 1 registration, 2 the map; any
            // other value only finishes the activity.
            when (it) {
                0 -> RegistrationSettingsActivity.openRegistrationSettingsActivity(viewModel.context)
                1 -> RegistrationActivity.openRegistrationActivity(requireContext(), false)
                2 -> MapsActivity.startMainActivity(requireContext())
            }
            // Runs for every result, so this screen's activity is removed from the back stack once
            // a code result arrives.
            activity?.finish()
        })

        // Turns all six fields red and shows the wrong-code label; later edits hide the label
        // again. Because the resend click also shows the progress overlay, a failed resend lands
        // here too if it reports through errorLiveData.
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<View>(R.id.progress).gone()
            for (code in codeInputsArray)
                ViewCompat.setBackgroundTintList(
                    code,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            viewModel.context,
                            R.color.colorRed
                        )
                    )
                )
            requireView().findViewById<View>(R.id.tv_wrong_code).visible()
        })
    }

    private fun setupViews() {
        // Simulated tap on the first field so the keyboard comes up
        Handler().postDelayed({
            requireView().findViewById<View>(R.id.code1).dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN,
                    0.0f,
                    0.0f,
                    0
                )
            )
            // The matching ACTION_UP completes the simulated tap started by the ACTION_DOWN above,
            // both at the view's top-left corner.
            requireView().findViewById<View>(R.id.code1).dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    0.0f,
                    0.0f,
                    0
                )
            )
        }, 100)

        // The progress overlay shown here is hidden by the sendPhoneLiveData or errorLiveData
        // observer.
        requireView().findViewById<View>(R.id.btn_repeat_send_code).setOnClickListener {
            requireView().findViewById<View>(R.id.progress).visible()
            viewModel.sendPhone(phone)
        }

        // Back defers to the activity's own back handling, whereas close finishes the whole
        // activity.
        requireView().findViewById<View>(R.id.btn_back).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<View>(R.id.btn_close).setOnClickListener {
            activity?.finish()
        }
    }

}
