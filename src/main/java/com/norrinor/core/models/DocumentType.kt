package com.norrinor.core.models

/**
 * Documents every user can read before signing in; the name is the document's name on the server.
 */
enum class DocumentType {
    TERMS,
    PRIVACY_POLICY
}
