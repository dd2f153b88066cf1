/*
 * Holds the state of one AOSS2 exchange with a device: device, OS and network details, the
 * key/value maps read from and sent to the device's pages, per-band security settings, and
 * profile-creation flags. ResponseToMap takes the lines of a response and reads only the text
 * inside the <pre> block. It passes each line through parseLine into firstGetData or
 * secondGetData, then checks that the keys the step needs are present. MapToPostData turns
 * firstPostData or commitPostData into a form-encoded body. The SSID list and the two
 * creation-failure flags are static, so every instance shares them, and each constructor call
 * replaces that list.
 */
package jp.belviren.aoss.value;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import jp.belviren.aoss.util.AossWifiController;

public class Aoss2Info implements Serializable {

	// デバイスに関する情報
	private byte[] macAddress = new byte[6];
	private String gatewayAddr;
	private String productName;
	private String deviceCategory;
	private String deviceName;
	private String deviceRegion;
	private String aoss2Ver;

	// OSに関する情報
	private String osName;
	private String osMajorVer;
	private String osMinorVer;

	// ネットワークに関する情報
	private String ssid;
	/**
	 * -1 means no network ID is stored yet. Securityinfo uses the same sentinel, and its
	 * securityMode stays -1 until a mode is chosen.
	 */
	private int networkId = -1;

	// FirstGet時の情報
	public int statusCode = 0;
	/**
	 * firstGetData and secondGetData are filled by parseLine; firstPostData and commitPostData are
	 * filled by callers and read by MapToPostData, which emits their entries in the TreeMap's
	 * sorted key order.
	 */
	public TreeMap firstGetData = new TreeMap();;
	public TreeMap firstPostData = new TreeMap();;
	public TreeMap secondGetData = new TreeMap();;
	public TreeMap commitPostData = new TreeMap();;

	// AOSS2のための通信先URL/認証用ユーザー名、password
	private String urlAoss2SetPath = "/aoss2_set.html";
	private String urlAoss2GetPath = "/aoss2_get.html";
	private String bAuthUserName = "";
	private String bAuthPassWord = "";

	// BASIC認証用文字列
	private String basicAccount = "";

	// 正常にプロファイルを存在させたセキュリティ方式
	public String[] rsaPublicKey = new String[8];
	/**
	 * Static and reassigned by every constructor, so after a new Aoss2Info is created, every
	 * instance reads and adds to the fresh empty list.
	 */
	private static List<String> registeredSsidList;
	private boolean exists11aProfile = false;
	private boolean exists11gProfile = false;

	//サポートするセキュリティ方式を保持
	private short supportSecurity = 15;

	//各帯域のセキュリティ情報を格納
	public Securityinfo securityInfo11a = new Securityinfo();
	public Securityinfo securityInfo11g = new Securityinfo();

	//プロファイル作成失敗フラグ
	private static boolean profile11aCreationFailed = false;
	private static boolean profile11gCreationFailed = false;

	// 鍵長の定数
	private int rsaKeySize = 2048;
	private boolean rsaKeyReuse = false;
	private boolean rsaEncryption = true;

	//SSIDセキュリティ情報を格納する内部クラス
	public class Securityinfo implements Serializable {
		public String ssid;
		public String encryption;
		public String authMode;
		public int networkId;
		public String band;
		public String wpaPskKey;//WPA-PSK鍵を格納
		public String[] wepKeys;//WEP鍵を格納
		public int securityMode;
		public String wepKeyIndex;//使用WEP鍵の番号

		/**
		 * Allocates four WEP key slots, all null; the string fields stay null until a caller sets
		 * them.
		 */
		public Securityinfo() {
			networkId = -1;
			wepKeys = new String[4];//WEP鍵を格納
			securityMode = -1;
		}
	}

	/**
	 * Static final, so the modifier check in toString leaves it out of the listing.
	 */
	public static final String className = Aoss2Info.class.getName();

