/*
 * Runs a Wi-Fi setup handshake as an AsyncTask, with each step chosen by the state field. The task
 * first reads the MAC address, model and preferences. It then joins an access point whose SSID
 * starts with "!AOSS". Through the native tslRequest it sends a GET, a POST carrying client
 * capabilities and an optional RSA public key, a second GET that returns the security settings,
 * and a commit POST. It then builds Wi-Fi profiles from the returned settings. Every step shares
 * info and resultState, and the constructor loads the native library before any native call.
 * onTimeout and pauseTask stop a run from outside.
 */
package jp.belviren.aoss.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.belviren.aoss.R;
import jp.belviren.aoss.activity.Aoss2MainActivity;
import jp.belviren.aoss.value.Aoss2Info;
import jp.belviren.aoss.value.Aoss2ProcessAdjust;
import jp.belviren.aoss.value.Aoss2ResultState;
import jp.belviren.aoss.value.Value4Debug;

/**
 * Raw AsyncTask: params and progress arrive as Object arrays that are cast to Integer[].
 * doInBackground returns 0 on its single return path, so callers learn the outcome through
 * activity.handleResult and resultState, not through the task result.
 */
public class Aoss2AsyncTask extends AsyncTask {
    /**
     * The method's presence is cached per process in these two statics, so the reflective lookup
     * runs at most once for all instances.
     */
    private static boolean dualBandSupported = false;
    private static boolean dualBandChecked = false;

