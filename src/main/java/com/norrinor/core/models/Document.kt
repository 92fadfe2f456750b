/*
 * Gson-mapped name plus a mandatory flag, made Parcelable by kotlinx.parcelize so it can travel in
 * Bundles and Intents.
 */
package com.norrinor.core.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Document(
    @Expose
    @SerializedName("name")
    val name: String,
    @Expose
    @SerializedName("mandatory")
    val mandatory: Boolean
) : Parcelable
