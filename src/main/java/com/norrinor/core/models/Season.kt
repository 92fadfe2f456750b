/*
 * Gson-mapped season with id, title and tournaments; id and tournaments are private, so outside
 * code reads them only through toString, equals and hashCode.
 */
package com.norrinor.core.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Season (
        @Expose
        @SerializedName("id")
        private val id: Int = 0,
        @Expose
        @SerializedName("title")
        val title: String? = null,
        @Expose
        @SerializedName("tournaments")
        private val tournaments: List<Tournament> = emptyList()
) {
    override fun toString(): String {
        return "Season(id=$id, title=$title, tournaments=$tournaments)"
    }
}
