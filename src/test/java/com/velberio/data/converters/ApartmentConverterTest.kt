/*
 * Feeds server-shaped JSON through Gson into ApartmentMobile and then ApartmentConverter. It
 * checks that each field lands on the app model and what the model holds when fields are absent.
 */
package com.velberio.data.converters

import com.google.gson.Gson
import com.velberio.data.model.ApartmentMobile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ApartmentConverterTest {

    private fun convert(json: String) = ApartmentConverter.convert(Gson().fromJson(json, ApartmentMobile::class.java))

    @Test
    fun mapsTheServerFieldsOntoTheAppModel() {
        val apartment = convert(
            """{"Id":7,"Describe":"Светлая","FrontDoor":2,"FlatNum":41,"TamburPin":"1234","Cost":2500.0,"Price":3000.0,
               "ApartmentName":"Арбат","MetroName":[{"id":3,"name":"Смоленская","icon":"m3.png","LineName":"Синяя"}],
               "RuleHouseNames":[{"id":1,"name":"Не курить"}],"FirstFreeDate":"2026-12-20T00:00:00","Disabled":true}"""
        )
        assertEquals(7, apartment.id)
        assertEquals("Светлая", apartment.describe)
        assertEquals(2, apartment.frontDoor)
        assertEquals(41, apartment.flatNum)
        // The server's TamburPin arrives as portalCode; the other fields keep their names apart
        // from the leading capital.
        assertEquals("1234", apartment.portalCode)
        assertEquals(2500.0, apartment.cost, 0.0)
        assertEquals(3000.0, apartment.price, 0.0)
        assertEquals("Арбат", apartment.apartmentName)
        // MetroName is a list of nested objects; only its first entry is checked, including its
        // LineName.
        assertEquals("m3.png", apartment.metroName[0].icon)
        assertEquals("Синяя", apartment.metroName[0].lineName)
        assertEquals("Не курить", apartment.ruleHouseNames[0].name)
        assertEquals("2026-12-20T00:00:00", apartment.firstFreeDate)
        assertTrue(apartment.disabled)
    }

    @Test
    fun missingFieldsGetDefaultsAndNoReservation() {
        // From an empty object, numbers become 0, lists empty, nested objects present with id 0,
        // strings empty and flags false. orderId becomes -1, the value that stands for no
        // reservation.
        val apartment = convert("{}")
        assertEquals(0.0, apartment.cost, 0.0)
        assertTrue(apartment.ruleHouseNames.isEmpty())
        assertEquals(0, apartment.bathroomName.id)
        assertEquals(-1, apartment.orderId)
        assertEquals("", apartment.apartmentPinCode)
        assertFalse(apartment.disabled)
        assertFalse(apartment.isFavorite)
    }
}
