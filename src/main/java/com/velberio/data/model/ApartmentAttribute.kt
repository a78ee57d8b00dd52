/*
 * Holds an apartment attribute read by Gson from the JSON keys id, name, icon and linename, along
 * with unmapped drawableBlack and isChecked fields.
 */
package com.velberio.data.model

import com.google.gson.annotations.SerializedName

data class ApartmentAttribute (
      @SerializedName("id")
	    var id: Int?,

      @SerializedName("name")
      var name: String?,

      @SerializedName("icon")
      var icon: String?,

      @SerializedName("linename")
      var linename: String?,

      var drawableBlack: Int,

      var isChecked: Boolean = false
)
