/*
 * Carries apartment search criteria, which Gson serializes into a request body using the
 * PascalCase keys.
 */
package com.velberio.data.api.wrapper.request

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so callers pass only the criteria they need as named
 * arguments. With Gson's default settings, null fields are left out of the JSON. The list fields
 * send Int values, and the times go as plain strings that are not parsed or checked here.
 */
class ApartmentFilterRequest(
        @SerializedName("Street") var street: String? = null,
        @SerializedName("Latitude") var lat: Double? = null,
        @SerializedName("Longitude") var lng: Double? = null,
        @SerializedName("CostFrom") var costFrom: Double? = null,
        @SerializedName("CostTo") var costTo: Double? = null,
        @SerializedName("TimeBegin") var timeBegin: String? = null,
        @SerializedName("TimeEnd") var timeEnd: String? = null,
        @SerializedName("Floor") var floor: Int? = null,
        @SerializedName("PeopleId") var peopleId: Int? = null,
        @SerializedName("BathroomList") var bathroomList: ArrayList<Int>? = null,
        @SerializedName("BedsList") var bedsList: ArrayList<Int>? = null,
        @SerializedName("RoomsList") var roomsList: ArrayList<Int>? = null,
        @SerializedName("FurnitureList") var furnitureList: ArrayList<Int>? = null,
        @SerializedName("RuleHouseList") var ruleHouseList: ArrayList<Int>? = null,
        @SerializedName("MetroList") var metroList: ArrayList<Int>? = null
)
