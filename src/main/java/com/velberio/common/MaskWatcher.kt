/*
 * Formats typed text against a mask where '#' marks a character the user enters and the mask's
 * other characters are filled in automatically. The listener learns on every change whether the
 * text has reached 13 characters. beforeTextChanged records deletions so that afterTextChanged
 * skips formatting for them.
 */
package com.velberio.common

import android.text.Editable
import android.text.TextWatcher

import com.velberio.presentation.interfaces.PhoneListener

class MaskWatcher(private val mask: String, private val listener: PhoneListener?) : TextWatcher {

    private var isRunning = false
    private var isDeleting = false
    val maxSymbols = 13

    override fun beforeTextChanged(
        charSequence: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
        // True when more characters go than come, for example a backspace (count 1, after 0).
        isDeleting = count > after
    }

    override fun onTextChanged(
        charSequence: CharSequence, start: Int,
        before: Int, count: Int
    ) {
    }

    override fun afterTextChanged(editable: Editable) {
        listener ?. onComplete(editable.length == maxSymbols)

        // Editing the Editable below calls afterTextChanged again, and isRunning stops that nested
        // call.
        if (isRunning || isDeleting) {
            return
        }
        isRunning = true
        val editableLength: Int = editable.length
        // With mask "###-##", typing a third digit gives length 3. mask[3] is '-', so it is
        // appended to give "123-".
        if (editableLength < mask.length) {
            if (mask[editableLength] != '#') {
                editable.append(mask[editableLength])
            } else if (mask[editableLength - 1] != '#') {
                editable.insert(
                    editableLength - 1, mask,
                    editableLength - 1, editableLength
                )
            }
        }
        isRunning = false
    }
}
