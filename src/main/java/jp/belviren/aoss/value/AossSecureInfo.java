/*
 * Holds four groups of settings, each with an SSID, an id and an exists flag: WEP 40 and WEP 104
 * carry four byte-array keys each, while WPA-PSK TKIP and WPA-PSK AES carry one string each.
 * writeToParcel flattens the fields into an Android Parcel, and the package-private Parcel
 * constructor, called by AossSecureInfoCreator, reads them back in the same order, so the two must
 * always change together. Getters and setters hand out and store the array references directly.
 * toString lists every non-final field by reflection and shows byte arrays as hex through
 * byteArrayToHexString.
 */
package jp.belviren.aoss.value;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class AossSecureInfo
  implements Parcelable
{
  /**
   * Parcelable requires this static CREATOR, which builds instances through the Parcel constructor
   * below.
   */
  public static final Parcelable.Creator CREATOR = new AossSecureInfoCreator();
  /**
   * The four exists flags are written last in the parcel, after the ids.
   */
  private boolean existsWep40Profile = false;
  private boolean existsWpaPskTkipProfile = false;
  private boolean existsWep104Profile = false;
  private boolean existsWpaPskAesProfile = false;
  /**
   * Key arrays start at 5 bytes for WEP 40 and 13 bytes for WEP 104. The Parcel constructor fills
   * these arrays in place, so their lengths fix what a parcel must contain.
   */
  private byte[] wep40Key1 = new byte[5];
  private byte[] wep40Key2 = new byte[5];
  private byte[] wep40Key3 = new byte[5];
  private byte[] wep40Key4 = new byte[5];
  private String wep40Ssid = "";
  /**
   * Ids default to -1 and strings to empty until they are set or read from a parcel.
   */
  private int wep40Id = -1;
  private byte[] wep104Key1 = new byte[13];
  private byte[] wep104Key2 = new byte[13];
  private byte[] wep104Key3 = new byte[13];
  private byte[] wep104Key4 = new byte[13];
  private String wep104Ssid = "";
  private int wep104Id = -1;
  private String wpaPskTkip = "";
  private String wpaPskTkipSsid = "";
  private int wpaPskTkipId = -1;
  private String wpaPskAes = "";
  private String wpaPskAesSsid = "";
  private int wpaPskAesId = -1;
  
  public AossSecureInfo()
  {
  }
  
  /**
   * Reads fields in exactly the order writeToParcel writes them: WEP 40 keys and SSID, WEP 104
   * keys and SSID, the TKIP and AES strings with their SSIDs, then the ids and flags. Any mismatch
   * shifts every later value.
   */
  AossSecureInfo(Parcel paramParcel)
  {
    this();
    // Parcel.readByteArray fills the existing array and throws if the stored length differs, so
    // the writer's arrays must be non-null and exactly 5 or 13 bytes long.
    paramParcel.readByteArray(this.wep40Key1);
    paramParcel.readByteArray(this.wep40Key2);
    paramParcel.readByteArray(this.wep40Key3);
    paramParcel.readByteArray(this.wep40Key4);
    this.wep40Ssid = paramParcel.readString();
    
    paramParcel.readByteArray(this.wep104Key1);
    paramParcel.readByteArray(this.wep104Key2);
    paramParcel.readByteArray(this.wep104Key3);
    paramParcel.readByteArray(this.wep104Key4);
    this.wep104Ssid = paramParcel.readString();
    
    this.wpaPskTkip = paramParcel.readString();
    this.wpaPskTkipSsid = paramParcel.readString();
    
    this.wpaPskAes = paramParcel.readString();
    this.wpaPskAesSsid = paramParcel.readString();
    
    // The ids follow the strings in the order WEP 40, WEP 104, TKIP, AES.
    this.wep40Id = paramParcel.readInt();
    this.wep104Id = paramParcel.readInt();
    this.wpaPskTkipId = paramParcel.readInt();
    this.wpaPskAesId = paramParcel.readInt();
    // Any nonzero int reads as true. The flag order puts TKIP before WEP 104, unlike the order of
    // the ids.
    this.existsWep40Profile = paramParcel.readInt() != 0;
    this.existsWpaPskTkipProfile = paramParcel.readInt() != 0;
    this.existsWep104Profile = paramParcel.readInt() != 0;
    this.existsWpaPskAesProfile = paramParcel.readInt() != 0;
  }
  
  /**
   * Builds an uppercase hex string with two digits per byte. Masking with 0xFF drops sign
   * extension, so {0x0A, (byte)-1} gives "0AFF" rather than a negative value. An empty array gives
   * "" and a null array throws NullPointerException.
   */
  public String byteArrayToHexString(byte[] bytes)
  {
    int i = 0;
    String hex = "";
    for (;;)
    {
      if (i >= bytes.length) {
        return hex;
      }
      hex = hex + String.format("%02X", new Object[] { Integer.valueOf(bytes[i] & 0xFF) });
      i++;
    }
  }
  
  /**
   * No file descriptors are written, so the content flags are 0.
   */
  public int describeContents()
  {
    return 0;
  }
  
  public boolean existsWep104Profile()
  {
    return this.existsWep104Profile;
  }
  
  public boolean existsWep40Profile()
  {
    return this.existsWep40Profile;
  }
  
  public boolean existsWpaPskAesProfile()
  {
    return this.existsWpaPskAesProfile;
  }
  
  public boolean existsWpaPskTkipProfile()
  {
    return this.existsWpaPskTkipProfile;
  }
  
  public int getWep104Id()
  {
    return this.wep104Id;
  }
  
  /**
   * Returns the stored array itself, so any change the caller makes alters this object and what
   * gets parcelled.
   */
  public byte[] getWep104Key1()
  {
    return this.wep104Key1;
  }
  
  public byte[] getWep104Key2()
  {
    return this.wep104Key2;
  }
  
  public byte[] getWep104Key3()
  {
    return this.wep104Key3;
  }
  
  public byte[] getWep104Key4()
  {
    return this.wep104Key4;
  }
  
  public String getWep104Ssid()
  {
    return this.wep104Ssid;
  }
  
  public int getWep40Id()
  {
    return this.wep40Id;
  }
  
  public byte[] getWep40Key1()
  {
    return this.wep40Key1;
  }
  
  public byte[] getWep40Key2()
  {
    return this.wep40Key2;
  }
  
  public byte[] getWep40Key3()
  {
    return this.wep40Key3;
  }
  
  public byte[] getWep40Key4()
  {
    return this.wep40Key4;
  }
  
  public String getWep40Ssid()
  {
    return this.wep40Ssid;
  }
  
  public String getWpaPskAes()
  {
    return this.wpaPskAes;
  }
  
  public int getWpaPskAesId()
  {
    return this.wpaPskAesId;
  }
  
  public String getWpaPskAesSsid()
  {
    return this.wpaPskAesSsid;
  }
  
  public String getWpaPskTkip()
  {
    return this.wpaPskTkip;
  }
  
  public int getWpaPskTkipId()
  {
    return this.wpaPskTkipId;
  }
  
  public String getWpaPskTkipSsid()
  {
    return this.wpaPskTkipSsid;
  }
  
  public void setExistsWep104Profile(boolean existsWep104Profile)
  {
    this.existsWep104Profile = existsWep104Profile;
  }
  
  public void setExistsWep40Profile(boolean existsWep40Profile)
  {
    this.existsWep40Profile = existsWep40Profile;
  }
  
  public void setExistsWpaPskAesProfile(boolean existsWpaPskAesProfile)
  {
    this.existsWpaPskAesProfile = existsWpaPskAesProfile;
  }
  
  public void setExistsWpaPskTkipProfile(boolean existsWpaPskTkipProfile)
  {
    this.existsWpaPskTkipProfile = existsWpaPskTkipProfile;
  }
  
  public void setWep104Id(int wep104Id)
  {
    this.wep104Id = wep104Id;
  }
  
  /**
   * Stores the reference without copying or checking its length; any length other than 13 makes
   * the parcel fail to read back.
   */
  public void setWep104Key1(byte[] wep104Key1)
  {
    this.wep104Key1 = wep104Key1;
  }
  
  public void setWep104Key2(byte[] wep104Key2)
  {
    this.wep104Key2 = wep104Key2;
  }
  
  public void setWep104Key3(byte[] wep104Key3)
  {
    this.wep104Key3 = wep104Key3;
  }
  
  public void setWep104Key4(byte[] wep104Key4)
  {
    this.wep104Key4 = wep104Key4;
  }
  
  public void setWep104Ssid(String wep104Ssid)
  {
    this.wep104Ssid = wep104Ssid;
  }
  
  public void setWep40Id(int wep40Id)
  {
    this.wep40Id = wep40Id;
  }
  
  /**
   * Stores the reference as given; the parcel reads back only if the array is 5 bytes long.
   */
  public void setWep40Key1(byte[] wep40Key1)
  {
    this.wep40Key1 = wep40Key1;
  }
  
  public void setWep40Key2(byte[] wep40Key2)
  {
    this.wep40Key2 = wep40Key2;
  }
  
  public void setWep40Key3(byte[] wep40Key3)
  {
    this.wep40Key3 = wep40Key3;
  }
  
  public void setWep40Key4(byte[] wep40Key4)
  {
    this.wep40Key4 = wep40Key4;
  }
  
  public void setWep40Ssid(String wep40Ssid)
  {
    this.wep40Ssid = wep40Ssid;
  }
  
  public void setWpaPskAes(String wpaPskAes)
  {
    this.wpaPskAes = wpaPskAes;
  }
  
  public void setWpaPskAesId(int wpaPskAesId)
  {
    this.wpaPskAesId = wpaPskAesId;
  }
  
  public void setWpaPskAesSsid(String wpaPskAesSsid)
  {
    this.wpaPskAesSsid = wpaPskAesSsid;
  }
  
  public void setWpaPskTkip(String wpaPskTkip)
  {
    this.wpaPskTkip = wpaPskTkip;
  }
  
  public void setWpaPskTkipId(int wpaPskTkipId)
  {
    this.wpaPskTkipId = wpaPskTkipId;
  }
  
  public void setWpaPskTkipSsid(String wpaPskTkipSsid)
  {
    this.wpaPskTkipSsid = wpaPskTkipSsid;
  }
  
  /**
   * Starts with the runtime class name, then writes one indented "name : value" line for each
   * non-final field declared by that class, in the order reflection returns them.
   */
  public String toString()
  {
    StringBuilder text = new StringBuilder();
    text.append("\n" + getClass().getName() + "\n");
    Field[] declaredFields = getClass().getDeclaredFields();
    int i = declaredFields.length;
    for (int j = 0; j < i; j++)
    {
      Field field = declaredFields[j];
      // Skip final fields such as CREATOR
      if ((Modifier.FINAL & field.getModifiers()) == 0)
      {
        try
        {
          if (field.getType() == byte[].class)
          {
            // Byte arrays print as hex, so a 5-byte WEP 40 key shows as 10 characters.
            text.append("  " + field.getName() + " : " + byteArrayToHexString((byte[])field.get(this)) + "\n");
          }
          else
          {
            text.append("  " + field.getName() + " : " + field.get(this) + "\n");
          }
        }
        catch (IllegalArgumentException e)
        {
          // An access failure prints a stack trace and leaves that field out without stopping the
          // dump.
          e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
          e.printStackTrace();
        }
      }
    }
    return text.toString();
  }
  
  /**
   * The flags argument is unused, and the write order here is the contract the Parcel constructor
   * reads back.
   */
  public void writeToParcel(Parcel paramParcel, int flags)
  {
    paramParcel.writeByteArray(this.wep40Key1);
    paramParcel.writeByteArray(this.wep40Key2);
    paramParcel.writeByteArray(this.wep40Key3);
    paramParcel.writeByteArray(this.wep40Key4);
    paramParcel.writeString(this.wep40Ssid);
    
    paramParcel.writeByteArray(this.wep104Key1);
    paramParcel.writeByteArray(this.wep104Key2);
    paramParcel.writeByteArray(this.wep104Key3);
    paramParcel.writeByteArray(this.wep104Key4);
    paramParcel.writeString(this.wep104Ssid);
    
    paramParcel.writeString(this.wpaPskTkip);
    paramParcel.writeString(this.wpaPskTkipSsid);
    
    paramParcel.writeString(this.wpaPskAes);
    paramParcel.writeString(this.wpaPskAesSsid);
    
    paramParcel.writeInt(this.wep40Id);
    paramParcel.writeInt(this.wep104Id);
    paramParcel.writeInt(this.wpaPskTkipId);
    paramParcel.writeInt(this.wpaPskAesId);
    // Booleans are written as 1 or 0 because the constructor reads them back as ints.
    paramParcel.writeInt(this.existsWep40Profile ? 1 : 0);
    paramParcel.writeInt(this.existsWpaPskTkipProfile ? 1 : 0);
    paramParcel.writeInt(this.existsWep104Profile ? 1 : 0);
    paramParcel.writeInt(this.existsWpaPskAesProfile ? 1 : 0);
  }
}
