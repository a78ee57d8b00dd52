/*
 * Server reply for a lock: whether it can be opened, plus the lockData and lockMac strings.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class LockDataResponse(
    @SerializedName("canBeOpened") var canBeOpened: Boolean,
    @SerializedName("lockData") var lockData: String,
    @SerializedName("lockMac") var lockMac: String
)
