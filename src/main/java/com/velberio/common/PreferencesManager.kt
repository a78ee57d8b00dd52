/*
 * Keeps the app's session and cached settings in one SharedPreferences file: a token, profile
 * fields, registration and moderation flags, a few numeric settings, and several lists stored as
 * JSON text. Every getter reads straight from pref, so nothing is cached in memory here. Every
 * setter writes through the one shared editor and commits before returning. List properties go
 * through Gson with a TypeToken, and a missing or empty entry reads back as a new empty list.
 */
package com.velberio.common

import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velberio.data.api.wrapper.response.MODERATION_SKIPPED
import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.data.model.Card

/**
 * The keys are private constants below, so other code reaches these entries only through the
 * properties.
 */
class PreferencesManager(val pref: SharedPreferences, val gson: Gson) {

    /**
     * One Editor is made here and reused by every setter and by clearAll; each commit or apply
     * writes every change put on it since the last write.
     */
    val editor = pref.edit()

    /**
     * Reads null until a token is stored; assigning null makes putString drop the key, so the
     * getter returns null again.
     */
    var token: String?
        get() = pref.getString(TOKEN, null)
        set(token) {
            editor.putString(TOKEN, token)
            // commit writes on the calling thread and blocks until the write is done; the Boolean
            // it returns is ignored here.
            editor.commit()
        }

    /**
     * Never null: a missing entry reads as an empty string, and the elvis covers the platform type
     * that getString returns.
     */
    var firstname: String
        get() = pref.getString(FIRST_NAME, "") ?: ""
        set(firstName) {
            editor.putString(FIRST_NAME, firstName)
            editor.commit()
        }


    /**
     * The registration flags read false until set, so after a fresh install or clearAll every step
     * reports as not done.
     */
    var isRegistrationChatBotComplete: Boolean
        get() = pref.getBoolean(IS_REGISTRATION_CHAT_BOT_COMPLETE, false)
        set(complete) {
            editor.putBoolean(IS_REGISTRATION_CHAT_BOT_COMPLETE, complete)
            editor.commit()
        }

    var isRegistrationComplete: Boolean
        get() = pref.getBoolean(IS_REGISTRATION_COMPLETE, false)
        set(complete) {
            editor.putBoolean(IS_REGISTRATION_COMPLETE, complete)
            editor.commit()
        }

    /**
     * Stored under IS_REGISTRATION_DENIES_WAS_VIEWED, a key name that differs from the property
     * name.
     */
    var isModerationDeniedWasViewed: Boolean
        get() = pref.getBoolean(IS_REGISTRATION_DENIES_WAS_VIEWED, false)
        set(viewed) {
            editor.putBoolean(IS_REGISTRATION_DENIES_WAS_VIEWED, viewed)
            editor.commit()
        }

    /**
     * Like token, this contact field is null until stored, and assigning null removes the key.
     */
    var phoneNumber: String?
        get() = pref.getString(PHONE_NUMBER, null)
        set(phoneNumber) {
            editor.putString(PHONE_NUMBER, phoneNumber)
            editor.commit()
        }

    var email: String?
        get() = pref.getString(EMAIL, null)
        set(email) {
            editor.putString(EMAIL, email)
            editor.commit()
        }


    /**
     * Reads MODERATION_SKIPPED when nothing is stored, which includes after clearAll.
     */
    var moderationStatus: Int
        get() = pref.getInt(MODERATION, MODERATION_SKIPPED)
        set(status) {
            editor.putInt(MODERATION, status)
            editor.commit()
        }

    /**
     * Reads 1 * 60 * 1000 = 60000 when unset; the stored key is CHECK_MODERATION_PERIOD_ with a
     * trailing underscore.
     */
    var checkModerationPeriod: Long
        get() = pref.getLong(CHECK_MODERATION_PERIOD, 1 * 60 * 1000)
        set(period) {
            editor.putLong(CHECK_MODERATION_PERIOD, period)
            editor.commit()
        }

