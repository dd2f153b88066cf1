/*
 * Lets Android rebuild AossProductInfo objects and arrays from a Parcel, passing each object to
 * the class's own Parcel constructor.
 */
package jp.belviren.aoss.value;

import android.os.Parcel;
import android.os.Parcelable;

final class AossProductInfoCreator
  implements Parcelable.Creator
{
  public final AossProductInfo createFromParcel(Parcel paramParcel)
  {
    return new AossProductInfo(paramParcel);
  }
  
  public final AossProductInfo[] newArray(int size)
  {
    return new AossProductInfo[size];
  }
}
