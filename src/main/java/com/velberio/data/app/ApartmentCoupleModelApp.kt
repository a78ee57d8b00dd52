package com.velberio.data.app

/**
 * Описание квартиры:
 * имя
 * и картинка
 * */
data class ApartmentCoupleModelApp(
    var id: Long,
    var name: String,
    var drawableBlack: Int
)