    /**
     * With nothing stored this yields DateUtils.getCurrentLocalDate(), worked out again on every
     * read, so the value follows the device date until a date is assigned.
     */
    var currentDate: String
        get() = pref.getString(CURRENT_DATE, DateUtils.getCurrentLocalDate()) ?: run{
            DateUtils.getCurrentLocalDate()
        }
        set(date) {
            editor.putString(CURRENT_DATE, date)
            editor.commit()
        }

    /**
     * Reads 90 when unset.
     */
    var filterCalendarPeriodDays: Int
        get() = pref.getInt(FILTER_CALENDAR_PERIOD_DAYS, 90)
        set(period) {
            editor.putInt(FILTER_CALENDAR_PERIOD_DAYS, period)
            editor.commit()
        }


    /**
     * Each read parses the stored JSON into a new list, so changing the returned list leaves
     * storage as it was and the list must be assigned back: stored "[3,5]", read, add(7), assign,
     * and the stored text becomes "[3,5,7]".
     */
    var ordersList: ArrayList<Int>
        get() {
            val jsonString = pref.getString(ORDER_LIST, null)
            // This is android.text.TextUtils, which is true for null or "", so a missing key gives
            // an empty list without calling Gson.
            if (TextUtils.isEmpty(jsonString)) {
                return ArrayList()
            }
            // The anonymous TypeToken subclass keeps the element type that erasure would lose, so
            // Gson builds Int elements rather than the Doubles it makes when no type is given.
            val type = object : TypeToken<ArrayList<Int>>() {}.type
            return Gson().fromJson(jsonString, type)
        }
        set(list) {
            // Serializes the whole list and replaces the previous entry; an empty list is stored
            // as "[]" and reads back empty.
            editor.putString(ORDER_LIST, Gson().toJson(list))
            editor.commit()
        }

    /**
     * Works the same way as ordersList, with ApartmentAttributeApp elements; the later attribute
     * lists differ only in their key.
     */
    var bathroomList: ArrayList<ApartmentAttributeApp>
        get() {
            val jsonString = pref.getString(BATHROOM_LIST, null)
            if (TextUtils.isEmpty(jsonString)) {
                return ArrayList()
            }
            val type = object : TypeToken<ArrayList<ApartmentAttributeApp>>() {}.type
            return Gson().fromJson(jsonString, type)
        }
        set(list) {
            editor.putString(BATHROOM_LIST, Gson().toJson(list))
            editor.commit()
        }

    var bedsList: ArrayList<ApartmentAttributeApp>
        get() {
            val jsonString = pref.getString(BEDS_LIST, null)
            if (TextUtils.isEmpty(jsonString)) {
                return ArrayList()
            }
            val type = object : TypeToken<ArrayList<ApartmentAttributeApp>>() {}.type
            return Gson().fromJson(jsonString, type)
        }
        set(list) {
            editor.putString(BEDS_LIST, Gson().toJson(list))
            editor.commit()
        }

    /**
     * Card objects are written with whatever fields Gson finds, so renaming a field in Card leaves
     * older stored JSON without a match for it.
     */
    var paymentCards: ArrayList<Card>
        get() {
            val jsonString = pref.getString(PAYMENT_CARDS, null)
            if (TextUtils.isEmpty(jsonString)) {
                return ArrayList()
            }
            val type = object : TypeToken<ArrayList<Card>>() {}.type
            return Gson().fromJson(jsonString, type)
        }
        set(list) {
            editor.putString(PAYMENT_CARDS, Gson().toJson(list))
            editor.commit()
        }

    var roomsList: ArrayList<ApartmentAttributeApp>
        get() {
            val jsonString = pref.getString(ROOMS_LIST, null)
            if (TextUtils.isEmpty(jsonString)) {
                return ArrayList()
            }
            val type = object : TypeToken<ArrayList<ApartmentAttributeApp>>() {}.type
            return Gson().fromJson(jsonString, type)
        }
        set(list) {
            editor.putString(ROOMS_LIST, Gson().toJson(list))
            editor.commit()
        }

    var furnitureList: ArrayList<ApartmentAttributeApp>
        get() {
            val jsonString = pref.getString(FURNITURE_LIST, null)
            if (TextUtils.isEmpty(jsonString)) {
                return ArrayList()
            }
            val type = object : TypeToken<ArrayList<ApartmentAttributeApp>>() {}.type
            return Gson().fromJson(jsonString, type)
        }
        set(list) {
            editor.putString(FURNITURE_LIST, Gson().toJson(list))
            editor.commit()
        }