	/**
	 * Besides setting the default basic-auth user name, replaces the static SSID list shared by
	 * all instances with a new empty list.
	 */
	public Aoss2Info() {
		super();
		setBAuthUserName("aoss2");
		registeredSsidList = new ArrayList();
	}

	/* HTMLと送受信データの処理 */

	/**
	 * 行単位でデータを取得しFirstGet用の解析関数へ
	 */
	private void parseLine(String line, String requestType) {
		// &amp; is decoded last so each entity is unescaped only once: "&amp;lt;" becomes "&lt;",
		// not "<".
		line = line.replaceAll("&lt;", "<");
		line = line.replaceAll("&gt;", ">");
		line = line.replaceAll("&quot;", "\"");
		line = line.replaceAll("&amp;", "&");
		// Splits at the first '=', so the value may itself contain '=', and a line with no '=' is
		// dropped. Example: "A=b=c\r" gives key "A" and value "b=c".
		int n = line.indexOf("=");
		if (n == -1) {
			return;
		}
		String key = line.substring(0, n);
		String val = line.substring(n + 1, line.length()).replace("\r", "")
				.replace("\n", "");
		// Any other requestType parses the line but stores nothing; a repeated key overwrites the
		// earlier value.
		if (requestType.equals("FIRST_GET")) {
			firstGetData.put(key, val);
		}
		if (requestType.equals("SECOND_GET")) {
			secondGetData.put(key, val);
		}
	}