    /**
     * Class.getMethod throws NoSuchMethodException instead of returning null. The result is
     * therefore true exactly when WifiManager declares a public no-argument isDualBandSupported,
     * and false after the stack trace is printed.
     */
    private static boolean checkDualBandMethod() {
        boolean result = false;
        try {
            if (WifiManager.class.getMethod("isDualBandSupported") != null) {
                result = true;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false when the method is absent or when any reflective call fails. Otherwise it
     * returns the Boolean that WifiManager reports for the live service.
     */
    private boolean isDualBandSupported2() {
        boolean result = false;
        // The check is done lazily on the first call. Later calls reuse the cached
        // dualBandSupported, even from other task instances.
        if (!dualBandChecked) {
            dualBandSupported = Aoss2AsyncTask.checkDualBandMethod();
            AossLog.logDebug(String.format("isDualBandSupportedMethodSupported(): %b", new Object[] { Boolean.valueOf(dualBandSupported) }));
            dualBandChecked = true;
        }
        if (dualBandSupported) {
            Boolean _result = false;
            try {
                Method isDualBandSupported = WifiManager.class.getMethod("isDualBandSupported");
                if (isDualBandSupported != null) {
                    isDualBandSupported.setAccessible(true);
                    WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                    // The method is invoked with an empty argument array and its boxed result is
                    // unboxed. An exception thrown inside it arrives as InvocationTargetException
                    // and leaves _result false.
                    _result = (Boolean) isDualBandSupported.invoke(wifiManager, new Object[] {});
                    if (_result) {
                        AossLog.logDebug(String.format("isDualBandSupported(): %b", new Object[] { _result }));
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            result = _result;
        }
        return result;
    }

    /**
     * Does nothing when activity is null, in which case the native methods stay unbound. Each
     * branch ends in System.load or System.loadLibrary, so at most one library load is attempted
     * per construction.
     */
    private void loadNativeLibrary() {
        if (activity != null) {
            AossLog.logDebug("start: AossLoadLibrary");
            String separator = System.getProperty("file.separator", "/");

            AossLog.logDebug("  API level: " + Build.VERSION.SDK_INT);
            // From API 9 the platform reports nativeLibraryDir, which is tried first. For example,
            // with libraryName "x", mapLibraryName gives "libx.so" and the path becomes
            // nativeLibraryDir + "/libx.so". If that file is missing, control falls through to the
            // older lookup below.
            if (Build.VERSION.SDK_INT >= 9) {
                String nativeLibDirAbsPath = activity.getApplicationInfo().nativeLibraryDir;
                if (!nativeLibDirAbsPath.endsWith(separator)) {
                    nativeLibDirAbsPath += separator;
                }
                nativeLibDirAbsPath += System.mapLibraryName(libraryName);
                AossLog.logDebug("  nativeLibDirAbsPath(Full Path): " + nativeLibDirAbsPath);
                File nativeLibFile = new File(nativeLibDirAbsPath);
                if (nativeLibFile.exists()) {
                    AossLog.logDebug("  " + nativeLibFile + "exsist.");
                    System.load(nativeLibDirAbsPath);
                    return;
                }
            }
            String apkFullPath = activity.getApplicationInfo().sourceDir;
            boolean exist_on_system;
            // An APK under the system root is treated as a system app whose libraries sit in
            // /system/lib. Any other APK is taken to have them under dataDir/lib.
            if (apkFullPath.startsWith(Environment.getRootDirectory().getPath()) || apkFullPath.startsWith("/system")) {
                exist_on_system = true;
            } else {
                exist_on_system = false;
            }

            String nativeLibDirAbsPath;
            if (exist_on_system) {
                AossLog.logDebug("  application exist on system");
                nativeLibDirAbsPath = "/system/lib/" + System.mapLibraryName(libraryName);
                AossLog.logDebug("  nativeLibDirAbsPath(Full Path): " + nativeLibDirAbsPath);
            } else {
                AossLog.logDebug("  application exist on data");
                nativeLibDirAbsPath = activity.getApplicationInfo().dataDir;
                if (!nativeLibDirAbsPath.endsWith(separator)) {
                    nativeLibDirAbsPath += separator;
                }
                nativeLibDirAbsPath += "lib" + separator + System.mapLibraryName(libraryName);
                AossLog.logDebug("  nativeLibDirAbsPath(Full Path): " + nativeLibDirAbsPath);
            }

            File nativeLibFile = new File(nativeLibDirAbsPath);
            // An absolute path is loaded only when the file exists. Otherwise System.loadLibrary
            // searches the default library paths and throws UnsatisfiedLinkError if nothing
            // matches.
            if (nativeLibFile.exists()) {
                AossLog.logDebug("  file exist. start System.load(" + nativeLibDirAbsPath + ");");
                System.load(nativeLibDirAbsPath);
                return;
            } else {
                AossLog.logDebug("  start System.loadLibrary(" + libraryName + ");");
                System.loadLibrary(libraryName);
                return;
            }
        }
    }

    /**
     * Unblocks the native calls that may be waiting, such as tslRequest or key generation.
     * onTimeout and pauseTask call it after cancelling the task so the background thread can leave
     * its blocking call.
     */
    public native void Aoss2Cancel();

    /**
     * Called from onCancelled and onPostExecute, and only while rsaKeyGenerated is true, so the
     * key pair made by Aoss2RSAKeygen is released once per generation.
     */
    public native void Aoss2DeleteRSAKey();

    /**
     * Receives AossLog's current level at the start of a full run so that native logging uses the
     * same threshold.
     */
    public native void Aoss2JniLogoutStart(int level);

    /**
     * sendFirstPost treats 0 as success and 99999 as cancellation. On success it reads
     * rsaPublicKey[0] as the modulus text (N) and rsaPublicKey[1] as the exponent text (E).
     */
    public native int Aoss2RSAKeygen(String[] rsaPublicKey, int keySize);

    /**
     * Applied to the WPA PSK and to each non-empty WEP key in updateSecurityInfo, and only when
     * info.getRSAencryption() is true.
     */
    public native String RSADecoder(String rsaEncodedString);

    public native String RSAEncoder(String rsaPlainString);

    /**
     * Reads the three characters after the first space of the status line, so "HTTP/1.1 200 OK"
     * gives 200. No space, fewer than three characters after it, or non-digits give -1.
     * info.statusCode is set to 0 first.
     */
    private int parseStatusCode(String line) {
        int response = -1;
        info.statusCode = 0;
        int idx = line.indexOf(" ");
        if (idx != -1 && idx + 4 <= line.length()) {
            response = parseIntOrDefault(line.substring(idx + 1, idx + 4), -1);
        }

        return response;
    }

    /**
     * Returns the parsed int, or defaultValue for null or non-numeric text. For example, "200"
     * gives 200, while "20x" or null give the default. Callers pass -1 for status and result codes
     * and 0 for counts and key indexes.
     */
    private static int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Stops a running handshake from outside and reports the result itself, because doInBackground
     * skips its own report once timedOut is set. The timer stops first, then the AsyncTask is
     * cancelled (cancel(true) interrupts the worker thread), and finally the native side is
     * cancelled.
     */
    public final void onTimeout() {
        AossLog.logInfo("Aoss2Timeout() is Called");
        // doInBackground checks this flag before its own handleResult call, so with it set the
        // activity is told by the call below. It is set before the cancel, which the background
        // thread may act on at once.
        timedOut = true;
        // タイマーを終了します。
        AossWifiController.getInstance().cancelAoss();
        AossLog.logDebug("Aoss2 timer is Cancelled");
        // AsyncTaskを終了します。
        this.cancel(true);
        AossLog.logDebug("Aoss2AsyncTask is Cancelled");
        // JNIのBlockingメソッドを終了させるため、JNIスレッドをCancelします。
        Aoss2Cancel();
        AossLog.logDebug("Aoss2JNI is Cancelled");
        // Traced cases: result -1 in state 3 becomes 15, and result 2 also becomes 15 through the
        // second clause. Results 1008, 1009 and 1011 are kept, so those codes survive a timeout.
        if (((state != 7) && (resultState.getResult() == -1))
                || ((resultState.getResult() != 1009) && (resultState.getResult() != 1008) && (resultState.getResult() != 1011))) {
            resultState.setResult(15);
        }
        // activityに結果を返します。
        activity.handleResult(resultState, info);
    }

    /**
     * Performs the same shutdown as onTimeout but reports nothing to the activity. The paused
     * flag, set last, makes doInBackground skip the screen wake lock when it finishes.
     */
    public final void pauseTask() {
        AossLog.logInfo("Aoss2CalledPause() is Called");
        // タイマーを終了します。
        AossWifiController.getInstance().cancelAoss();
        AossLog.logDebug("Aoss2 timer is Cancelled");
        // AsyncTaskを終了します。
        this.cancel(true);
        AossLog.logDebug("Aoss2AsyncTask is Cancelled");
        // JNIのBlockingメソッドを終了させるため、JNIスレッドをCancelします。
        Aoss2Cancel();
        AossLog.logDebug("Aoss2JNI is Cancelled");
        paused = true;
    }

    public final void resume() {
        resumeRequested = true;
    }

    public final void onIncomingCall() {
        pendingFlag = true;
    }

    public final void deactivate() {
        active = false;
    }

    public final Aoss2Info getInfo() {
        return info;
    }

    /**
     * Runs on the UI thread after cancel(). It releases a native RSA key pair only if one was
     * made, so cancelling before sendFirstPost does no native cleanup.
     */
    protected void onCancelled() {
        AossLog.logDebug("onCancelled() is Called.");
        if (info.getRSAencryption() && rsaKeyGenerated) {
            AossLog.logDebug("Aoss2DeleteRSAKey() is Called");
            Aoss2DeleteRSAKey();
            rsaKeyGenerated = false;
        }

        super.onCancelled();
        AossLog.logDebug("Aoss cancel notify.");
        notifying = false;
    }

    /**
     * Runs on the UI thread before doInBackground. AossWifiController must be initialised here
     * because doInBackground calls getInstance() before anything else.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        AossWifiController.init(activity);
    }

    /**
     * Each value published by doInBackground is the next state number, and it is forwarded so the
     * activity can show the current step.
     */
    protected void onProgressUpdate(Object[] progress) {
        Integer[] values = (Integer[]) progress;
        super.onProgressUpdate(values);
        this.activity.setStep(values[0].intValue());

    }

    /**
     * Mirrors onCancelled for a run that completes: the native key pair is deleted at most once,
     * and the flag is cleared so it cannot be deleted again.
     */
    protected void onPostExecute(Object result) {
        if (info.getRSAencryption() && rsaKeyGenerated) {
            AossLog.logDebug("Aoss2DeleteRSAKey() is Called");
            Aoss2DeleteRSAKey();
            rsaKeyGenerated = false;
        }
        notifying = false;
        super.onPostExecute(result);
    }

    /**
     * params[0] of 0 starts a full run with fresh resultState, info and flags. A value of 1 keeps
     * the existing info and jumps to profile creation (state 6). Any other value leaves the
     * existing fields as they are.
     */
    protected Object doInBackground(Object[] params) {
        Integer[] values = (Integer[]) params;
        if (values[0].intValue() == 0) {
            this.resultState = new Aoss2ResultState();
            this.timedOut = false;
            this.paused = false;
            this.info = new Aoss2Info();
            // ログレベルをコピー
            Aoss2JniLogoutStart(AossLog.getLevel());
            int failresult = -1;
            // 構成操作前の準備をします。
            if (AossWifiController.getInstance().initAoss() != 0) {
                // failed init.
                AossLog.logError("failed Aoss pre setting.");
                failresult = -1;
            } else {
                // MACアドレスを取得します。
                // 取得出来ない時にWi-Fiの再起動をします。
                WifiManager mMainWifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                if (mMainWifi == null) {
                    AossLog.logError("WifiManager is null");
                    failresult = -1;
                } else {
                    // Mac Addressを取得
                    WifiInfo mWifiInfo = mMainWifi.getConnectionInfo();
                    AossLog.logDebug("MAC Address:" + mWifiInfo.getMacAddress());
                    // Six bytes hold the MAC address. getMacAddressInto signals failure with a
                    // non-zero return, and the code then resets Wi-Fi once and retries exactly
                    // once before giving up.
                    ByteBuffer macAddress = ByteBuffer.allocate(6);
                    if ((AossWifiController.getMacAddressInto(macAddress)) != 0) {
                        AossLog.logInfo("Try Wifi reset due to illegal MAC address...");
                        // error when mac address is not captured.
                        if (AossWifiController.getInstance().resetWifi() != 0) {
                            AossLog.logError("Failed Wifi reset.");
                            failresult = -1;
                        } else {
                            if ((AossWifiController.getMacAddressInto(macAddress)) != 0) {
                                // error here again. we give up.
                                AossLog.logError("Failed to get MAC address.");
                                failresult = -1;
                            } else {
                                failresult = 0;
                            }
                        }
                    } else {
                        failresult = 0;
                    }
                    if (failresult == 0) {
                        info.setMacAddress(macAddress.array());
                        info.setProductName(Build.MODEL);
                        AossLog.logDebug("Product Name = [" + info.getProductName().length() + "]" + info.getProductName());
                        // The support mask uses the low byte for 11g and the high byte for 11a:
                        // bits 1 and 2 mean NONE/WEP, 4 means WPA/TKIP, 8 means WPA2/AES. 0x0f0f
                        // sets all of them, and sendFirstPost and updateSecurityInfo read these
                        // bits back.
                        if (isDualBandSupported2()) {
                            // 11g・11aの全セキュリティ方式に対応します。
                            info.setSupportSecurity((short) 0x0f0f);
                        }
                        // Preferences are keyed by the model name and may change fields of info,
                        // such as the RSA settings read later. info is logged afterwards to show
                        // the final values.
                        new Aoss2PreferenceLoader(activity).loadPreferences(info.getProductName(), new Object[] { info });

                        AossLog.logDebug(info.toString());
                    }
                }
            }

            // A failed preparation sets state 8 with result 0, which the first loop pass turns
            // into 99999. Success keeps result -1, meaning that no step has failed yet.
            if (failresult != 0) {
                state = 8;
                this.resultState.setResult(0);
            } else {
                this.resultState.setResult(-1);
            }
        } else if (values[0].intValue() == 1) {
            // Restarting at profile creation uses a new resultState but the info given to the
            // constructor. Publishing state 6 at once lets the activity show that step before it
            // runs.
            this.resultState = new Aoss2ResultState();
            this.state = 6;
            this.resultState.setResult(-1);
            publishProgress(new Integer[] { this.state });
        }
        // Must be set before the loop, because runInitStep and scanAndConnect call methods on
        // wifiHelper.
        this.wifiHelper = AossWifiController.getInstance();
        do {
            // 構成操作フェイズ
            if (isCancelled()) {
                AossLog.logInfo("Aoss2AsyncTask is Cancelled.");
                this.resultState.setResult(99999);
                this.state = 99999;
                break;
            }

            // Each handler returns the next state: 0 init, 1 scan and connect, 2 first GET, 3
            // first POST, 4 second GET, 5 commit, 6 create profiles. 7 ends the run with its
            // outcome in resultState, 8 marks a failure that becomes 99999 on the next pass, and
            // 99999 stops the loop.
            switch (state) {
                case 0:
                    this.state = runInitStep();
                    break;
                case 1:
                    this.state = scanAndConnect();
                    break;
                case 2:
                    this.state = sendFirstGet();
                    break;
                case 3:
                    this.state = sendFirstPost();
                    break;
                case 4:
                    this.state = sendSecondGet();
                    break;
                case 5:
                    this.state = sendCommit();
                    break;
                case 6:
                    this.state = createWlanProfiles();
                    break;
                // Reached only if the loop is entered while the state is already 7. A cancellation
                // result then ends the loop as 99999, and otherwise the while test ends it at 7.
                case 7:
                    if (this.resultState.getResult() == 99999) {
                        this.state = 99999;
                        break;
                    } else {
                        this.state = 7;
                        break;
                    }
                case 8:
                    this.state = 99999;
                    break;
                // An unknown state number is stored as the result code, so it is reported to the
                // activity, and the run ends as state 7.
                default:
                    AossLog.logError("! UNKNOWN Progress !");
                    this.resultState.setResult(state);
                    // 構成操作失敗を通知します。
                    this.state = 7;
                    break;
            }
            publishProgress(new Integer[] { this.state });
        } while ((state != 7) && (state != 99999));
        // Checked again because cancel() may arrive during the last step, after the in-loop check.
        // This makes the result 99999 and takes the error path below.
        if (isCancelled()) {
            AossLog.logInfo("Aoss2AsyncTask is Cancelled.");
            this.resultState.setResult(99999);
        }
        // 構成操作の終了処理をします。
        AossLog.logVerbose("Start Aoss2Restore()");
        // Setup is stopped before the network ids are refreshed, so updateNetworkId sees the
        // profiles as they stand after the handshake.
        this.wifiHelper.stopAoss();
        AossLog.logVerbose("Start updateNetworkId()");
        this.info.updateNetworkId((WifiManager) activity.getSystemService(Context.WIFI_SERVICE));
        // Only a run in which no step set a result reaches the reconnect and shortcut path.
        // Results such as 1012 from createWlanProfiles, or 99999 on cancel, take the error path.
        if (this.resultState.getResult() == -1) {
            AossLog.logInfo("Start Aoss2Reconnect...");
            this.wifiHelper.reconnectRoutine2(this.info, this.resultState);

            // activityに結果を返します。
            if (!timedOut) {
                // When onTimeout has already reported, the activity is not told a second time.
                activity.handleResult(resultState, info);
            }

            // 一時停止の場合はスクリーンを点灯させません。
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = null;
            // The screen is woken only up to API 16 and only when the run was not paused.
            // ON_AFTER_RELEASE keeps the screen on briefly after the lock is released following
            // cleanupAoss.
            if (!paused && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                AossLog.logInfo("WAKE UP SCREEEEEEEEN!");
                // add screen on for reconnection
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "aossfinish");
                if (mWakeLock != null) {
                    mWakeLock.acquire();
                }
            }
            this.wifiHelper.cleanupAoss();
            if (mWakeLock != null) {
                mWakeLock.release();
            }

            String url = "https://shortcut.example/";
            String dst = "/?dst=";

            // For example, device name "M" and region "R" give the base URL + "M/?dst=R". Both
            // values come from the first GET response and may be null, which is appended as the
            // text "null".
            url = url + info.getDeviceName() + dst + info.getDeviceRegion();
            String shortcutName = activity.getString(R.string.p2007_004);
            // The localized name is a format string that receives the device name. A null resource
            // string is passed through unformatted.
            installShortcut(url, shortcutName != null ? String.format(shortcutName, info.getDeviceName()) : shortcutName);
        } else {
            AossLog.logDebug("Aoss2 Error...");

            // activityに結果を返します。
            if (!timedOut) {
                activity.handleResult(resultState, info);
            }

            // 一時停止の場合はスクリーンを点灯させません。
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = null;
            if (!paused && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                AossLog.logInfo("WAKE UP SCREEEEEEEEN!");
                // add screen on for reconnection
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "aossfinish");
                if (mWakeLock != null) {
                    mWakeLock.acquire();
                }
            }

            // 構成操作の終了処理をします。
            AossLog.logInfo("Start Aoss2Release()");
            this.wifiHelper.cleanupAoss();
            if (mWakeLock != null) {
                mWakeLock.release();
            }
        }
        // Both flags are cleared so that a later execution starts without stale timeout or pause
        // state.
        timedOut = false;
        paused = false;
        return 0;
    }

    /**
     * Returns 1 when the device is not on a connected network whose SSID starts with "!AOSS" (bare
     * or quoted). Returns 8 with result 0 when the gateway or the Basic credentials cannot be
     * obtained, and 2 once the SSID, network id, gateway and Basic account are stored in info.
     * scanAndConnect calls it again after joining.
     */
    private int runInitStep() {
        AossLog.logInfo("Start AOSS2_INIT.");
        int statePostState = -1;
        // 現在接続しているAPがAOSSの場合、接続情報を取得します。
        WifiManager mMainWifi = null;
        mMainWifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if (mMainWifi == null) {
            AossLog.logError("WifiManager is null");
            this.resultState.setResult(0);
            statePostState = 8;
        } else {
            WifiInfo mWifiInfo = mMainWifi.getConnectionInfo();
            AossLog.logDebug("SSID:" + mWifiInfo.getSSID());
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                statePostState = 1;
            } else if (!networkInfo.isConnected()) {
                statePostState = 1;
            } else if (mWifiInfo.getSSID() == null) {
                statePostState = 1;
            } else if ((mWifiInfo.getSSID().startsWith("!AOSS") == false) && (mWifiInfo.getSSID().startsWith("\"!AOSS") == false)) {
                // AOSSのAPに接続していないため、スキャンと接続を行います。
                statePostState = 1;
            } else {
                // 接続すべきProfileのIDを保存します。
                info.setSSID(mWifiInfo.getSSID());
                info.setNetworkID(mWifiInfo.getNetworkId());

                // The network id is recorded with wifiHelper, apparently for removal later.
                wifiHelper.addRemoveLaterProfile(info.getNetworkID());

                // Gateway Addressを取得します。
                String gatewayAddr = AossWifiController.getInstance().getGatewayAddress();
                if (gatewayAddr == null) {
                    AossLog.logInfo("gatewayAddr is null.");
                    this.resultState.setResult(0);
                    statePostState = 8;
                } else {
                    AossLog.logInfo("gatewayAddr = " + gatewayAddr);
                    info.setGatewayAddr(gatewayAddr);

                    String convMacAddress = "";

                    // From API 23 the MAC address is read from the NetworkInterface bound to the
                    // current IPv4 address instead of from WifiInfo.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int ipaddr = 0;

                        WifiManager wmgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo winfo = null;
                        if (wmgr != null) {
                            winfo = wmgr.getConnectionInfo();
                        }
                        if (winfo != null) {
                            ipaddr = winfo.getIpAddress();
                        }

                        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                            ipaddr = Integer.reverseBytes(ipaddr);
                        }

                        String ipAddressString = "";
                        ipAddressString += ((ipaddr >> 24) & 0xff);
                        ipAddressString += ".";
                        ipAddressString += ((ipaddr >> 16) & 0xff);
                        ipAddressString += ".";
                        ipAddressString += ((ipaddr >> 8) & 0xff);
                        ipAddressString += ".";
                        ipAddressString += (ipaddr & 0xff);

                        byte[] macAddress = null;
                        try {
                            InetAddress inetaddr = InetAddress.getByName(ipAddressString);
                            NetworkInterface netInterface = NetworkInterface.getByInetAddress(inetaddr);
                            AossLog.logInfo("Network Interface = " + netInterface.getDisplayName());
                            macAddress = netInterface.getHardwareAddress();
                            if (Value4Debug.forceNullMacAddress) {
                                macAddress = null;
                            }
                            if (macAddress == null) {
                                // When no hardware address is available, a fixed placeholder is
                                // used and macIsDummy is set. sendFirstPost later reads the flag
                                // to map a 401 reply to error status 10.
                                convMacAddress = "020000000000";
                                macIsDummy = true;
                            } else {
                                StringBuilder buf = new StringBuilder();
                                // Each byte becomes two hex digits, high nibble first. For
                                // example, 0x0A gives "0a", and the whole string is upper-cased
                                // afterwards.
                                for (byte b : macAddress) {
                                    buf.append(Character.forDigit((b >> 4) & 0xF, 16))
                                            .append(Character.forDigit((b & 0xF), 16));
                                }
                                convMacAddress = buf.toString().toUpperCase();

                                // A non-empty debug address replaces the text and patches the
                                // first byte, so the dummy checks below also apply to the
                                // override.
                                if (!Value4Debug.debugMacAddress.equals("")) {
                                    convMacAddress = Value4Debug.debugMacAddress;
                                    macAddress[0] = (byte) (Integer.parseInt(Value4Debug.debugMacAddress.substring(0, 2), 16) & 0xff);
                                }
                                // 無効なアドレス、マルチキャスト、ローカル管理アドレスはダミー扱いにします。
                                if (convMacAddress.equals("000000000000") || convMacAddress.equals("FFFFFFFFFFFF")
                                        || ((macAddress[0] & 0xFF & 1) > 0) || ((macAddress[0] & 0xFF & 2) > 0)) {
                                    macIsDummy = true;
                                }
                            }
                            AossLog.logInfo("Mac Address = " + convMacAddress);
                        } catch (SocketException e2) {
                            e2.printStackTrace();
                        } catch (UnknownHostException e2) {
                            e2.printStackTrace();
                        }
                    } else {
                        // Before API 23 WifiInfo gives "aa:bb:cc:dd:ee:ff". With colons removed
                        // and upper-cased this becomes "AABBCCDDEEFF".
                        convMacAddress = mMainWifi.getConnectionInfo().getMacAddress();
                        // "："を取り除きます。
                        convMacAddress = convMacAddress.replaceAll(":", "");
                        convMacAddress = convMacAddress.toUpperCase();
                    }

                    // BasicAuthのパスワードはMACアドレスと「#」と端末IDを連結したものです。
                    String deviceId = activity.getUniqueId();
                    String BAuthPassWord = convMacAddress + "#" + deviceId;
                    info.setBAuthPassWord(BAuthPassWord);

                    // 送信コマンドのBAUTHを生成します。
                    String basicAccount = makeBasicAuthKey(info.getBAuthUserName(), info.getBAuthPassWord());
                    info.setBasicAccount(basicAccount);
                    if (info.getBasicAccount().length() == 0) {
                        // error.
                        AossLog.logInfo("makeBasicAuthKey() is failed.");
                        this.resultState.setResult(0);
                        statePostState = 8;
                    } else {
                        // 次の状態を指定します。
                        statePostState = 2;
                    }
                }
            }
        }
        return statePostState;
    }

    // 切断中又は許可されないAP接続されている場合、次のAPと接続を試みます。
    private int scanAndConnect() {
        AossLog.logInfo("Start AOSS2_ScanNConnect.");
        int result = -1;

        // From API 23 without location access, the stored profiles are used in place of
        // wlanConnect: each saved network whose SSID has the "!AOSS" prefix is tried in order
        // until connectProfile returns 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !LocationUtil.isLocationAvailable(activity)) {
            // 登録済みのAOSSプロファイルへ順に接続を試みます。
            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> configuredNetworks= wifiManager.getConfiguredNetworks();
            // A null list from getConfiguredNetworks is handled the same way as a failed
            // connection.
            if (configuredNetworks == null) {
                this.resultState.setResult(1);
                return 8;
            }
            for (WifiConfiguration configuration : configuredNetworks) {
                String ssid = configuration.SSID;
                if (ssid.startsWith("!AOSS") || ssid.startsWith("\"!AOSS")) {
                    AossLog.logDebug("try connecting to " + ssid );
                    result = wifiHelper.connectProfile(configuration.networkId, false);
                    if (result == 0) {
                        break;
                    }
                }
            }
        } else {
            // Otherwise the preferred SSID from the activity is connected through wlanConnect,
            // and 0 means connected.
            result = wifiHelper.wlanConnect(activity.getPressId());
        }
        if (result == 0) {
            // The just-joined network is switched to the static IP setting with argument 0 before
            // init checks it.
            AossWifiController.getInstance().useStaticIpForCurrent(0);
            AossLog.logInfo("ScanNConnect is Success.");
            // 接続APがAOSSかどうかを確認します。
            for (int tryConnectTime = 0; tryConnectTime < 5; tryConnectTime++) {
                int init_val = runInitStep();
                AossLog.logInfo("Init() results = " + init_val);
                if (init_val != 1) {
                    return init_val;
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        AossLog.logInfo("ScanNConnect is failure.");
        this.resultState.setResult(1);
        return 8;
    }

    /**
     * Fetches the fixed path /aoss2.html with Basic auth. It moves to 3 only when the reply parses
     * into firstGetData and the status is 200. Transport errors, a parse failure (error status 8)
     * and non-200 replies all set result 2 and return 8.
     */
    private int sendFirstGet() {
        AossLog.logInfo("Start AOSS2_FirstGet.");
        int statePostState = -1;
        String request = new String();
        String reqUri = new String("/aoss2.html");
        request = "[METHOD] [REQUEST_URI] HTTP/1.1\r\n" + "Host: [SERVER_ADDRESS]\r\n" + "Connection: close\r\n" + "Cache-Control: no-cache\r\n" + "Content-Type: application/x-www-form-urlencoded\r\n" + "Authorization: Basic [BASIC_ACCOUNT]\r\n";
        request = request.replace("[METHOD]", "GET");
        request = request.replace("[REQUEST_URI]", reqUri);
        String server = info.getGatewayAddr();
        // String.replace throws on a null replacement, so a missing gateway or account becomes the
        // empty string and the request is still formed.
        if (server == null) {
            server = "";
        }
        request = request.replace("[SERVER_ADDRESS]", server);
        String bAuth = info.getBasicAccount();
        if (bAuth == null) {
            bAuth = "";
        }
        request = request.replace("[BASIC_ACCOUNT]", bAuth);
        String returnMsg = "";
        // tslRequest fills the slots in order. The reply is rebuilt by joining them up to the
        // first null, with at most 2048 pieces.
        String[] rcvbuf = new String[2048];
        AossLog.logDebug("[FirstGet] :\r\n" + request + "\r\n");
        // The extra CRLF ends the header block, because a GET has no body.
        int tslRequest_result = tslRequest(rcvbuf, info.getGatewayAddr(), request + "\r\n");
        if (tslRequest_result != 0) {
            if (tslRequest_result == 99999) {
                AossLog.logInfo("tslRequest() is cancelled.");
            }
            AossLog.logError("1ST GET ERROR: " + String.valueOf(tslRequest_result));
            resultState.setErrorStatus(tslRequest_result);
            resultState.setResult(2);
            statePostState = 8;
        } else {
            for (int rcvbufCount = 0; rcvbufCount < 2048; rcvbufCount++) {
                if (rcvbuf[rcvbufCount] == null) {
                    break;
                } else {
                    returnMsg += rcvbuf[rcvbufCount];
                }
            }
            AossLog.logDebug("[FirstGet Responce] :\r\n" + returnMsg);
            // responseheaderを解析します。
            returnMsg = returnMsg.replaceAll("\r", "\0");
            returnMsg = returnMsg.replaceAll("\n", "\0");
            String[] result = returnMsg.split("\0");
            if (info.ResponseToMap(result, "FIRST_GET") != 0) {
                // responseの記述が不正です。
                AossLog.logError("Responce is INCORRENT");
                this.resultState.setErrorStatus(8);
                resultState.setResult(2);
                statePostState = 8;
            } else {
                // ステータスコードは200のみを扱います。
                info.statusCode = parseStatusCode(returnMsg);
                if (info.statusCode != 200) {
                    AossLog.logError("StatusCode is not 200 : " + String.valueOf(info.statusCode));
                    this.resultState.setErrorStatus(info.statusCode);
                    resultState.setResult(2);
                    statePostState = 8;
                } else {
                    // These four values must come from the first GET. sendFirstPost and sendCommit
                    // use DEVICE_URL_SET, sendSecondGet uses DEVICE_URL_GET, and the name and
                    // region build the shortcut URL.
                    info.setUrlAoss2Set((String) info.firstGetData.get("DEVICE_URL_SET"));
                    info.setUrlAoss2Get((String) info.firstGetData.get("DEVICE_URL_GET"));
                    info.setDeviceName((String) info.firstGetData.get("DEVICE_MODEL"));
                    info.setDeviceRegion((String) info.firstGetData.get("DEVICE_REGION"));
                    statePostState = 3;
                }
            }
        }
        return statePostState;
    }

    /**
     * Posts the client description to the set URL, with an RSA public key when encryption is on.
     * The next state is 4 on status 200 with no RESULT_CODE of 5, and 8 otherwise, usually with
     * result 3.
     */
    private int sendFirstPost() {
        AossLog.logInfo("Start AOSS2_FirstPost.");
        int statePostState = -1;
        String request = new String();
        String message = new String();
        String reqUri = new String();
        String returnMsg = "";
        String[] rcvbuf = new String[2048];
        reqUri = info.getUrlAoss2Set();
        if (reqUri == null) {
            reqUri = "";
        }
        request = "[METHOD] [REQUEST_URI] HTTP/1.1\r\n" + "Host: [SERVER_ADDRESS]\r\n" + "Connection: close\r\n" + "Cache-Control: no-cache\r\n" + "Content-Type: application/x-www-form-urlencoded\r\n" + "Authorization: Basic [BASIC_ACCOUNT]\r\n";
        request = request.replace("[METHOD]", "POST");
        request = request.replace("[REQUEST_URI]", reqUri);
        String server = info.getGatewayAddr();
        if (server == null) {
            server = "";
        }
        request = request.replace("[SERVER_ADDRESS]", server);
        String bAuth = info.getBasicAccount();
        if (bAuth == null) {
            bAuth = "";
        }
        request = request.replace("[BASIC_ACCOUNT]", bAuth);
        info.setOSName("Android");
        info.firstPostData.put("STA_CLIENT_OS_NAME", info.getOSName());
        info.setProductName(Build.MODEL);
        info.firstPostData.put("STA_CLIENT_MACHINE", info.getProductName());
        if (AossWifiController.isTablet()) {
            info.setDeviceCategory("Tablet");
        } else {
            info.setDeviceCategory("Smartphone");
        }
        info.firstPostData.put("STA_DEVICE_CATEGORY", info.getDeviceCategory());
        // With RSA on, a key pair is generated when none exists yet or when reuse is off. With
        // reuse on and a key already made, no new pair is generated and the RSA fields in
        // firstPostData are left untouched.
        if (info.getRSAencryption() && (rsaKeyGenerated == false || info.getRSAkeyReuse() == false)) {
            // RSA暗号化有りで、RSA-Keyが生成されていないまたはKEYを再利用しない場合に生成します。
            AossLog.logInfo("keygen RSAkeys.");
            int ret = Aoss2RSAKeygen(info.rsaPublicKey, info.getRSAkeySize());
            if (ret != 0) {
                if (ret == 99999) {
                    AossLog.logInfo("Aoss2RSAKeygen() is cancelled.");
                }
                AossLog.logError("failed keygen.");
                this.resultState.setResult(3);
                statePostState = 8;
                return statePostState;
            } else {
                // generated.
                AossLog.logInfo("RSAkey is Created.");
                rsaKeyGenerated = true;
                // After keygen, rsaPublicKey[0] is sent as N and [1] as E. STA_RSA_LENGTH
                // is the character length of [0].
                info.firstPostData.put("STA_RSA_N", info.rsaPublicKey[0]);
                info.firstPostData.put("STA_RSA_E", info.rsaPublicKey[1]);
                info.firstPostData.put("STA_RSA_LENGTH", String.valueOf(info.rsaPublicKey[0].length()));
            }
        } else if (info.getRSAencryption() == false) {
            AossLog.logInfo("RSAkey was not Created.");
            info.firstPostData.put("STA_RSA_N", "");
            info.firstPostData.put("STA_RSA_E", "");
            info.firstPostData.put("STA_RSA_LENGTH", "0");
        }
        // For example, "4.4.2" gives major "4" and minor "4.2". For "10", which has no dot, pos is
        // -1, so major is "10", and substring(0) makes the minor "10" as well.
        int pos = Build.VERSION.RELEASE.indexOf(".");
        if (pos != -1) {
            info.setOSMajorVer(Build.VERSION.RELEASE.substring(0, pos));
        } else {
            info.setOSMajorVer(Build.VERSION.RELEASE);
        }
        if ((pos != -1) || (pos < Build.VERSION.RELEASE.length())) {
            info.setOSMinorVer(Build.VERSION.RELEASE.substring(pos + 1, Build.VERSION.RELEASE.length()));
        } else {
            info.setOSMinorVer(Build.VERSION.RELEASE);
        }
        info.firstPostData.put("STA_OS_MAJOR_VER", info.getOSMajorVer());
        info.firstPostData.put("STA_OS_MINOR_VER", info.getOSMinorVer());
        info.setAOSS2Ver("1.00");
        info.firstPostData.put("STA_CLIENT_AOSS2_VER", "1.00");

        WifiManager mMainWifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = mMainWifi.getConnectionInfo();
        // The Wi-Fi MAC is sent with its colons removed, for example "aa:bb:cc:dd:ee:ff" becomes
        // "aabbccddeeff". Unlike the password text, it is not upper-cased.
        String MAC = mWifiInfo.getMacAddress().replaceAll(":", "");
        info.firstPostData.put("STA_MAC_ADDRESS", MAC);

        int wireless_no = 0;
        short SupportSecurity = info.getSupportSecurity();
        // 11gのセキュリティ対応ビット
        if ((SupportSecurity & 1) != 0 || (SupportSecurity & 2) != 0 || (SupportSecurity & 4) != 0 || (SupportSecurity & 8) != 0) {
            String auth_mode = "";
            String auth_enc = "";
            if ((SupportSecurity & 2) != 0 || (SupportSecurity & 1) != 0) {
                if (!auth_mode.equals("")) {
                    auth_mode += ",";
                }
                if (!auth_enc.equals("")) {
                    auth_enc += ",";
                }
                auth_mode += "NONE";
                auth_enc += "WEP";
            }
            if ((SupportSecurity & 4) != 0) {
                if (!auth_mode.equals("")) {
                    auth_mode += ",";
                }
                if (!auth_enc.equals("")) {
                    auth_enc += ",";
                }
                auth_mode += "WPA";
                auth_enc += "TKIP";
            }
            if ((SupportSecurity & 8) != 0) {
                if (!auth_mode.equals("")) {
                    auth_mode += ",";
                }
                if (!auth_enc.equals("")) {
                    auth_enc += ",";
                }
                auth_mode += "WPA2";
                auth_enc += "AES";
            }
            // 11g, when supported, is always entry 1. wireless_no counts the entries written so
            // far.
            info.firstPostData.put("STA_WIRELESS_%d_BAND".replace("%d", "1"), "11g");
            info.firstPostData.put("STA_WIRELESS_%d_CAPABILITY_AUTHMODE".replace("%d", "1"), auth_mode);
            info.firstPostData.put("STA_WIRELESS_%d_CAPABILITY_ENCRYPT".replace("%d", "1"), auth_enc);
            AossLog.logInfo("Support 11g.");
            wireless_no++;
        }
        // 11aのセキュリティ対応ビット
        if (((SupportSecurity & 0x100) != 0) || ((SupportSecurity & 0x200) != 0) || ((SupportSecurity & 0x400) != 0) || ((SupportSecurity & 0x800) != 0)) {
            String auth_mode = "";
            String auth_enc = "";
            if (((SupportSecurity & 0x200) != 0) || ((SupportSecurity & 0x100) != 0)) {
                if (!auth_mode.equals("")) {
                    auth_mode += ",";
                }
                if (!auth_enc.equals("")) {
                    auth_enc += ",";
                }
                auth_mode += "NONE";
                auth_enc += "WEP";
            }
            if ((SupportSecurity & 0x400) != 0) {
                if (!auth_mode.equals("")) {
                    auth_mode += ",";
                }
                if (!auth_enc.equals("")) {
                    auth_enc += ",";
                }
                auth_mode += "WPA";
                auth_enc += "TKIP";
            }
            if ((SupportSecurity & 0x800) != 0) {
                if (!auth_mode.equals("")) {
                    auth_mode += ",";
                }
                if (!auth_enc.equals("")) {
                    auth_enc += ",";
                }
                auth_mode += "WPA2";
                auth_enc += "AES";
            }
            // 11a takes the next free index, so it is 2 when 11g was written and 1 when 11a is the
            // only band.
            info.firstPostData.put("STA_WIRELESS_%d_BAND".replace("%d", String.valueOf(wireless_no + 1)), "11a");
            info.firstPostData.put("STA_WIRELESS_%d_CAPABILITY_AUTHMODE".replace("%d", String.valueOf(wireless_no + 1)), auth_mode);
            info.firstPostData.put("STA_WIRELESS_%d_CAPABILITY_ENCRYPT".replace("%d", String.valueOf(wireless_no + 1)), auth_enc);
            wireless_no++;
            AossLog.logInfo("Support 11a.");
        }
        // The total tells the device how many STA_WIRELESS_n groups to read, from 0 to 2.
        info.firstPostData.put("STA_WIRELESS_DEVICE_NUMBER", String.valueOf(wireless_no));
        message = new String();
        message = info.MapToPostData("FIRST_POST");
        // Content-Length is the character count of the encoded body. The CRLF pairs added after
        // the body at send time are not counted.
        if (message.length() > 0) {
            request += "Content-Length: " + message.length() + "\r\n";
        }
        AossLog.logDebug("[FirstPost] :\r\n" + request + "\r\n" + message + "\r\n\r\n");
        int sendrequest_result = tslRequest(rcvbuf, info.getGatewayAddr(), request + "\r\n" + message + "\r\n\r\n");

        if (sendrequest_result != 0) {
            if (sendrequest_result == 99999) {
                AossLog.logInfo("tslRequest() is cancelled.");
            }
            AossLog.logError("1ST POST ERROR: " + String.valueOf(sendrequest_result));
            resultState.setErrorStatus(sendrequest_result);
            resultState.setResult(3);
            statePostState = 8;
        } else {
            for (int rcvbufCount = 0; rcvbufCount < 2048; rcvbufCount++) {
                if (rcvbuf[rcvbufCount] == null) {
                    break;
                } else {
                    returnMsg += rcvbuf[rcvbufCount];
                }
            }

            AossLog.logDebug("[FirstPost Responce] :\r\n" + returnMsg);

            // ステータスコードは200のみを扱います。
            info.statusCode = parseStatusCode(returnMsg);
            if (info.statusCode != 200) {
                AossLog.logError("StatusCode is not 200 : " + String.valueOf(info.statusCode));
                // A 401 with a dummy MAC is reported as error status 10 with result 2. Any other
                // non-200 reply uses the status code as error status with result 3.
                if (macIsDummy == true) {
                    if (info.statusCode == 401) {
                        //MAC Addressが無効な場合の認証エラー(ダミーアドレスの場合)
                        AossLog.logError("StatusCode is 401 and MAC Address is dummy");
                        this.resultState.setErrorStatus(10);
                        resultState.setResult(2);
                        statePostState = 8;
                    } else {
                        this.resultState.setErrorStatus(info.statusCode);
                        resultState.setResult(3);
                        statePostState = 8;
                    }
                } else {
                    this.resultState.setErrorStatus(info.statusCode);
                    resultState.setResult(3);
                    statePostState = 8;
                }
            } else {
                Pattern p = null;
                Matcher m = null;

                // MULTILINE lets ^ and $ match at each line of the raw reply, and "." stops before
                // the line terminator. group(1) is therefore the value after "RESULT_CODE=" on its
                // line, taken from the first match.
                p = Pattern.compile(".*^RESULT_CODE=(.*)$.*", Pattern.MULTILINE);
                m = p.matcher(returnMsg);
                if (m.find() && m.groupCount() > 0) {
                    resultCode = m.group(1);
                }

                p = Pattern.compile(".*^RESULT_MESSAGE=(.*)$.*", Pattern.MULTILINE);
                m = p.matcher(returnMsg);
                if (m.find() && m.groupCount() > 0) {
                    resultMessage = m.group(1);
                }
                AossLog.logDebug("RESULT_CODE=" + resultCode + ", RESULT_MESSAGE=" + resultMessage);

                if (resultCode != null) {
                    // VSPからのエラーを記録
                    AossLog.logError("VSP RESULT_CODE=" + resultCode + " (" + resultMessage + ")");
                    // Only code 5 aborts, with error status 9. Any other RESULT_CODE, or a
                    // non-numeric one that parses to -1, is logged and the handshake continues to
                    // state 4.
                    if (parseIntOrDefault(resultCode, -1) == 5) {
                        this.resultState.setErrorStatus(9);
                        resultState.setResult(3);
                        statePostState = 8;
                        return statePostState;
                    }
                }
                statePostState = 4;
            }
        }
        return statePostState;
    }

    /**
     * Fetches the get URL and requires a reply that parses into secondGetData with status 200. The
     * security settings are then copied into info and 5 is returned. Failures set result 4 and
     * return 8.
     */
    private int sendSecondGet() {
        AossLog.logInfo("Start AOSS2_SecondGet.");
        int statePostState = -1;
        String request = new String();
        String reqUri = new String();
        String returnMsg = "";
        String[] rcvbuf = new String[2048];

        reqUri = info.getUrlAoss2Get();
        if (reqUri == null) {
            reqUri = "";
        }
        request = "[METHOD] [REQUEST_URI] HTTP/1.1\r\n" + "Host: [SERVER_ADDRESS]\r\n" + "Connection: close\r\n" + "Cache-Control: no-cache\r\n" + "Content-Type: application/x-www-form-urlencoded\r\n" + "Authorization: Basic [BASIC_ACCOUNT]\r\n";
        request = request.replace("[METHOD]", "GET");
        request = request.replace("[REQUEST_URI]", reqUri);
        String server = info.getGatewayAddr();
        if (server == null) {
            server = "";
        }
        request = request.replace("[SERVER_ADDRESS]", server);
        String bAuth = info.getBasicAccount();
        if (bAuth == null) {
            bAuth = "";
        }
        request = request.replace("[BASIC_ACCOUNT]", bAuth);
        AossLog.logDebug("[SecondGet] :\r\n" + request + "\r\n");
        int tslRequest_result = tslRequest(rcvbuf, info.getGatewayAddr(), request + "\r\n");
        if (tslRequest_result != 0) {
            if (tslRequest_result == 99999) {
                AossLog.logInfo("tslRequest() is cancelled.");
            }
            AossLog.logError("2ND GET ERROR: " + String.valueOf(tslRequest_result));
            resultState.setErrorStatus(tslRequest_result);
            resultState.setResult(4);
            statePostState = 8;
        } else {
            for (int rcvbufCount = 0; rcvbufCount < 2048; rcvbufCount++) {
                if (rcvbuf[rcvbufCount] == null) {
                    break;
                } else {
                    returnMsg += rcvbuf[rcvbufCount];
                }
            }
            AossLog.logDebug("[SecondGet Responce] :\r\n" + returnMsg);

            returnMsg = returnMsg.replaceAll("\r", "\0");
            returnMsg = returnMsg.replaceAll("\n", "\0");
            String[] result = returnMsg.split("\0");
            if (info.ResponseToMap(result, "SECOND_GET") != 0) {
                // responseの記述が不正です。
                AossLog.logError("Responce is INCORRENT");
                this.resultState.setErrorStatus(8);
                resultState.setResult(4);
                statePostState = 8;
            } else {
                // ステータスコードは200のみを扱います。
                info.statusCode = parseStatusCode(returnMsg);
                if (info.statusCode != 200) {
                    AossLog.logError("StatusCode is not 200 : " + String.valueOf(info.statusCode));
                    this.resultState.setErrorStatus(info.statusCode);
                    resultState.setResult(4);
                    statePostState = 8;
                } else {
                    updateSecurityInfo();
                    statePostState = 5;
                }
            }
        }
        return statePostState;
    }

    /**
     * Copies each band's SSID, auth mode, encryption and keys from secondGetData into info's two
     * Securityinfo records. It decodes keys with RSADecoder when encryption is on, and sets each
     * securityMode from the matching support bits. createWlanProfiles reads only these records.
     */
    private void updateSecurityInfo() {
        short SupportSecurity = info.getSupportSecurity();
        TreeMap response = info.secondGetData;
        // A missing or non-numeric WIRELESS_DEVICE_NUMBER counts as 0, so no band is read and both
        // modes stay -1.
        int deviceNum = parseIntOrDefault((String) info.secondGetData.get("WIRELESS_DEVICE_NUMBER"), 0);
        // Both modes are reset first, so a band missing from the reply is skipped at profile
        // creation instead of keeping a value from an earlier run.
        info.securityInfo11g.securityMode = -1;
        info.securityInfo11a.securityMode = -1;
        // Entries are numbered from 1. With 2 devices the loop reads WIRELESS_1_* and
        // WIRELESS_2_*, and it stops early at the first entry that lacks a band, auth mode or
        // encryption.
        for (int WNo = 1; WNo < deviceNum + 1; WNo++) {
            String band = (String) response.get("WIRELESS_%d_BAND".replace("%d", String.valueOf(WNo)));
            // authMode is read from WIRELESS_n_AUTHMODE and encryption from WIRELESS_n_ENCRYPT,
            // and every check below uses them that way: authMode is compared with WPA, WPA2,
            // WPA-WPA2-MIX or NONE, and encryption with AES, TKIP, TKIP-AES-MIX, WEP or disable.
            String authMode = (String) response.get("WIRELESS_%d_AUTHMODE".replace("%d", String.valueOf(WNo)));
            String encryption = (String) response.get("WIRELESS_%d_ENCRYPT".replace("%d", String.valueOf(WNo)));
            if (band == null || authMode == null || encryption == null) {
                break;
            }
            Aoss2Info.Securityinfo secInfo;
            // A band of "11a" is kept in securityInfo11g, and "11g" or any other band in
            // securityInfo11a. The write-back below and createWlanProfiles, including its log
            // labels and exists flags, use the same pairing.
            if (band.equalsIgnoreCase("11a")) {
                secInfo = info.securityInfo11g;
                AossLog.logInfo("UpdateSecurityInfo[ 11a ]");
            } else if (band.equalsIgnoreCase("11g")) {
                secInfo = info.securityInfo11a;
                AossLog.logInfo("UpdateSecurityInfo[ 11g ]");
            } else {
                secInfo = info.securityInfo11a;
                AossLog.logInfo("UpdateSecurityInfo[ 11g ]");
            }
            secInfo.band = band;
            secInfo.ssid = (String) response.get("WIRELESS_%d_SSID".replace("%d", String.valueOf(WNo)));
            secInfo.authMode = authMode;
            secInfo.encryption = encryption;
            // For the WPA family the PSK is stored in wpaPskKey, and securityMode becomes 2 or 3,
            // which createWlanProfiles treats as a single-key profile. If no support bit of this
            // band matches, securityMode stays -1 and no profile is made.
            if (secInfo.authMode.equalsIgnoreCase("WPA-WPA2-MIX") || secInfo.authMode.equalsIgnoreCase("WPA2") || secInfo.authMode.equalsIgnoreCase("WPA")) {
                secInfo.wpaPskKey = (String) response.get("WIRELESS_%d_ENCRYPT_WPAPSK_KEY".replace("%d", String.valueOf(WNo)));
                if (info.getRSAencryption() && secInfo.wpaPskKey != null) {
                    secInfo.wpaPskKey = RSADecoder(secInfo.wpaPskKey);
                    AossLog.logInfo("wpapsk_key is decoded.");
                }
                // Traced for 11a with support 0x0f0f: TKIP-AES-MIX or AES give 3 through bit
                // 0x800, and TKIP gives 2 through 0x400. With only 0x400 set, TKIP-AES-MIX gives 2
                // and AES leaves -1.
                if (secInfo.band.equalsIgnoreCase("11a")) {
                    if ((secInfo.encryption.equalsIgnoreCase("TKIP-AES-MIX")) && ((SupportSecurity & 0x800) != 0)) {
                        secInfo.securityMode = 3;
                    } else if ((secInfo.encryption.equalsIgnoreCase("TKIP-AES-MIX")) && ((SupportSecurity & 0x400) != 0)) {
                        secInfo.securityMode = 2;
                    } else if ((secInfo.encryption.equalsIgnoreCase("AES")) && ((SupportSecurity & 0x800) != 0)) {
                        secInfo.securityMode = 3;
                    } else if ((secInfo.encryption.equalsIgnoreCase("TKIP")) && ((SupportSecurity & 0x400) != 0)) {
                        secInfo.securityMode = 2;
                    }
                } else if (secInfo.band.equalsIgnoreCase("11g")) {
                    if ((secInfo.encryption.equalsIgnoreCase("TKIP-AES-MIX")) && ((SupportSecurity & 8) != 0)) {
                        secInfo.securityMode = 3;
                    } else if ((secInfo.encryption.equalsIgnoreCase("TKIP-AES-MIX")) && ((SupportSecurity & 4) != 0)) {
                        secInfo.securityMode = 2;
                    } else if ((secInfo.encryption.equalsIgnoreCase("AES")) && ((SupportSecurity & 8) != 0)) {
                        secInfo.securityMode = 3;
                    } else if ((secInfo.encryption.equalsIgnoreCase("TKIP")) && ((SupportSecurity & 4) != 0)) {
                        secInfo.securityMode = 2;
                    }
                }
            } else if (secInfo.authMode.equalsIgnoreCase("NONE")) {
                // For WEP the four keys go into wepKeys and the WEP_ACTIVEKEY value is kept in
                // wepKeyIndex. createWlanProfiles parses wepKeyIndex as the key index and treats
                // securityMode 0 or 1 as a four-key profile.
                if (secInfo.encryption.equalsIgnoreCase("WEP")) {
                    secInfo.wepKeys[0] = (String) response.get("WIRELESS_%d_ENCRYPT_WEP_KEY1".replace("%d", String.valueOf(WNo)));
                    secInfo.wepKeys[1] = (String) response.get("WIRELESS_%d_ENCRYPT_WEP_KEY2".replace("%d", String.valueOf(WNo)));
                    secInfo.wepKeys[2] = (String) response.get("WIRELESS_%d_ENCRYPT_WEP_KEY3".replace("%d", String.valueOf(WNo)));
                    secInfo.wepKeys[3] = (String) response.get("WIRELESS_%d_ENCRYPT_WEP_KEY4".replace("%d", String.valueOf(WNo)));
                    secInfo.wepKeyIndex = (String) response.get("WIRELESS_%d_ENCRYPT_WEP_ACTIVEKEY".replace("%d", String.valueOf(WNo)));
                    // When decoding, a null or empty key becomes "", so all four slots hold
                    // strings. Without RSA a missing key stays null.
                    if (info.getRSAencryption()) {
                        for (int count = 0; count < 4; count++) {
                            if (secInfo.wepKeys[count] != null && secInfo.wepKeys[count].length() > 0) {
                                secInfo.wepKeys[count] = RSADecoder(secInfo.wepKeys[count]);
                            } else {
                                secInfo.wepKeys[count] = "";
                            }
                        }
                    }
                    // WEP prefers mode 1 when bit 0x02 (11g) or 0x200 (11a) is set and falls back
                    // to mode 0 for bit 0x01 or 0x100. With neither bit set the mode stays -1.
                    if (secInfo.band.equalsIgnoreCase("11a")) {
                        if ((SupportSecurity & 0x200) != 0) {
                            secInfo.securityMode = 1;
                        } else if ((SupportSecurity & 0x100) != 0) {
                            secInfo.securityMode = 0;
                        }
                    } else if (secInfo.band.equalsIgnoreCase("11g")) {
                        if ((SupportSecurity & 2) != 0) {
                            secInfo.securityMode = 1;
                        } else if ((SupportSecurity & 1) != 0) {
                            secInfo.securityMode = 0;
                        }
                    }
                } else if (secInfo.encryption.equalsIgnoreCase("disable")) {
                    secInfo.securityMode = -1;
                }
            } else {
                secInfo.securityMode = -1;
            }
            if (secInfo.band.equalsIgnoreCase("11a")) {
                info.securityInfo11g = secInfo;
            } else if (secInfo.band.equalsIgnoreCase("11g")) {
                info.securityInfo11a = secInfo;
            } else {
                info.securityInfo11a = secInfo;
            }
        }
    }

    /**
     * Posts COMMAND=COMMIT to the set URL and moves to 6 only on status 200. Transport errors and
     * other statuses set result 5 and return 8.
     */
    private int sendCommit() {
        AossLog.logInfo("Start AOSS2_Commit.");
        int statePostState = -1;
        String request = new String();
        String message = new String();
        String reqUri = new String();
        String[] rcvbuf = new String[2048];
        String returnMsg = "";
        reqUri = info.getUrlAoss2Set();
        if (reqUri == null) {
            reqUri = "";
        }
        request = "[METHOD] [REQUEST_URI] HTTP/1.1\r\n" + "Host: [SERVER_ADDRESS]\r\n" + "Connection: close\r\n" + "Cache-Control: no-cache\r\n" + "Content-Type: application/x-www-form-urlencoded\r\n" + "Authorization: Basic [BASIC_ACCOUNT]\r\n";
        request = request.replace("[METHOD]", "POST");
        request = request.replace("[REQUEST_URI]", reqUri);
        String server = info.getGatewayAddr();
        if (server == null) {
            server = "";
        }
        request = request.replace("[SERVER_ADDRESS]", server);
        String bAuth = info.getBasicAccount();
        if (bAuth == null) {
            bAuth = "";
        }
        request = request.replace("[BASIC_ACCOUNT]", bAuth);
        info.commitPostData.put("COMMAND", "COMMIT");
        message = new String();
        message = info.MapToPostData("COMMIT_POST");
        if (message.length() > 0) {
            request += "Content-Length: " + message.length() + "\r\n";
        }
        AossLog.logDebug("[Commit] :\r\n" + request + "\r\n" + message + "\r\n");
        // Unlike the first POST, the body is followed by a single CRLF. Content-Length still
        // counts only the body.
        int tslRequest_result = tslRequest(rcvbuf, info.getGatewayAddr(), request + "\r\n" + message + "\r\n");
        if (tslRequest_result != 0) {
            if (tslRequest_result == 99999) {
                AossLog.logInfo("tslRequest() is cancelled.");
            }
            AossLog.logError("COMMIT ERROR: " + String.valueOf(tslRequest_result));
            resultState.setErrorStatus(tslRequest_result);
            resultState.setResult(5);
            statePostState = 8;
        } else {
            for (int rcvbufCount = 0; rcvbufCount < 2048; rcvbufCount++) {
                if (rcvbuf[rcvbufCount] == null) {
                    break;
                } else {
                    returnMsg += rcvbuf[rcvbufCount];
                }
            }
            AossLog.logDebug("[Commit Responce] :\r\n" + returnMsg);

            // ステータスコードは200のみを扱います。
            info.statusCode = parseStatusCode(returnMsg);
            if (info.statusCode != 200) {
                AossLog.logInfo("Status Conde is not 200.");
                this.resultState.setErrorStatus(info.statusCode);
                resultState.setResult(5);
                statePostState = 8;
            } else {
                statePostState = 6;
            }
        }
        return statePostState;
    }

    /**
     * Adds a Wi-Fi profile for each record whose securityMode is not -1 and always returns 7.
     * Before API 23 any failed creation sets result 6 and returns 8. From API 23 a failure is
     * tolerated only when a profile with that SSID already existed.
     */
    private int createWlanProfiles() {
        // Ids are reset so a skipped band reports -1 instead of an id from an earlier run.
        info.securityInfo11g.networkId = -1;
        info.securityInfo11a.networkId = -1;
        int profileCreateErrorCount = 0;
        int profileCreateTotalCount = 0;

        AossLog.logInfo("Start AOSS2_CreateWlanProfile.");
        Aoss2Info.Securityinfo secInfo11g = info.securityInfo11g;
        Aoss2Info.Securityinfo secInfo11a = info.securityInfo11a;

        // 同じSSIDのプロファイルが既に登録されているかを確認します。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WifiManager mMainWifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            // getConfiguredNetworks can return null, which the scanAndConnect path handles. Here
            // it is iterated directly.
            List<WifiConfiguration> registeredWifiConfigs = mMainWifi.getConfiguredNetworks();
            for (WifiConfiguration config : registeredWifiConfigs) {
                final String ssid = config.SSID;
                if (ssid.equals(secInfo11g.ssid) || ssid.equals("\"" + secInfo11g.ssid + "\"")) {
                    info.setExists11aProfile(true);
                } else if (ssid.equals(info.securityInfo11a.ssid) || ssid.equals("\"" + info.securityInfo11a.ssid + "\"")) {
                    info.setExists11gProfile(true);
                }
            }
        }

        // securityMode picks the profile kind. 2 or 3 pass the single wpaPskKey, 0 or 1 pass all
        // four wepKeys, and -1 skips the band entirely.
        if (info.securityInfo11g.securityMode != -1) {
            profileCreateTotalCount++;
            List<String> password = new LinkedList<String>();
            if (info.securityInfo11g.securityMode == 3 || info.securityInfo11g.securityMode == 2) {
                password.add(info.securityInfo11g.wpaPskKey);
            } else if (info.securityInfo11g.securityMode == 1 || info.securityInfo11g.securityMode == 0) {
                for (int count = 0; count < 4; count++) {
                    password.add(info.securityInfo11g.wepKeys[count]);
                }
            }
            // wepKeyIndex is the WEP active key index as text; a missing or non-numeric value
            // gives 0.
            int keyindex = 0;
            if (info.securityInfo11g.wepKeyIndex != null) {
                keyindex = parseIntOrDefault(info.securityInfo11g.wepKeyIndex, 0);
            }
            // createAoss2Profile returns the new network id, or -1 on failure. The password list
            // holds one PSK for modes 2 and 3, four WEP keys for modes 0 and 1, and keyindex
            // selects the active WEP key.
            info.securityInfo11g.networkId = AossWifiController.createAoss2Profile(info.securityInfo11g.ssid, password, info.securityInfo11g.securityMode, keyindex);
            if (info.securityInfo11g.networkId == -1) {
                AossLog.logError("create profile return failed.");
                // 作成失敗
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    this.resultState.setResult(6);
                    return 8;
                }
                // 同じSSIDのプロファイルが既に存在する場合はエラーとしません。
                if (!info.exists11aProfile()) {
                    this.resultState.setResult(6);
                    return 8;
                }
                // The SSID is recorded and the failure is counted and flagged, so the outcome can
                // still be judged per band after the run.
                info.addRegisteredSsid(secInfo11g.ssid);
                profileCreateErrorCount++;
                info.setIs11aProfileCreationFailed(true);
            } else {
                AossLog.logDebug("[11a]Profile is Created:\n ssid:" + info.securityInfo11g.ssid + "\n cap:" + info.securityInfo11g.securityMode);
            }
        }

        // Same handling for the record kept in securityInfo11a, checked against the 11g existence
        // flag.
        if (info.securityInfo11a.securityMode != -1) {
            profileCreateTotalCount++;
            List<String> password = new LinkedList<String>();
            if (info.securityInfo11a.securityMode == 3 || info.securityInfo11a.securityMode == 2) {
                password.add(info.securityInfo11a.wpaPskKey);
            } else if (info.securityInfo11a.securityMode == 1 || info.securityInfo11a.securityMode == 0) {
                for (int count = 0; count < 4; count++) {
                    password.add(info.securityInfo11a.wepKeys[count]);
                }
            }
            int keyindex = 0;
            if (info.securityInfo11a.wepKeyIndex != null) {
                keyindex = parseIntOrDefault(info.securityInfo11a.wepKeyIndex, 0);
            }
            info.securityInfo11a.networkId = AossWifiController.createAoss2Profile(info.securityInfo11a.ssid, password, info.securityInfo11a.securityMode, keyindex);
            if (info.securityInfo11a.networkId == -1) {
                AossLog.logError("create profile return failed.");
                // 作成失敗
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    this.resultState.setResult(6);
                    return 8;
                }
                // 同じSSIDのプロファイルが既に存在する場合はエラーとしません。
                if (!info.exists11gProfile()) {
                    this.resultState.setResult(6);
                    return 8;
                }
                profileCreateErrorCount++;
                info.addRegisteredSsid(secInfo11a.ssid);
                info.setIs11gProfileCreationFailed(true);
            } else {
                AossLog.logDebug("[11g]Profile is Created:\n ssid:" + info.securityInfo11a.ssid + "\n cap:" + info.securityInfo11a.securityMode);
            }
        }

        // If every attempted profile failed, for example 2 of 2, result 1012 sends the run down
        // the error path. With no band to create, both counts are 0, so 1012 is set too.
        if (profileCreateTotalCount == profileCreateErrorCount) {
            this.resultState.setResult(1012);
        }
        return 7;
    }

