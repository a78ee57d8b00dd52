/*
 * Gson-mapped address record in which each property is filled from the JSON key named in its
 * @SerializedName. Renaming a Kotlin property leaves parsing intact, but editing an annotation
 * string breaks it. Every property is nullable, so JSON nulls map without error.
 */
package com.velberio.data.model

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover all twenty constructor properties. Coordinates
 * stay strings, and the geo_lon key fills geoLng.
 */
data class StructureItem(
    @SerializedName("value") var value: String?,
    @SerializedName("country") var country: String?,
    @SerializedName("country_iso_code") var countryIsoCode: String?,
    @SerializedName("city_with_type") var cityWithType: String?,
    @SerializedName("street_with_type") var streetWithType: String?,
    @SerializedName("street") var street: String?,
    @SerializedName("house_type") var houseType: String?,
    @SerializedName("house") var house: String?,
    @SerializedName("block_type") var blockType: String?,
    @SerializedName("block_type_full") var blockTypeFull: String?,
    @SerializedName("block") var block: String?,
    @SerializedName("flat_type") var flatType: String? ,
    @SerializedName("flat_type_full") var flatTypeFull: String?,
    @SerializedName("flat") var flat: String?,
    @SerializedName("geo_lat") var geoLat: String?,
    @SerializedName("geo_lon") var geoLng: String?,
    @SerializedName("metro") var metro : ArrayList<MetroStation>?,
    @SerializedName("beltway_hit") var beltwayHit: String?,
    @SerializedName("beltway_distance") var beltwayDistance: String?,
    @SerializedName("flat_area") var flatArea: String?
)
