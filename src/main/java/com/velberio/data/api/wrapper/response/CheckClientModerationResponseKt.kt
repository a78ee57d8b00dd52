/*
 * Defines Int moderation codes, exposed to Java as static fields of
 * CheckClientModerationResponseKt.
 */
@file:JvmName("CheckClientModerationResponseKt")

package com.velberio.data.api.wrapper.response

const val MODERATION_SUCCESS = 2
const val MODERATION_ON_CHECK = 1
const val MODERATION_DENIED = 4
const val MODERATION_NEW_USER = 6
const val MODERATION_SKIPPED = -1
