package jp.belviren.aoss.value;

import android.os.Parcel;
import android.os.Parcelable;

final class AossInfoCreator
  implements Parcelable.Creator
{
  /**
   * Rebuilds one AossInfo from the parcel through its Parcel constructor.
   */
  public final AossInfo createFromParcel(Parcel paramParcel)
  {
    return new AossInfo(paramParcel);
  }
  
  public final AossInfo[] newArray(int size)
  {
    return new AossInfo[size];
  }
}
