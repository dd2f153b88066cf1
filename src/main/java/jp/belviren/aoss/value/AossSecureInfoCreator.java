/*
 * Lets Android rebuild AossSecureInfo objects and arrays from a Parcel, passing each object to the
 * class's Parcel constructor.
 */
package jp.belviren.aoss.value;

import android.os.Parcel;
import android.os.Parcelable;

final class AossSecureInfoCreator
  implements Parcelable.Creator
{
  public final AossSecureInfo createFromParcel(Parcel paramParcel)
  {
    return new AossSecureInfo(paramParcel);
  }
  
  public final AossSecureInfo[] newArray(int size)
  {
    return new AossSecureInfo[size];
  }
}
