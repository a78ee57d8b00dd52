/*
 * Maps a nullable ApartmentAttribute from the data model into a non-null ApartmentAttributeApp,
 * replacing each missing field with a fixed default.
 */
package com.velberio.data.converters

import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.data.model.ApartmentAttribute

object ApartmentAttributeConverter {
        /**
         * A null argument gives id 0, drawableBlack 0, empty icon, name and linename, and
         * isChecked false. A partly filled argument keeps the fields it has.
         */
        fun convert(apartmentAttribute: ApartmentAttribute?): ApartmentAttributeApp {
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
}
