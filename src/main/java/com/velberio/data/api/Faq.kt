/*
 * Gson model of one question and its answer; isExpanded has no annotation, so Gson maps it by
 * field name.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class Faq(
    @SerializedName("Question") var question: String,
    @SerializedName("Answer") var answer: String,
    var isExpanded: Boolean = false
)
