/*
 * Wraps a nullable SearchType so it can travel in an Android Parcel as an identity number,
 * followed by the enum name the first time that value appears. read and write share an
 * IdentityCollection that maps numbers to instances. A value written twice in one parcel is
 * therefore stored once, and later occurrences are only its number.
 */
package com.norrinor.ui.search

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `SearchType$$Parcelable`(private val searchType: SearchType?) : Parcelable, ParcelWrapper<SearchType> {

    override fun getParcel(): SearchType? = searchType

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(searchType, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`SearchType$$Parcelable`> =
            object : Parcelable.Creator<`SearchType$$Parcelable`> {
                override fun createFromParcel(parcel: Parcel): `SearchType$$Parcelable` {
                    return `SearchType$$Parcelable`(read(parcel, IdentityCollection()))
                }

                override fun newArray(size: Int): Array<`SearchType$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): SearchType? {
            // Each entry starts with an identity number. A number already in the map means the
            // value was read earlier from this parcel and is returned without reading a name.
            val identity = parcel.readInt()
            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityMap.get<Any?>(identity) as SearchType?
            }
            val name = parcel.readString()
            // A null name comes from writing a null SearchType and reads back as null. An unknown
            // name makes enumValueOf throw.
            val searchType = if (name == null) null else enumValueOf<SearchType>(name)
            identityMap.put(identity, searchType)
            return searchType
        }

        @JvmStatic
        fun write(searchType: SearchType?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey gives -1 for a value not yet written to this parcel. put then assigns its
            // number, which is written before the name so read meets the number first.
            val identity = identityMap.getKey(searchType)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                parcel.writeInt(identityMap.put(searchType))
                parcel.writeString(searchType?.name)
            }
        }
    }
}
