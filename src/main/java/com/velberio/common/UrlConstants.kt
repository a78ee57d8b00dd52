package com.velberio.common

/**
 * Document endpoints that share one host and port.
 */
object UrlConstants {
    /** The app's server: this machine, where stubs/server runs (see README). */
    const val SERVER = "http://127.0.0.1"
    const val API = "$SERVER:7778/api/"
    const val USER_AGREEMENT = "${API}Client/GetUserAgreement"
    const val RESERVATION_CONTRACT = "${API}Client/ReservationContract"
    const val CONTRACT_OFFER = "${API}Client/ContractOffer"
    const val CONFIDENTIALITY_POLICY = "${API}Client/ConfidentialityPolicy"
}
