/*
 * Gson-mapped organization record, Parcelable via kotlinx.parcelize; only followed is mutable, so
 * it can be toggled in place while the other fields stay fixed.
 */
package com.norrinor.core.models

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Lint's missing-CREATOR warning is silenced because parcelize supplies the CREATOR.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Organization(
    @Expose
    @SerializedName("id")
    val id: Int,
    @Expose
    @SerializedName("name")
    val name: String,
    @Expose
    @SerializedName("photo")
    val photo: String,
    @Expose
    @SerializedName("city")
    val city: String,
    @Expose
    @SerializedName("color")
    val color: String,
    @Expose
    @SerializedName("font_color")
    val fontColor: String,
    @Expose
    @SerializedName("organizer_name")
    val organizerName: String,
    @Expose
    @SerializedName("followed")
    var followed: Boolean
) : Parcelable {
    /**
     * Labels followed as isFollowed; otherwise it lists the same fields as the data class default.
     */
    override fun toString(): String {
        return "Organization(id=$id, name=$name, photo=$photo, city=$city, color=$color, fontColor=$fontColor, organizerName=$organizerName, isFollowed=$followed)"
    }
}
