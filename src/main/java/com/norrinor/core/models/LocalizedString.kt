package com.norrinor.core.models

/**
 * A text with its primary, secondary and tertiary forms, as Parceler carries it.
 */
class LocalizedString {
    var primaryText: String? = null
    var secondaryText: String? = null
    var tertiaryText: String? = null
}
