/*
 * Parceler ParcelWrapper for ReactionInfo that flattens its reactionCounts map and reactionId into
 * a Parcel and back. Each record starts with an identity int; an instance already handled in the
 * same IdentityCollection is written as that int alone and restored from the collection. The map
 * is written as a size, or -1 for null, then a key, a presence marker and a value for each entry,
 * then reactionId. Read and write must keep this order.
 */
package com.norrinor.core.models

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.MapsUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

// Parcelable wrapper for ReactionInfo
class `ReactionInfo$$Parcelable` : Parcelable, ParcelWrapper<ReactionInfo> {

    private var reactionInfo: ReactionInfo

    override fun getParcel(): ReactionInfo {
        return reactionInfo
    }

    constructor(reactionInfo: ReactionInfo) {
        this.reactionInfo = reactionInfo
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Companion.writeToParcel(reactionInfo, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`ReactionInfo$$Parcelable`> {

            override fun createFromParcel(parcel: Parcel): `ReactionInfo$$Parcelable` {
                return `ReactionInfo$$Parcelable`(readFromParcel(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`ReactionInfo$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun readFromParcel(parcel: Parcel, collection: IdentityCollection): ReactionInfo {
            // A seen id returns the cached instance; a reserved one is still being built, so
            // reading it again throws.
            val identity = parcel.readInt()
            if (collection.containsKey(identity)) {
                if (collection.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return collection.get(identity) as ReactionInfo
            }
            val reservation = collection.reserve()
            val info = ReactionInfo()
            collection.put(reservation, info)
            val size = parcel.readInt()
            var map: HashMap<String?, Int?>? = null
            // A size of -1 restores a null map rather than an empty one; e.g. a written map with 2
            // entries reads back 2 groups of key, marker and value.
            if (size >= 0) {
                // MapsUtil sizes the HashMap for the given number of entries.
                map = HashMap(MapsUtil.initialHashMapCapacity(size))
                // The key is read before the marker and the count, matching the writer's order for
                // each entry.
                for (i in 0 until size) {
                    // A negative marker stands for a null count
                    map[parcel.readString()] = if (parcel.readInt() < 0) null else parcel.readInt()
                }
            }
            // The map is assigned before reactionId is read, matching the write order.
            info.reactionCounts = map as Map<String, Int>?
            info.reactionId = parcel.readString()
            collection.put(identity, info)
            return info
        }

        @JvmStatic
        fun writeToParcel(info: ReactionInfo, parcel: Parcel, flags: Int, collection: IdentityCollection) {
            val identity = collection.getKey(info)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                parcel.writeInt(collection.put(info))
                val reactions = info.reactionCounts
                if (reactions == null) {
                    // -1 marks a null map, which the reader's size >= 0 check turns back into
                    // null.
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(reactions.size)
                    for (entry in reactions.entries) {
                        parcel.writeString(entry.key)
                        val value = entry.value
                        if (value == null) {
                            parcel.writeInt(-1)
                            continue
                        }
                        // Marker 1 precedes a present count; e.g. {"like"=3} is written as 1,
                        // "like", 1, 3 after the identity.
                        parcel.writeInt(1)
                        parcel.writeInt(value)
                    }
                }
                parcel.writeString(info.reactionId)
            }
        }
    }
}
