/*
 * Parceler wrapper that flattens a NameValue into a Parcel and back. writeValue and readFromParcel
 * must write and read the same sequence: identity id, selected flag, name, then a presence marker
 * and the value. An IdentityCollection per top-level write or read lets an instance already seen
 * be written as its id alone and read back as the same object.
 */
package com.norrinor.network.resultModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel implementation of com.norrinor.network.resultModels.NameValue
 */
public class NameValue$$Parcelable implements Parcelable, ParcelWrapper<NameValue> {

  private NameValue value;

  public NameValue$$Parcelable(NameValue input) {
    value = input;
  }

  @Override
  public NameValue getParcel() {
    return value;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    writeValue(value, parcel, flags, new IdentityCollection());
  }

  public static void writeValue(NameValue $$value, Parcel $$parcel, int $$flags, IdentityCollection $$identity) {
    int $$nextId = $$identity.getKey($$value);
    // An instance already in the collection is written as its id only, with no fields.
    if ($$nextId != -1) {
      $$parcel.writeInt($$nextId);
    }
    else {
      $$parcel.writeInt($$identity.put($$value));
      $$parcel.writeInt($$value.isSelected() ? 1 : 0);
      $$parcel.writeString($$value.getName());
      // The boxed value may be null: -1 marks absence, 1 marks an int that follows.
      if ($$value.getValue() == null) {
        $$parcel.writeInt(-1);
      } else {
        $$parcel.writeInt(1);
        $$parcel.writeInt($$value.getValue());
      }
    }
  }

  public static NameValue readFromParcel(Parcel $$in, IdentityCollection $$identity) {
    int $$id = $$in.readInt();
    // A reserved id means the object is still being built, which is a reference loop.
    if ($$identity.containsKey($$id)) {
      if ($$identity.isReserved($$id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((NameValue) $$identity.get($$id));
    }
    // The new object is registered before its fields are read, then again under the id read from
    // the stream.
    int $$nextID = $$identity.reserve();
    NameValue $$value;
    $$value = new NameValue();
    $$identity.put($$nextID, $$value);
    $$value.setSelected($$in.readInt()==1?true:false);
    $$value.setName($$in.readString());
    int $$valuePresent = $$in.readInt();
    $$value.setValue($$valuePresent<0?null:$$in.readInt());
    $$identity.put($$id, $$value);
    return $$value;
  }

  public static final Parcelable.Creator<NameValue$$Parcelable> CREATOR = new Parcelable.Creator<NameValue$$Parcelable>() {
    @Override
    public NameValue$$Parcelable createFromParcel(Parcel parcel) {
      return new NameValue$$Parcelable(readFromParcel(parcel, new IdentityCollection()));
    }

    @Override
    public NameValue$$Parcelable[] newArray(int size) {
      return new NameValue$$Parcelable[size];
    }
  };
}
