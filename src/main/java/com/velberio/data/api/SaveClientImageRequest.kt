/*
 * Gson body carrying one Base64 image, its file name, and a flag marking the last file.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class SaveClientImageRequest(

    @SerializedName("ImageBase64")
    var imageBase64: String,

    @SerializedName("FileName")
    var fileName: String,

    @SerializedName("IsLastFile")
    var isLastFile: Boolean
)