	/**
	 * TreeMapの内容をPOST用文字列に変換する
	 */
	public String MapToPostData(String requestType) {
		// Builds key=value pairs joined by '&'; keys are written as they are, and only values are
		// URL-encoded in UTF-8. Example: {A="x y", B="1"} gives "A=x+y&B=1". An empty map or any
		// other requestType gives an empty string.
		String postData = "";
		int j = 0;
		if (requestType.equals("FIRST_POST")) {
			for (Iterator i = firstPostData.keySet().iterator(); i.hasNext();) {
				if (j != 0) {
					postData += "&";
				}
				j++;
				Object key = i.next();
				try {

					// Each value is cast to String, so a non-String value in the map throws
					// ClassCastException.
					postData += key + "="
							+ URLEncoder.encode((String) firstPostData.get(key),
									"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else if (requestType.equals("COMMIT_POST")) {
			for (Iterator i = commitPostData.keySet().iterator(); i.hasNext();) {
				if (j != 0) {
					postData += "&";
				}
				j++;
				Object key = i.next();
				try {

					postData += key + "="
							+ URLEncoder.encode((String) commitPostData.get(key),
									"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return postData;
	}

	/**
	 * FirstGetで受け取ったデータをTreeMapに蓄える
	 */
	public int ResponseToMap(String[] line, String requestType) {
		// pre turns true at the first line containing <pre> in any letter case. Lines before it
		// are ignored, and parsing stops after the line holding </pre>.
		boolean pre = false;
		for (int i = 0; i < line.length; i++) {
			if (pre == false) {
				int n = line[i].toLowerCase().indexOf("<pre>");
				if (n != -1) {
					pre = true;
				}
				if (line[i].endsWith("<pre>")) {
					continue;
				}
				// Text on the opening line is parsed from one character past the tag. Example:
				// "<pre> KEY=V" has n=0, so parsing starts at index 6 and reads "KEY=V"; a line
				// with no text beyond that point is skipped.
				if (pre == true && (n + "<pre>".length()) + 1 < line[i].length()) {
					String tmpLine = line[i].substring((n + "<pre>".length()) + 1);
					parseLine(tmpLine, requestType);
				}
			} else if (pre == true) {
				int n = line[i].toLowerCase().indexOf("</pre>");
				if (n != -1) {
					// On the closing line only the text before </pre> is parsed, and then the loop
					// ends.
					if (line[i].startsWith("</pre>")) {
					} else {
						parseLine(line[i].substring(0, n), requestType);
					}
					break;
				}
				parseLine(line[i], requestType);
			}
		}

		//returnMapに読込FirstGetデータに必要なデータが存在しなかった場合エラー
		if (requestType.equals("FIRST_GET")) {
			if (firstGetData.containsKey("DEVICE_AOSS2_VERSION")
					&& firstGetData.containsKey("DEVICE_VENDOR")
					&& firstGetData.containsKey("DEVICE_MODEL")
					&& firstGetData.containsKey("DEVICE_FIRMWARE_VERSION")
					&& firstGetData.containsKey("DEVICE_URL_GET")
					&& firstGetData.containsKey("DEVICE_URL_SET")
					&& firstGetData.containsKey("DEVICE_REGION")) {
				return 0;
			}
		} else if (requestType.equals("SECOND_GET")) {
			// WIRELESS_DEVICE_NUMBER が含まれていなかったらエラー
			if (secondGetData.containsKey("WIRELESS_DEVICE_NUMBER") == false) {
			    return -1;
			}
			
			// A non-numeric count makes Integer.parseInt throw NumberFormatException; a count of 0
			// or less checks no entries and returns 0.
			int WlanDeviceNum = Integer.parseInt((String) secondGetData
					.get("WIRELESS_DEVICE_NUMBER"));
			// Entries are numbered from 1. An entry fails only when it lacks one of the nine SSID,
			// auth, encryption, band and WEP keys and also lacks WIRELESS_n_ENCRYPT_WPAPSK_KEY, so
			// that key alone is enough to pass. Example: a count of 2 checks the WIRELESS_1_ and
			// WIRELESS_2_ keys.
			for (int i = 1; i < WlanDeviceNum + 1; i++) {
				if (!(secondGetData.containsKey("WIRELESS_%d_SSID"
						.replace("%d", String.valueOf(i)))
						&& secondGetData.containsKey("WIRELESS_%d_AUTHMODE"
								.replace("%d", String.valueOf(i)))
						&& secondGetData.containsKey("WIRELESS_%d_ENCRYPT"
								.replace("%d", String.valueOf(i)))
						&& secondGetData.containsKey("WIRELESS_%d_BAND"
								.replace("%d", String.valueOf(i)))
						&& secondGetData.containsKey("WIRELESS_%d_ENCRYPT_WEP_KEY1"
								.replace("%d", String.valueOf(i)))
						&& secondGetData.containsKey("WIRELESS_%d_ENCRYPT_WEP_KEY2"
								.replace("%d", String.valueOf(i)))
						&& secondGetData.containsKey("WIRELESS_%d_ENCRYPT_WEP_KEY3"
								.replace("%d", String.valueOf(i)))
						&& secondGetData.containsKey("WIRELESS_%d_ENCRYPT_WEP_KEY4"
								.replace("%d", String.valueOf(i)))
						&& secondGetData.containsKey("WIRELESS_%d_ENCRYPT_WEP_ACTIVEKEY"
								.replace("%d", String.valueOf(i)))) && secondGetData.containsKey("WIRELESS_%d_ENCRYPT_WPAPSK_KEY"
										.replace("%d", String.valueOf(i))) == false) {
					return -1;
				}
			}
			return 0;
		}
		// Reached when the FIRST_GET check fails and for any requestType other than FIRST_GET or
		// SECOND_GET.
		return -1;//必要な値が揃っていない
	}

	/* 自動振り分け */
	public int securityComp(short primary, short secondary) {

		// A fixed order of security values; the result is the distance between the positions of
		// the two values. Example: primary 256 (index 1) and secondary 4 (index 4) give -3. A
		// value missing from the table gets index -1.
		Short securitySort[] = new Short[8];

		securitySort[0] = (short) 1;
		securitySort[1] = (short) 256;
		securitySort[2] = (short) 2;
		securitySort[3] = (short) 512;
		securitySort[4] = (short) 4;
		securitySort[5] = (short) 1024;
		securitySort[6] = (short) 8;
		securitySort[7] = (short) 2048;

		int primaryIndex = -1, secondaryIndex = -1;
		for (int i = 0; i < 8; i++) {
			// A Short compared with a short is unboxed, so this is a numeric comparison, not a
			// reference comparison.
			if (securitySort[i] == primary) {
				primaryIndex = i;
			}
			if (securitySort[i] == secondary) {
				secondaryIndex = i;
			}
		}
		return primaryIndex - secondaryIndex;//配列の並びで比較対象より前にあれば負の値、後にあれば正の値になる
	}

	/* エラーフラグ関連 */

	public boolean is11aProfileCreationFailed() {
		return profile11aCreationFailed;
	}

	public boolean is11gProfileCreationFailed() {
		return profile11gCreationFailed;
	}

	public void setIs11aProfileCreationFailed(boolean flg) {
		profile11aCreationFailed = flg;
	}

	public void setIs11gProfileCreationFailed(boolean flg) {
		profile11gCreationFailed = flg;
	}

	public void clearCreationFailedFlag() {
		profile11aCreationFailed = false;
		profile11gCreationFailed = false;
	}

	/* プロファイル作成状態に関するメソッド */
	public void addRegisteredSsid(String ssid) {
		registeredSsidList.add(ssid);
	}

	public void clearRegisteredSsid() {
		registeredSsidList.clear();
	}

	/**
	 * Returns the shared static list itself, so changes made by the caller are seen by every
	 * instance.
	 */
	public List<String> getRegisteredSsidList() {
		return registeredSsidList;
	}

	public boolean exists11aProfile() {
		return exists11aProfile;
	}

	public boolean exists11gProfile() {
		return exists11gProfile;
	}

	public void setExists11aProfile(boolean flg) {
		exists11aProfile = flg;
	}

	public void setExists11gProfile(boolean flg) {
		exists11gProfile = flg;
	}
	/* getter,setter */

	// バージョン
	public String getAOSS2Ver() {
		return aoss2Ver;
	}

	public void setAOSS2Ver(String aoss2Ver) {
		this.aoss2Ver = aoss2Ver;
	}

	// アクセスポイント関連
	public String getBAuthPassWord() {
		return bAuthPassWord;
	}

	public String getBAuthUserName() {
		return bAuthUserName;
	}

	public void setBAuthPassWord(String bAuthPassWord) {
		this.bAuthPassWord = bAuthPassWord;
	}

	public void setBAuthUserName(String bAuthUserName) {
		this.bAuthUserName = bAuthUserName;
	}

	public String getBasicAccount() {
		return basicAccount;
	}

	public void setBasicAccount(String basicAccount) {
		this.basicAccount = basicAccount;
	}

	// その他
	public String getDeviceCategory() {
		return deviceCategory;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceRegion() {
		return deviceRegion;
	}

	public void setDeviceCategory(String str) {
		deviceCategory = str;
	}

	public void setDeviceName(String str) {
		deviceName = str;
	}

	public void setDeviceRegion(String str) {
		deviceRegion = str;
	}

	// OSバージョン
	public String getOSMajorVer() {
		return osMajorVer;
	}

	public String getOSMinorVer() {
		return osMinorVer;
	}

	public String getOSName() {
		return osName;
	}

	public void setOSMajorVer(String ver) {
		osMajorVer = ver;
	}

	public void setOSMinorVer(String ver) {
		osMinorVer = ver;
	}

	public void setOSName(String name) {
		osName = name;
	}

	// ネットワーク
	public String getGatewayAddr() {
		return gatewayAddr;
	}

	/**
	 * Returns the stored array itself, and setMacAddress keeps the caller's array, so writes
	 * through either reference change this object's address.
	 */
	public byte[] getMacAddress() {
		return macAddress;
	}

	public int getNetworkID() {
		return networkId;
	}

	public String getProductName() {
		return productName;
	}

	public String getUrlAoss2Get() {
		return urlAoss2GetPath;
	}

	public String getUrlAoss2Set() {
		return urlAoss2SetPath;
	}

	public void setGatewayAddr(String gatewayAddr) {
		this.gatewayAddr = gatewayAddr;
	}

	public void setMacAddress(byte[] macAddress) {
		this.macAddress = macAddress;
	}

	public void setNetworkID(int networkID) {
		this.networkId = networkID;
	}

	public void setProductName(String str) {
		productName = str;
	}

	public void setUrlAoss2Get(String url) {
		urlAoss2GetPath = url;
	}

	public void setUrlAoss2Set(String url) {
		urlAoss2SetPath = url;
	}

	//セキュリティ
	public short getSupportSecurity() {
		return supportSecurity;
	}

	public void setSupportSecurity(short supportSecurity) {
		this.supportSecurity = supportSecurity;
	}

	/**
	 * SSID
	 */
	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	// 鍵長
	public int getRSAkeySize() {
		return this.rsaKeySize;
	}

	public boolean getRSAkeyReuse() {
		return this.rsaKeyReuse;
	}

	public boolean getRSAencryption() {
		return this.rsaEncryption;
	}

	public void setRSAkeySize(int size) {
		this.rsaKeySize = size;
	}

	public void setRSAkeyReuse(boolean reuse) {
		this.rsaKeyReuse = reuse;
	}

	public void setRSAencryption(boolean enc) {
		this.rsaEncryption = enc;
	}

	/*
	 *  各値を表示する
	 *
	 */
	public String toString() {
		// フィールドを取得
		StringBuilder sb = new StringBuilder();
		// sb2 collects fields whose value is an instance of their declared type, which holds for
		// non-null object fields. Null values and primitives (a boxed value is not an instance of
		// the primitive class) go into sb, so they print first.
		StringBuilder sb2 = new StringBuilder();
		sb.append("\n" + getClass().getName() + "\n");
		Field[] fields = getClass().getDeclaredFields();

		for (Field f : fields) {
			int mod = f.getModifiers();

			// Skips final fields such as className; static non-final fields, including the shared
			// SSID list and failure flags, are still printed.
			if ((mod & Modifier.FINAL) != 0) {
				continue;
			}
			try {
				// byte[] fields print only their name, not their contents.
				if (f.getType() == byte[].class) {
					sb.append("  " + f.getName() + " : " + "\n");
				} else if ((f.getType()).isInstance(f.get(this))) {
					sb2.append("  " + f.getName() + " : " + f.get(this) + "\n");
				} else {
					sb.append("  " + f.getName() + " : " + f.get(this) + "\n");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		sb.append(sb2.toString());
		return sb.toString();
	}

	// ネットワークID更新
	public int updateNetworkId(WifiManager wifiManager) {

		/** 11a */
		if (securityInfo11a != null) {
			// For each band with an SSID, looks up the saved Wi-Fi configuration by that SSID
			// through AossWifiController and copies its networkId. A band with no SSID or no match
			// keeps its old ID.
			String reconnectSsid = securityInfo11a.ssid;
			if (reconnectSsid != null) {
				WifiConfiguration conf = AossWifiController
						.findConfigurationBySsid(wifiManager, reconnectSsid);
				if (conf != null) {
					securityInfo11a.networkId = conf.networkId;
				}
			}
		}
		/** 11g */
		if (securityInfo11g != null) {
			String reconnectSsid = securityInfo11g.ssid;
			if (reconnectSsid != null) {
				WifiConfiguration conf = AossWifiController
						.findConfigurationBySsid(wifiManager, reconnectSsid);
				if (conf != null) {
					securityInfo11g.networkId = conf.networkId;
				}
			}
		}
		// Always returns 0, and the outer networkId field is left unchanged.
		return 0;
	}
}