    /**
     * sendFirstGet and the other steps send this value as the Authorization header, and
     * runInitStep treats an empty return as failure.
     */
    public native String makeBasicAuthKey(String userName, String passWord);

    /**
     * rcvbuf receives the reply in pieces, and callers stop joining at the first null slot. A
     * return of 0 means success and 99999 means cancellation. Any other value is stored as the
     * error status.
     */
    public native int tslRequest(String[] rcvbuf, String gatewayAddr, String string);

    /**
     * Source of system services, strings, the unique id and the press id. It also receives step
     * updates and results.
     */
    private Aoss2MainActivity activity = null;

    // この非同期タスクの進度状態です。0は初期化フェイズを表します。
    private int state;
    // 非同期タスクの結果を格納します。
    private Aoss2ResultState resultState;
    /**
     * Replaced on each full run. The two-argument constructor supplies it for a run that restarts
     * at profile creation.
     */
    private Aoss2Info info = null;
    /**
     * True between a successful Aoss2RSAKeygen and Aoss2DeleteRSAKey. It also lets sendFirstPost
     * reuse the key when reuse is enabled.
     */
    private boolean rsaKeyGenerated = false;
    /**
     * Set only when a RESULT_CODE or RESULT_MESSAGE line matches in the first POST reply.
     */
    private String resultCode;

