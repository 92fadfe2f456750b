/*
 * Writes a Notification into an Android Parcel and rebuilds it, using Parceler's
 * IdentityCollection. An instance met twice in one parcel is therefore written once and read back
 * as the same object. writeNotification and readNotification must handle the fields in exactly the
 * same order and types, since a Parcel carries no field names. writeToParcel and CREATOR each
 * start a top-level pass with a fresh IdentityCollection.
 */
package com.norrinor.network.resultModels.notification

import android.os.Parcel
import android.os.Parcelable
import com.norrinor.network.resultModels.notification.Notification.Companion.Action
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Notification$$Parcelable`(private val notification: Notification) : Parcelable, ParcelWrapper<Notification> {

    override fun getParcel(): Notification {
        return notification
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        `Notification$$Parcelable`.writeNotification(notification, parcel, flags, IdentityCollection())
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`Notification$$Parcelable`> = object : Parcelable.Creator<`Notification$$Parcelable`> {

            override fun createFromParcel(parcel: Parcel): `Notification$$Parcelable` {
                return `Notification$$Parcelable`(`Notification$$Parcelable`.readNotification(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Notification$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun readNotification(parcel: Parcel, identityMap: IdentityCollection): Notification {
            val rtr: Notification
            // The first int is the identity key. A key already in the map means the object was
            // fully written earlier, so the stored instance is returned without reading any
            // fields.
            val ref = parcel.readInt()
            if (identityMap.containsKey(ref)) {
                // A reserved key belongs to an instance still being built higher up in this same
                // read, so returning it would hand out a half-filled object.
                if (identityMap.isReserved(ref)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                rtr = identityMap.get<Notification>(ref)
            } else {
                // The reservation is filled with the new instance before its fields are read, and
                // the instance is stored again under the written key at the end.
                val reservation = identityMap.reserve()
                rtr = Notification()
                identityMap.put(reservation, rtr)
                // Written through the getter, in milliseconds; the field holds seconds.
                rtr.date = parcel.readLong() / 1000
                rtr.organizationId = parcel.readInt()
                rtr.badgeUrl = parcel.readString()
                rtr.imageUrl = parcel.readString()
                // Action travels by its name; a name missing from the enum throws
                // IllegalArgumentException, and a null string throws at !!.
                rtr.action = Action.valueOf(parcel.readString()!!)
                rtr.entityId = parcel.readInt()
                rtr.pushId = parcel.readInt()
                rtr.title = parcel.readString()
                rtr.body = parcel.readString()
                // The Boolean is stored as an int, 1 for true and 0 for false.
                rtr.open = parcel.readInt() == 1
                identityMap.put(ref, rtr)
            }
            return rtr
        }

        @JvmStatic
        fun writeNotification(notification: Notification, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey returns -1 for an instance not yet written. Otherwise only its key is
            // written, matching the short path in readNotification.
            val ref = identityMap.getKey(notification)
            if (ref != -1) {
                parcel.writeInt(ref)
            } else {
                parcel.writeInt(identityMap.put(notification))
                // Read through the getter, so a stored 1500 is written as 1500000.
                parcel.writeLong(notification.date)
                parcel.writeInt(notification.organizationId)
                parcel.writeString(notification.badgeUrl)
                parcel.writeString(notification.imageUrl)
                parcel.writeString(notification.action.name)
                parcel.writeInt(notification.entityId)
                parcel.writeInt(notification.pushId)
                parcel.writeString(notification.title)
                parcel.writeString(notification.body)
                parcel.writeInt(if (notification.open) 1 else 0)
            }
        }
    }
}
