/*
 * Gson fills this from a JSON body: one nullable list of ApartmentAttribute for each attribute
 * group, each read from the capitalized key in its @SerializedName.
 */
package com.velberio.data.api.wrapper.response

import com.google.gson.annotations.SerializedName
import com.velberio.data.api.wrapper.response.base.BaseResponse
import com.velberio.data.model.ApartmentAttribute

/**
 * Every list is nullable, so a group missing from the JSON leaves its property null rather than
 * empty, and callers must check it before iterating.
 */
class GetApartmentAttributesResponse(
    @SerializedName("BathroomList")
    var bathroomList: ArrayList<ApartmentAttribute>?,
    @SerializedName("BedsList")
    var bedsList: ArrayList<ApartmentAttribute>?,
    @SerializedName("RoomsList")
    var roomsList: ArrayList<ApartmentAttribute>?,
    @SerializedName("FurnitureList")
    var furnitureList: ArrayList<ApartmentAttribute>?,
    @SerializedName("MetroList")
    var metroList: ArrayList<ApartmentAttribute>?,
    @SerializedName("PeopleList")
    var peopleList: ArrayList<ApartmentAttribute>?,
    @SerializedName("StatusList")
    var statusList: ArrayList<ApartmentAttribute>?,
    @SerializedName("RuleHouseList")
    var ruleHouseList: ArrayList<ApartmentAttribute>?
) : BaseResponse()
