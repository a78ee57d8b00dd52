package com.velberio.common

/**
 * Document endpoints that share one host and port.
 */
object UrlConstants {
    const val USER_AGREEMENT = "http://203.0.113.10:7778/api/Client/GetUserAgreement"
    const val RESERVATION_CONTRACT = "http://203.0.113.10:7778/api/Client/ReservationContract"
    const val CONTRACT_OFFER = "http://203.0.113.10:7778/api/Client/ContractOffer"
    const val CONFIDENTIALITY_POLICY = "http://203.0.113.10:7778/api/Client/ConfidentialityPolicy"
}
