/*
 * Holds one apartment as a single mutable record: address, entry codes and lock notes, attributes,
 * pricing, distances, photos, Wi‑Fi details and the state of a current order. It implements
 * java.io.Serializable, so every nested type (coordinates, metro stations, attributes) must also
 * be serializable, or writing it fails with NotSerializableException.
 */
package com.velberio.data.app

import java.io.Serializable

/**
 * equals, hashCode and copy cover every constructor field, and all fields are var, so changing one
 * after storing the object in a HashSet or map key alters its hash. isFavorite is the only field
 * with a default, and it sits mid-list, so leaving it out means passing every later argument by
 * name.
 */
data class ApartmentApp  (
    var id: Int,
    var describe: String,
    var street: String,
    var houseNumber: Int,
    var frontDoor: Int,
    var floor: Int,// Этаж,
    var flatNum: Int,
    var flatNumStr: String,
    var intercom: String,//Код от домофона
    var portalCode: String,//Код от подъезда
    var coordinates: ApartmentCoordinatesApp,// Координаты,
    var status: Int,
    var fullAddress: String,//Полный адрес
    var cost: Double,
    var price: Double,
    var distance: Double,
    var distanceToMetro: Double, // Расстояние до метро
    var distanceToMetroPublic: Double, //Расстояние до общественного транспорта
    var metroName: ArrayList<MetroStationApp>,// Станции метро
    var images: ArrayList<String>,// Фото
    var apartmentName: String,
    var furnitureNames: ArrayList<ApartmentAttributeApp>,// Названия спец. оборудования
    var bathroomName: ApartmentAttributeApp,
    var roomName: ApartmentAttributeApp,
    var peopleName: ApartmentAttributeApp,
    var bedsName: ApartmentAttributeApp,
    var firstFreeDate: String,
    var ruleHouseNames: ArrayList<ApartmentAttributeApp>,
    var currentTime: String,
    var timeStartOrder: String,
    var timeEndOrder: String,
    var apartmentPinCode: String,
    var orderId: Int,
    var orderStatus: Int,
    var isFavorite: Boolean = false,
    var commentTambur: String,
    var imageTambur: String,
    var commentLock: String,
    var imageLock: String,
    var commentDomophone: String,
    var imageDomophone: String,
    var disabled : Boolean,
    var wifi : String,
    var wifiPassword: String ) : Serializable
