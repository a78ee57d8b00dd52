/*
 * Callback passing the RegistrationChatModel whose document was clicked.
 */
package com.velberio.presentation.interfaces

import com.velberio.presentation.model.registration.RegistrationChatModel

interface RegistrationListener {
    fun documentClicked(model: RegistrationChatModel)
}