    var metroList: ArrayList<ApartmentAttributeApp>
        get() {
            val jsonString = pref.getString(METRO_LIST, null)
            if (TextUtils.isEmpty(jsonString)) {
                return ArrayList()
            }
            val type = object : TypeToken<ArrayList<ApartmentAttributeApp>>() {}.type
            return Gson().fromJson(jsonString, type)
        }
        set(list) {
            editor.putString(METRO_LIST, Gson().toJson(list))
            editor.commit()
        }

    var peopleList: ArrayList<ApartmentAttributeApp>
        get() {
            val jsonString = pref.getString(PEOPLE_LIST, null)
            if (TextUtils.isEmpty(jsonString)) {
                return ArrayList()
            }
            val type = object : TypeToken<ArrayList<ApartmentAttributeApp>>() {}.type
            return Gson().fromJson(jsonString, type)
        }
        set(list) {
            editor.putString(PEOPLE_LIST, Gson().toJson(list))
            editor.commit()
        }

    var statusList: ArrayList<ApartmentAttributeApp>
        get() {
            val jsonString = pref.getString(STATUS_LIST, null)
            if (TextUtils.isEmpty(jsonString)) {
                return ArrayList()
            }
            val type = object : TypeToken<ArrayList<ApartmentAttributeApp>>() {}.type
            return Gson().fromJson(jsonString, type)
        }
        set(list) {
            editor.putString(STATUS_LIST, Gson().toJson(list))
            editor.commit()
        }


    var ruleHouseList: ArrayList<ApartmentAttributeApp>
        get() {
            val jsonString = pref.getString(RULE_HOUSE_LIST, null)
            if (TextUtils.isEmpty(jsonString)) {
                return ArrayList()
            }
            val type = object : TypeToken<ArrayList<ApartmentAttributeApp>>() {}.type
            return Gson().fromJson(jsonString, type)
        }
        set(list) {
            editor.putString(RULE_HOUSE_LIST, Gson().toJson(list))
            editor.commit()
        }

    /**
     * Marks every key in the file for removal, including keys this class never writes, and uses
     * apply, so memory is cleared at once while the disk write runs in the background.
     */
    fun clearAll() {
        editor.clear().apply()
    }

    companion object {
        /**
         * Public, unlike the keys, so code outside this class can open the file by this name.
         */
        const val PREF_NAME = "VelberioPrefs"
        private const val TOKEN = "TOKEN"
        private const val EMAIL = "EMAIL"
        private const val PHONE_NUMBER = "PHONE_NUMBER"
        private const val FIRST_NAME = "FIRST_NAME"
        private const val IS_REGISTRATION_COMPLETE = "IS_REGISTRATION_COMPLETE"
        private const val IS_REGISTRATION_DENIES_WAS_VIEWED = "IS_REGISTRATION_DENIES_WAS_VIEWED"
        private const val IS_REGISTRATION_CHAT_BOT_COMPLETE = "IS_REGISTRATION_CHAT_BOT_COMPLETE"
        private const val MODERATION = "MODERATION"
        private const val CHECK_MODERATION_PERIOD = "CHECK_MODERATION_PERIOD_"
        private const val CURRENT_DATE = "CURRENT_DATE"
        private const val FILTER_CALENDAR_PERIOD_DAYS = "FILTER_CALENDAR_PERIOD_DAYS"
        private const val ORDER_LIST = "ORDER_LIST"
        private const val BATHROOM_LIST = "BATHROOM_LIST"
        private const val BEDS_LIST = "BEDS_LIST"
        private const val ROOMS_LIST = "ROOMS_LIST"
        private const val FURNITURE_LIST = "FURNITURE_LIST"
        private const val METRO_LIST = "METRO_LIST"
        private const val PEOPLE_LIST = "PEOPLE_LIST"
        private const val STATUS_LIST = "STATUS_LIST"
        private const val PAYMENT_CARDS = "PAYMENT_CARDS"
        private const val RULE_HOUSE_LIST = "RULE_HOUSE_LIST"
    }

}
