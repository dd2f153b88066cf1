/*
 * Describes one row of the result detail list: a layout resource, an optional message or SSID,
 * band and security string resources, whether the row is the reconnected network, and whether its
 * profile failed. getDetailList builds the whole list from a result and the AOSS info. It adds a
 * header row chosen by result code, a separator, then one detail row per stored band and security
 * pair. The other methods only return row fields.
 */
package jp.belviren.aoss.value;

import java.util.ArrayList;
import java.util.List;

import jp.belviren.aoss.R;

/**
 * 詳細リストの行データ
 */
public class AossDetailListValue {
  private String ssid;
  private int resIdLayout;
  private int resIdIndex;
  private int resIdBand;
  private int resIdSecurity;
  private boolean connectSsid;
  private boolean profileCreationFailed = false;

  /**
   * A layout-only row for headers and separators: ssid null, band 1, security -1, not connected;
   * resIdIndex stays -1 unless getDetailList sets it.
   */
  public AossDetailListValue(int resIdLayout) {
    this(resIdLayout, null, 1, -1, false);
  }
  /**
   * Leaves profileCreationFailed false.
   */
  public AossDetailListValue(int resIdLayout, String ssid, int resIdBand,
                             int resIdSecurity, boolean connectSsid) {
    this.resIdLayout = resIdLayout;
    this.resIdIndex = -1;
    this.ssid = ssid;
    this.resIdBand = resIdBand;
    this.resIdSecurity = resIdSecurity;
    this.connectSsid = connectSsid;
  }
  
  public AossDetailListValue(int resIdLayout, String ssid, int resIdBand,
          int resIdSecurity, boolean connectSsid, boolean profileCreationFailed) {
	  this.resIdLayout = resIdLayout;
	  this.resIdIndex = -1;
	  this.ssid = ssid;
	  this.resIdBand = resIdBand;
	  this.resIdSecurity = resIdSecurity;
	  this.connectSsid = connectSsid;
	  this.profileCreationFailed = profileCreationFailed;
  }

