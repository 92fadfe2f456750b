/*
 * Lets a Team travel in an Android Parcel through Parceler: write stores the id, name, logo and
 * badge image, and read rebuilds the Team from them in the same order. An IdentityCollection gives
 * each Team an integer key per pass, so a Team met again is written as its key alone and read back
 * as the same object.
 */
package com.norrinor.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel implementation of com.norrinor.core.models.Team
 */
public class Team$$Parcelable implements Parcelable, ParcelWrapper<Team> {

  private Team team$$0;

  public Team$$Parcelable(Team team$$2) {
    team$$0 = team$$2;
  }

  @Override
  public Team getParcel() {
    return team$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(team$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(Team team$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // -1 means this Team is not yet written in this pass.
    int identity$$0 = identityMap$$0.getKey(team$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      // The key goes first, so read knows whether a full record follows, and the fields must keep
      // read's order.
      parcel$$1.writeInt(identityMap$$0.put(team$$1));
      parcel$$1.writeInt(team$$1.getId());
      parcel$$1.writeString(team$$1.getName());
      parcel$$1.writeString(team$$1.getLogo());
      parcel$$1.writeString(team$$1.getBadgeImg());
    }
  }

  public static Team read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    // A known key returns the built Team, and a reserved key is still being built, which is an
    // instance loop.
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return identityMap$$1.get(identity$$1);
    }
    // The reservation marks this Team as in progress until both keys map to it.
    int reservation$$0 = identityMap$$1.reserve();
    Team team$$4 = new Team(parcel$$3.readInt(), parcel$$3.readString(), parcel$$3.readString(), parcel$$3.readString());
    identityMap$$1.put(reservation$$0, team$$4);
    identityMap$$1.put(identity$$1, team$$4);
    return team$$4;
  }

  public static final Creator<Team$$Parcelable> CREATOR = new Creator<Team$$Parcelable>() {
    @Override
    public Team$$Parcelable createFromParcel(Parcel parcel$$2) {
      return new Team$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public Team$$Parcelable[] newArray(int size) {
      return new Team$$Parcelable[size];
    }
  };
}
