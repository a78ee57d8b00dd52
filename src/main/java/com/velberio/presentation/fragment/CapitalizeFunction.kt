/*
 * Function object that returns its string argument with the first character capitalized by
 * capitalize().
 */
package com.velberio.presentation.fragment

internal object CapitalizeFunction : (String) -> String {
    override fun invoke(prefix:String) =  prefix.capitalize()
}
