package jp.belviren.aoss.value;

import android.os.Parcel;
import android.os.Parcelable;

final class AossInfoCreator
  implements Parcelable.Creator
{
  /**
   * Rebuilds one AossInfo from the parcel through its two-argument constructor.
   */
  public final AossInfo createFromParcel(Parcel paramParcel)
  {
    return new AossInfo(paramParcel, (byte)0);
  }
  
  public final AossInfo[] newArray(int size)
  {
    return new AossInfo[size];
  }
}
