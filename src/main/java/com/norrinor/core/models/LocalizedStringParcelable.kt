/*
 * Parceler ParcelWrapper that writes a LocalizedString as an identity int followed by its three
 * texts, and rebuilds it on read. CREATOR and the instance writeToParcel each start a fresh
 * IdentityCollection. The static readFromParcel and writeToParcel share that collection with any
 * nested calls, so an instance that repeats is written once and later referenced by its id.
 */
package com.norrinor.core.models

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

// Parcelable wrapper for LocalizedString
class `LocalizedString$$Parcelable` : Parcelable, ParcelWrapper<LocalizedString> {

    private var localizedString: LocalizedString

    override fun getParcel(): LocalizedString {
        return localizedString
    }

    constructor(localizedString: LocalizedString) {
        this.localizedString = localizedString
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Companion.writeToParcel(localizedString, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0;
    }

    companion object {
        @JvmField val CREATOR = object: Parcelable.Creator<`LocalizedString$$Parcelable`> {

            override fun createFromParcel(parcel: Parcel): `LocalizedString$$Parcelable` {
                return `LocalizedString$$Parcelable`(readFromParcel(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`LocalizedString$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun readFromParcel(parcel: Parcel, collection: IdentityCollection): LocalizedString {
            // A known id means the instance was already read into this collection; a reserved id
            // means it is still being built, so reading it again throws.
            val identity = parcel.readInt()
            if (collection.containsKey(identity)) {
                if (collection.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return collection.get(identity) as LocalizedString
            }
            val reservation = collection.reserve()
            val string = LocalizedString()
            collection.put(reservation, string)
            // Read order must match the write order in writeToParcel: primary, secondary, then
            // tertiary.
            string.primaryText = parcel.readString()
            string.secondaryText = parcel.readString()
            string.tertiaryText = parcel.readString()
            collection.put(identity, string)
            return string
        }

        @JvmStatic
        fun writeToParcel(string: LocalizedString, parcel: Parcel, flags: Int, collection: IdentityCollection) {
            val identity = collection.getKey(string)
            // getKey returns -1 for an unseen instance; a seen one is written as its id alone,
            // which readFromParcel resolves from the collection.
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                // put assigns the id that precedes the fields, matching the first readInt in
                // readFromParcel.
                parcel.writeInt(collection.put(string))
                parcel.writeString(string.primaryText)
                parcel.writeString(string.secondaryText)
                parcel.writeString(string.tertiaryText)
            }
        }
    }
}
