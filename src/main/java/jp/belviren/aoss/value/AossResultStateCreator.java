/*
 * Lets Android rebuild AossResultState objects and arrays from a Parcel, passing each object to
 * the class's own Parcel constructor.
 */
package jp.belviren.aoss.value;

import android.os.Parcel;
import android.os.Parcelable;

final class AossResultStateCreator
  implements Parcelable.Creator
{
  public final AossResultState createFromParcel(Parcel paramParcel)
  {
    return new AossResultState(paramParcel);
  }
  
  public final AossResultState[] newArray(int size)
  {
    return new AossResultState[size];
  }
}
