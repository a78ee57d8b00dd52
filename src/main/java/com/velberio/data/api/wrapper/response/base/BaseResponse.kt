package com.velberio.data.api.wrapper.response.base

/**
 * Common parent of the server's response bodies.
 */
open class BaseResponse