  //生成する
  public static List getDetailList(AossResultState result,  AossInfo aossInfo) {
    List ret = new ArrayList();

    /** 11gと11aのセキュリティ情報 */
    AossSecureInfo info11g = aossInfo.getSecureInfo11g();
    AossSecureInfo info11a = aossInfo.getSecureInfo11a();
    AossDetailListValue value;

    /** 結果に応じた先頭行 */
    if (result.getResult() == 0) {
      // Result 0 gives the normal header with no message, so resIdIndex stays -1.
      value = new AossDetailListValue(R.layout.layout_030_030_row_index);
    } else {
      value = new AossDetailListValue(R.layout.layout_030_030_row_index_error);
      // Codes 1008, 1009 and 1010 pick specific reconnect messages; any other nonzero code gets
      // the generic one.
      switch (result.getResult()){
      case 1008:
        value.resIdIndex = R.string.error_pbc_aoss_reconnect_ipaddr;
        break;
      case 1009:
        value.resIdIndex = R.string.error_pbc_aoss_reconnect_background;
        break;
      case 1010:
        value.resIdIndex = R.string.error_pbc_aoss_reconnect_ring;
        break;
      case 1014:
        // The 1014 header gets this id but is left out of the list below.
        value.resIdIndex = R.string.dummy;
        break;
      default:
        value.resIdIndex = R.string.error_pbc_aoss_reconnect;
        break;
      }
    }
    //結果が1014の場合は先頭行を出さない
    if(result.getResult() != 1014)
    ret.add(value);

    /** 区切り線 */

    ret.add(new AossDetailListValue(R.layout.layout_030_030_row_separate));

    // A detail row is marked connected when its ID equals this reconnect ID.
    int reconnectId = result.getReconnectId();

    //セキュリティ情報が存在するなら、行を作成し、追加(SSID,セキュリティ情報,IDが一致するかどうかの比較フラグ)
    if (info11a.getWpaPskAesId() >= 0) {
    	// Detail rows follow a fixed order: AES, then TKIP, then WEP104, then WEP40, each with 11a
    	// before 11g; a pair with a negative ID is left out. Example: result 0 with only an 11a
    	// AES ID of 3 and reconnect ID 3 gives the header, the separator and one 11a AES row
    	// marked connected.
    	value = new AossDetailListValue(R.layout.layout_030_030_row_detail,
                                      info11a.getWpaPskAesSsid(),
                                      R.string.band_11a,
                                      R.string.security_aes,
                                      reconnectId == info11a.getWpaPskAesId(),
                                      aossInfo.is11aWpaPskAesProfileCreationFailed());
    	ret.add(value);
    }
    
    if (info11g.getWpaPskAesId() >= 0) {
    	value = new AossDetailListValue(R.layout.layout_030_030_row_detail,
                                      info11g.getWpaPskAesSsid(),
                                      R.string.band_11g,
                                      R.string.security_aes,
                                      reconnectId == info11g.getWpaPskAesId(),
                                      aossInfo.is11gWpaPskAesProfileCreationFailed());
    	ret.add(value);
    }
    
    if (info11a.getWpaPskTkipId() >= 0) {
    	value = new AossDetailListValue(R.layout.layout_030_030_row_detail,
                                      info11a.getWpaPskTkipSsid(),
                                      R.string.band_11a,
                                      R.string.security_tkip,
                                      reconnectId == info11a.getWpaPskTkipId(),
                                      aossInfo.is11aWpaPskTkipProfileCreationFailed());
    	ret.add(value);
    }
    
    if (info11g.getWpaPskTkipId() >= 0) {
    	value = new AossDetailListValue(R.layout.layout_030_030_row_detail,
                         info11g.getWpaPskTkipSsid(),
                         R.string.band_11g,
                         R.string.security_tkip,
                         reconnectId == info11g.getWpaPskTkipId(),
                         aossInfo.is11gWpaPskTkipProfileCreationFailed());
    	ret.add(value);
    }
    
    if (info11a.getWep104Id() >= 0) {
    	value = new AossDetailListValue(R.layout.layout_030_030_row_detail,
                         info11a.getWep104Ssid(),
                         R.string.band_11a,
                         R.string.security_wep104,
                         reconnectId == info11a.getWep104Id(),
                         aossInfo.is11aWep104ProfileCreationFailed());
    	ret.add(value);
    }
    
    if (info11g.getWep104Id() >= 0) {
    	value = new AossDetailListValue(R.layout.layout_030_030_row_detail,
                         info11g.getWep104Ssid(),
                         R.string.band_11g,
                         R.string.security_wep104,
                         reconnectId == info11g.getWep104Id(),
                         aossInfo.is11gWep104ProfileCreationFailed());
    	ret.add(value);
    }
    
    if (info11a.getWep40Id() >= 0) {
    	value = new AossDetailListValue(R.layout.layout_030_030_row_detail,
                         info11a.getWep40Ssid(),
                         R.string.band_11a,
                         R.string.security_wep40,
                         reconnectId == info11a.getWep40Id(),
                         aossInfo.is11aWep40ProfileCreationFailed());
    	ret.add(value);
    }
    
    if (info11g.getWep40Id() >= 0) {
    	value = new AossDetailListValue(R.layout.layout_030_030_row_detail,
                         info11g.getWep40Ssid(),
                         R.string.band_11g,
                         R.string.security_wep40,
                         reconnectId == info11g.getWep40Id(),
                         aossInfo.is11gWep40ProfileCreationFailed());
    	ret.add(value);
    }

    // Returns a raw List whose elements are all AossDetailListValue; for result 1014 with no
    // stored IDs it holds only the separator.
    return ret;
  }

  public int getResIdBand() {
    return resIdBand;
  }

  public int getResIdIndex() {
    return resIdIndex;
  }

  public int getResIdLayout() {
    return resIdLayout;
  }

  public int getResIdSecurity() {
    return resIdSecurity;
  }

  public String getSsid() {
    return ssid;
  }

  public boolean isConnectSsid() {
    return connectSsid;
  }
  
  public boolean isProfileCreationFailed() {
	  return profileCreationFailed;
  }
}
