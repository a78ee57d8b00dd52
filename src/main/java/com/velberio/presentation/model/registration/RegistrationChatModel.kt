/*
 * Mutable holder for one registration chat entry; every property has a default, so callers create
 * it empty and set only the fields they need.
 */
package com.velberio.presentation.model.registration

class RegistrationChatModel() {
    var messageText: String = ""
    var isUserMessage: Boolean = false
    var fileInfo: String = ""
    var firstVariant: String = ""
    var secondVariant: String = ""
    var isRussianCitizenship: Boolean = true
    var isFile: Boolean = false
    var isLock: Boolean = false
    var drawableResourceId: Int? = null
    var filePath: String? = null
    var url: String? = null
}