    private String resultMessage;

    /**
     * Set in runInitStep when the MAC address is missing or not a valid unicast address, and read
     * by sendFirstPost to map a 401 reply.
     */
    private boolean macIsDummy = false;
    private AossWifiController wifiHelper;
    /**
     * Set by onTimeout so doInBackground does not report a result the timeout has already sent.
     * Cleared when doInBackground ends.
     */
    private boolean timedOut = false;
    /**
     * Set by pauseTask so doInBackground skips waking the screen. It is cleared both at the start
     * of a full run and at the end.
     */
    private boolean paused = false;
    private boolean active = false;
    private boolean notifying = false;
    private boolean pendingFlag = false;
    private boolean resumeRequested = false;
    /** ライブラリ名 */
    public static String libraryName = AossAsyncTask.libraryName;

    /**
     * Public because another object sets it: installShortcut clears it and then spins until it
     * becomes true.
     */
    public boolean shortcutAck = false;
    /**
     * Built in each constructor with this task. installShortcut posts message 10 to it after a
     * delay.
     */
    Handler handler = null;

    /**
     * Loads the native library during construction, so every native method is bound before
     * execute() runs.
     */
    public Aoss2AsyncTask(Aoss2MainActivity activity, Aoss2Info info) {
        handler = new UninstallTimerHandler(this);
        this.activity = activity;
        this.info = info;
        this.loadNativeLibrary();
    }

