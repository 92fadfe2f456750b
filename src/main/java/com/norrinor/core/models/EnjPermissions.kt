package com.norrinor.core.models

/**
 * What the signed-in user may do with the galleries the server answers with.
 */
enum class EnjPermissions {
    CREATE,
    EDIT,
    DELETE
}
