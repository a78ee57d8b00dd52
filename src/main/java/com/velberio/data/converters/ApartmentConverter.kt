/*
 * Turns an ApartmentMobile from the data model into the ApartmentApp used by the app layer, and
 * every value it passes is non-null. convert reads each field and puts a default in place of null.
 * Nested values go to helpers: convertCoordinates for the location, convertAttribute for single
 * attributes and attribute lists, and convertMetro for stations. Each helper accepts null and
 * returns a fully defaulted object, so convert needs no null checks of its own for nested values.
 */
package com.velberio.data.converters

import com.velberio.data.app.ApartmentApp
import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.data.app.ApartmentCoordinatesApp
import com.velberio.data.app.MetroStationApp
import com.velberio.data.model.ApartmentAttribute
import com.velberio.data.model.ApartmentCoordinates
import com.velberio.data.model.ApartmentMobile
import com.velberio.data.model.MetroStation

object ApartmentConverter {

    /**
     * The ApartmentMobile itself must be non-null, but any of its fields may be null: numbers
     * default to 0 or 0.0, strings to empty and flags to false. Several local names differ from
     * the source ones (describe becomes description, frontDoor becomes numberEntry, intercom
     * becomes codeDomophone), and the named arguments below pair them back up.
     */
    fun convert(apartmentMobile: ApartmentMobile): ApartmentApp {
        val id: Int = apartmentMobile.id ?: 0
        // Null elements become empty strings rather than being dropped, so positions are kept:
        // ["a.jpg", null] gives ["a.jpg", ""]. A null list gives an empty ArrayList.
        val images: ArrayList<String> = ArrayList(apartmentMobile.images?.map { it ?: "" }.orEmpty())
        // This is a plain let, not ?.let, so the block also runs when coordinates is null, and
        // convertCoordinates turns that into (0.0, 0.0). The result is never null.
        val coordinates: ApartmentCoordinatesApp = apartmentMobile.coordinates.let { coordinatesDto: ApartmentCoordinates? ->
            convertCoordinates(coordinatesDto)
        }
        val apartmentName: String = apartmentMobile.apartmentName ?: ""
        // A missing bathroomName still yields an attribute object with id 0 and empty strings, not
        // null. The same holds for bedsName, peopleName and roomName.
        val bathroomName = convertAttribute(apartmentMobile.bathroomName)
        val bedsName = convertAttribute(apartmentMobile.bedsName)
        val cost: Double = apartmentMobile.cost ?: 0.0
        val description: String = apartmentMobile.describe ?: ""
        val distance: Double = apartmentMobile.distance ?: 0.0
        val distanceToMetro: Double = apartmentMobile.distanceToMetro ?: 0.0
        val distanceToMetroPublic: Double = apartmentMobile.distanceToMetroPublic ?: 0.0
        val freeDate: String = apartmentMobile.firstFreeDate ?: ""
        val numberApartment: Int = apartmentMobile.flatNum ?: 0
        val flatNumStr: String = apartmentMobile.flatNumStr ?: ""
        val floor: Int = apartmentMobile.floor ?: 0
        val numberEntry: Int = apartmentMobile.frontDoor ?: 0
        val fullAddress: String = apartmentMobile.fullAddress ?: ""
        // Each null entry in furnitureNames becomes a defaulted attribute instead of being
        // skipped, so the list length matches the source. ruleHouseNames and metroName are mapped
        // the same way.
        val furniture: ArrayList<ApartmentAttributeApp> = ArrayList(apartmentMobile.furnitureNames?.map { nameDto ->
            convertAttribute(nameDto)
        }.orEmpty())
        val houseNumber: Int = apartmentMobile.houseNumber ?: 0
        val codeDomophone: String = apartmentMobile.intercom ?: ""
        val isFavorite: Boolean = apartmentMobile.isFavorite ?: false
        val metroStation: ArrayList<MetroStationApp> = ArrayList(apartmentMobile.metroName?.map { metroStationDto ->
            convertMetro(metroStationDto)
        }.orEmpty())
        val people = convertAttribute(apartmentMobile.peopleName)
        val room = convertAttribute(apartmentMobile.roomName)
        val rules: ArrayList<ApartmentAttributeApp> = ArrayList(apartmentMobile.ruleHouseNames?.map { nameDto ->
            convertAttribute(nameDto)
        }.orEmpty())
        val status: Int = apartmentMobile.status ?: 0
        val street: String = apartmentMobile.street ?: ""
        val codePortal: String = apartmentMobile.portalCode ?: ""
        val price:Double = apartmentMobile.price ?: 0.0
        val commentTambur:String = apartmentMobile.commentTambur ?: ""
        val commentDomophone:String = apartmentMobile.commentDomophone ?: ""
        val commentLock:String = apartmentMobile.commentLock ?: ""
        val imageDomophone:String = apartmentMobile.imageDomophone ?: ""
        val imageLock:String = apartmentMobile.imageLock ?: ""
        val imageTambur:String = apartmentMobile.imageTambur ?: ""
        val disabled:Boolean = apartmentMobile.disabled ?: false
        val wifi: String = apartmentMobile.wifi ?: ""
        val wifiPassword: String = apartmentMobile.wifiPassword ?: ""

        // The unnamed values fill, in order, the parameters declared right after ruleHouseNames.
        return ApartmentApp(
            id = id,
            describe = description,
            street = street,
            houseNumber = houseNumber,
            frontDoor = numberEntry,
            floor = floor,
            flatNum = numberApartment,
            flatNumStr = flatNumStr,
            intercom = codeDomophone,
            portalCode = codePortal,
            coordinates = coordinates,
            status = status,
            fullAddress = fullAddress,
            cost = cost,
            price = price,
            distance = distance,
            distanceToMetro = distanceToMetro,
            distanceToMetroPublic = distanceToMetroPublic,
            metroName = metroStation,
            images = images,
            apartmentName = apartmentName,
            furnitureNames = furniture,
            bathroomName = bathroomName,
            roomName = room,
            peopleName = people,
            bedsName = bedsName,
            firstFreeDate = freeDate,
            ruleHouseNames = rules,
            "",
            "",
            "",
            "",
            -1,
            0,
            isFavorite = isFavorite,
            commentTambur = commentTambur,
            imageTambur = imageTambur,
            commentLock = commentLock,
            imageLock = imageLock,
            commentDomophone = commentDomophone,
            imageDomophone = imageDomophone,
            disabled = disabled,
            wifi = wifi,
            wifiPassword = wifiPassword
        )
    }