    /**
     * Leaves info null until a full run creates one in doInBackground.
     */
    public Aoss2AsyncTask(Aoss2MainActivity activity ) {
        handler = new UninstallTimerHandler(this);
        this.activity = activity;
        this.loadNativeLibrary();
    }

    /**
     * Sends the uninstall broadcast first, so the later install replaces any older shortcut. Then
     * it waits for shortcutAck before sending the install broadcast with the same extras. It is
     * called from doInBackground, so the wait blocks the worker thread, not the UI thread.
     */
    private void installShortcut( String strDstUri, String strName ) {

        AossLog.logInfo( "Make URLShortCut.");

        // The shortcut opens strDstUri with ACTION_VIEW. The outer intent carries it with the name
        // and icon for the launcher.
        Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
        shortcutIntent.setData(Uri.parse(strDstUri));

        // インテントでショートカット情報を設定
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strName);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this.activity, R.drawable.ic_aoss2shortcut));
        // 既存のショートカットを削除して追加する。
        AossLog.logDebug( "Uninstall URLShortCut.");
        intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        this.activity.getApplicationContext().sendBroadcast(intent);
        // 削除後、ハンドラからの通知まで待機します。
        AossLog.logDebug( "sleep..." + String.valueOf(Aoss2ProcessAdjust.getInstance().getSleepUninstallShortcut()) + "[ms]");
        this.shortcutAck = false;
        // The delay comes from Aoss2ProcessAdjust and is the time allowed for the uninstall to
        // take effect before the install is sent.
        handler.sendEmptyMessageDelayed(10, Aoss2ProcessAdjust.getInstance().getSleepUninstallShortcut());
        // Busy-waits with Thread.yield until shortcutAck turns true. There is no timeout, so the
        // install is sent only after the flag is set.
        while(true) {
            if( this.shortcutAck == true ) {
                break;
            }
            Thread.yield();
        }
        AossLog.logDebug( "Install URLShortCut.");
        // Install processing
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        this.activity.getApplicationContext().sendBroadcast(intent);
    }

}