    /**
     * Station ids default to 0L, a Long, while attribute ids default to the Int 0. A null station
     * gives an object with that id and three empty strings.
     */
    private fun convertMetro(metroStation: MetroStation?): MetroStationApp {
        val id = metroStation?.id ?: 0L
        val name = metroStation?.name ?: ""
        val icon = metroStation?.icon ?: ""
        val lineName = metroStation?.lineName ?: ""

        return MetroStationApp(
            id = id,
            icon = icon,
            name = name,
            lineName = lineName
        )
    }

    /**
     * Gives the same defaults as ApartmentAttributeConverter.convert. convert uses it for the four
     * single attributes and for the furniture and house-rule lists.
     */
    private fun convertAttribute(apartmentAttribute: ApartmentAttribute?): ApartmentAttributeApp {
            val id = apartmentAttribute?.id ?: 0
            val icon = apartmentAttribute?.icon ?: ""
            val name = apartmentAttribute?.name ?: ""
            val isChecked = apartmentAttribute?.isChecked ?: false
            val linename = apartmentAttribute?.linename ?: ""
            val drawableBlack = apartmentAttribute?.drawableBlack ?: 0

            return ApartmentAttributeApp(
                id = id,
                name = name,
                icon = icon,
                linename = linename,
                drawableBlack = drawableBlack,
                isChecked = isChecked
            )
    }

    /**
     * This helper is public, unlike the other two. Each coordinate defaults on its own, so lat
     * 55.7 with a null lng comes out as (55.7, 0.0), and a null point comes out as (0.0, 0.0).
     */
    fun convertCoordinates(apartmentCoordinates: ApartmentCoordinates?): ApartmentCoordinatesApp {
        val lat: Double = apartmentCoordinates?.lat ?: 0.0
        val lng: Double = apartmentCoordinates?.lng ?: 0.0

        return ApartmentCoordinatesApp(
            lat = lat,
            lng = lng
        )
    }
}
