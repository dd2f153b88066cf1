/*
 * Runs the AOSS setup sequence on an AsyncTask worker thread and hands the outcome to
 * AossMainActivity. Both constructors load the native library that provides AossStart and
 * AossCancel. Flag 0 runs runAoss, which prepares the Wi-Fi controller, fills an AossInfo, arms a
 * watchdog message, calls AossStart, then either continues into runSetup or reports the failure;
 * flag 1 runs only runSetup. AossApiForJni is passed to AossStart and carries the IP, sleep,
 * status, connect and scan calls. reportResult folds cancellation and timeout into the result code
 * before the activity is notified.
 */
package jp.belviren.aoss.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.List;

import jp.belviren.aoss.activity.AossMainActivity;
import jp.belviren.aoss.value.AossInfo;
import jp.belviren.aoss.value.AossLinkStat;
import jp.belviren.aoss.value.AossNetworkAddr;
import jp.belviren.aoss.value.AossProcessAdjust;
import jp.belviren.aoss.value.AossProcessCtrl;
import jp.belviren.aoss.value.AossResultState;

/**
 * A raw AsyncTask: the overrides cast params and progress values to Integer[], so the task must be
 * executed with Integer arguments.
 */
public class AossAsyncTask extends AsyncTask {

    /**
     * Receives progress through setAossStatus and the final result through goToNextActivity. It
     * also supplies system services and the paths used to locate the library.
     */
    private AossMainActivity activity = null;
    /**
     * Created in runAoss only after startAoss succeeds; it stays null on the failure path, where
     * AossStart is not called.
     */
    private AossApiForJni apiForJni = null;
    /**
     * runAoss replaces this with a fresh AossInfo. The value given to the constructor is therefore
     * used only by flag-1 runs; whichever instance is current goes to the activity with the
     * result.
     */
    private AossInfo info = null;

    /**
     * volatile because waitUntilReleased spins on it in the worker thread, while releaseWaiting
     * and onCancelled clear it from other threads.
     */
    private volatile boolean waiting = false;
    /**
     * Package-private and only read in this class. When it is true, reportResult replaces whatever
     * code was chosen with 1006, including a cancellation code.
     */
    boolean timedOut = false;
    /**
     * Set by markCancelled and consulted only when the task has been cancelled.
     */
    private boolean userCancelled = false;	// キャンセルされたらtrue

    // ウォッチドッグタイマー
    Handler handler = new WatchdogHandler(this);

    /**
     * Static, so the reflective lookup of isDualBandSupported runs once per process and is shared
     * by every task. dualBandChecked records that the lookup has already run.
     */
    private static boolean dualBandSupported = false;
    private static boolean dualBandChecked = false;

    /**
     * Base name passed to System.mapLibraryName, which on Android turns it into
     * libAossBuffalo3.so.
     */
    public static String libraryName = "AossBuffalo3";

    /**
     * コンストラクタ
     */
    public AossAsyncTask(AossMainActivity activity){
        // The library has to be loaded before AossStart or AossCancel can be called, so each
        // constructor loads it.
        this.activity = activity;

        // ライブラリをロードする
        loadNativeLibrary();
    }

    public AossAsyncTask(AossMainActivity activity, AossInfo info){
        this.activity = activity;
        this.info     = info;
        // ライブラリをロードする
        loadNativeLibrary();
    }

    public static void setWifiMode(int useStaticIp) {
        // Any nonzero argument becomes 1; for example 5 and 1 both pass 1 to
        // useStaticIpForCurrent.
        int staticIpState = useStaticIp != 0 ? 1 : 0;
        AossWifiController.getInstance().useStaticIpForCurrent(staticIpState);
    }


    // 処理結果表示
    private void reportResult(AossResultState result) {
        // For a cancelled task, 1009 becomes 1010 only when the user cancelled and is otherwise
        // kept; any other code becomes 1005 for a user cancel or 1004 otherwise. For example, a
        // cancelled run with result 0 and userCancelled false reports 1004.
        if (isCancelled()) {
            AossLog.logDebug("Aoss Cancel.");
            // Cancelされていたら結果を上書きする
            if (1009 == result.getResult()) {
                if(userCancelled) {
                    result.setResult(1010);
                }
            }
            else {
                if(userCancelled) {
                    result.setResult(1005);
                } else {
                    result.setResult(1004);
                }
            }
        }
        // Checked after the cancel mapping, so a timeout takes precedence over it.
        if (timedOut) {
            AossLog.logDebug("Aoss Timeout.");
            // タイムアウトしていたら結果を上書きする
            result.setResult(1006);
        }

        // Activityに通知する
        activity.goToNextActivity(result, this.info);
    }

    // プロファイル作成、AP登録、接続を行う
    private void runSetup(AossResultState result, AossWifiController wifiCtrl) {
        // When cancelled, profile creation is skipped, but the result is still reported and
        // cleanup still runs, so the activity hears back either way.
        if (!isCancelled()) {
            publishProgress(new Integer[]{7});

            // プロファイル作成
            int res = wifiCtrl.createAossProfiles(info);
            // A result of -1 removes any partly created profiles and reports 1007, and -2 reports
            // 1012. Any other nonzero value leaves the result code as it was.
            if (res != 0) {
                if (res == -1) {
                    AossLog.logError("create profile return failed.");
                    wifiCtrl.removeAossProfiles(info);
                    result.setResult(1007);
                } else if (res == -2) {
                    result.setResult(1012);
                }
            } else {
                // AP登録、接続
                wifiCtrl.reconnectRoutine(info, result);

                // If the controller's active flag is still set after reconnectRoutine, it is
                // cleared so a later run does not see it, and the result becomes 1015.
                if (AossWifiController.isActive()) {
                    AossWifiController.clearActive();
                    result.setResult(1015);
                }
            }
        }

        // The activity is notified before cleanup starts.
        reportResult(result);

        // 後処理の間は画面を点灯させておく
        PowerManager pm = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = null;
        // On API 16 and lower, and unless the result is 1009, a dim-screen wake lock that also
        // wakes the display keeps it on during cleanup. ON_AFTER_RELEASE keeps the screen on a
        // little longer after release.
        if (result.getResult() != 1009 &&
                Build.VERSION.SDK_INT <= 16) {
            wl = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE, "aossfinish");
            if (wl != null) {
                wl.acquire();
            }
        }
        // Cleanup runs for every result; the wake lock is released only after cleanup returns.
        wifiCtrl.cleanup();
        if (wl != null) {
            wl.release();
        }
    }

    private static boolean checkDualBandMethod() {
        boolean supported = false;
        Method m;
        try {
            // getMethod throws instead of returning null when the method is absent, so a normal
            // return means the public method exists.
            m = WifiManager.class.getMethod("isDualBandSupported");
            if (m != null) {
                supported = true;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return supported;
    }

    /**
     * 5GHzがサポートされているか問い合わせる
     * リフレクションでコール
     * @return 5GHzがサポートされている場合はtrue
     */
    private boolean isDualBandSupported() {
        Method dualBandSupportedMethod = null;
        Boolean isDualBand = false;
        // DualBand取得メソッドの有無を一度だけ確認
        if (false == dualBandChecked) {
            // The first call in the process does the lookup and sets the flags; later calls reuse
            // the cached answer.
            dualBandSupported = checkDualBandMethod();
            AossLog.logDebug(String.format("isDualBandSupportedMethodSupported(): %b", dualBandSupported));
            dualBandChecked = true;
        }
        // DualBand取得メソッドがサポートされているなら呼び出し
        if (dualBandSupported) {
            try {
                // Looked up again because only the presence flag is cached, not the Method itself.
                dualBandSupportedMethod = WifiManager.class.getMethod("isDualBandSupported");
                if (dualBandSupportedMethod != null) {
                    dualBandSupportedMethod.setAccessible(true);
                    // invoke returns a boxed Boolean. Any reflection failure leaves the default
                    // false, and the caller then treats the device as single-band.
                    isDualBand = (Boolean) dualBandSupportedMethod.invoke(activity.getSystemService(Context.WIFI_SERVICE));
                    if (isDualBand) AossLog.logDebug(String.format("isDualBandSupported(): %b", isDualBand));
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
        }
        return isDualBand;
    }

    /**
     * AOSSライブラリをロードする
     */
    private void loadNativeLibrary() {

        // Nothing is loaded when activity is null. Search order: nativeLibraryDir on API 9 and
        // above; then /system/lib for an APK under the system image, or dataDir/lib for others;
        // and finally System.loadLibrary by bare name.
        if (activity != null) {
            AossLog.logDebug("start: AossLoadLibrary");

            String nativeLibDirPath = null;
            String nativeLibName    = null;			//libAossXXX.soのファイル名
            String libAbsPath       = null;
            // Used to append a separator to directory paths that lack one, so "dir" and "dir/"
            // both join correctly with the file name.
            String sep	            = System.getProperty("file.separator", "/");

            // OSの検知
            AossLog.logDebug("  API level: " + Build.VERSION.SDK_INT);

            // nativeLibraryDir から探す
            if (Build.VERSION.SDK_INT >= 9) {
                nativeLibDirPath = activity.getApplicationInfo().nativeLibraryDir;
                if(!nativeLibDirPath.endsWith(sep)) {
                    nativeLibDirPath = nativeLibDirPath + sep;
                }
                nativeLibName = System.mapLibraryName(libraryName);
                libAbsPath =  nativeLibDirPath + nativeLibName;

                AossLog.logDebug("  nativeLibDirAbsPath(Full Path): " + libAbsPath);
                //ファイルの有無チェック
                if( new File(libAbsPath).exists() == true) {
                    AossLog.logDebug("  " + libAbsPath + "exsist.");
                    System.load(libAbsPath);
                    // Returning here skips the fallback search, so the library is loaded only
                    // once.
                    return;
                }
            }

            // アプリの配置場所から探す
            boolean isAppOnRom = false;
            String path = activity.getApplicationInfo().sourceDir;
            final File rootDirectory = Environment.getRootDirectory();
            String romPath = rootDirectory.getPath();
            // The app counts as installed on the system image when its APK path starts with the
            // root directory path or with /system.
            if(path.startsWith(romPath) || path.startsWith("/system")) {
                isAppOnRom = true;
            }

            if(isAppOnRom == true) { //System
                AossLog.logDebug("  application exist on system");
                libAbsPath = "/system/lib/" + System.mapLibraryName(libraryName);
                AossLog.logDebug("  nativeLibDirAbsPath(Full Path): " + libAbsPath);
            } else { //DataAPP
                AossLog.logDebug("  application exist on data");
                nativeLibDirPath = activity.getApplicationInfo().dataDir;
                if(!nativeLibDirPath.endsWith(sep)) {
                    nativeLibDirPath = nativeLibDirPath + sep;
                }
                nativeLibName = System.mapLibraryName(libraryName);
                libAbsPath = nativeLibDirPath + "lib" + sep + nativeLibName;
                AossLog.logDebug("  nativeLibDirAbsPath(Full Path): " + libAbsPath);
            }
            if( new File(libAbsPath).exists() == true) {
                AossLog.logDebug("  file exist. start System.load(" + libAbsPath + ");");
                //フルパス
                System.load(libAbsPath);
            } else {
                //ロード名のみ
                AossLog.logDebug("  start System.loadLibrary(" + libraryName + ");");
                // loadLibrary lets the runtime search its default paths, and it throws
                // UnsatisfiedLinkError when the library is not found; nothing here catches that
                // error.
                System.loadLibrary(libraryName);
            }
        }
    }

    // AOSSのメイン処理
    private int runAoss() {
        // Each later step checks that the result is still 0 and runs only then, so the first
        // failure code set is the one carried forward.
        AossResultState result = new AossResultState();
        int res = -1;

        AossWifiController wifiCtrl = AossWifiController.getInstance();

        // Any nonzero value from startAoss is normalized to -1, which skips all preparation and
        // AossStart and leads to result 1002.
        res = wifiCtrl.startAoss();
        if (res != 0) {
            AossLog.logError("failed Aoss pre setting.");
            res = -1;
        } else {
            res = 0;
        }

        if (res == 0) {
            apiForJni = new AossApiForJni(this, this.activity);
            info = new AossInfo();
            WifiManager wManager = (WifiManager) this.activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wManager.getConnectionInfo();
            AossLog.logDebug("MAC Address:" + wifiInfo.getMacAddress());
            // The controller fills a 6-byte buffer, and its backing array becomes the MAC address
            // in info; the WifiInfo address above is only logged.
            ByteBuffer macAddress = ByteBuffer.allocate(6);
            wifiCtrl.getMacAddressInto(macAddress);
            info.setMacAddress(macAddress.array());

            // APP情報
            info.getProductInfo().setProductName(Build.MODEL);
            AossLog.logDebug("Product Name = [" + info.getProductInfo().getDataLen() + "]"
                    + info.getProductInfo().getProductName());

            // Only dual-band devices get support-security value 0x0f0f; other devices keep
            // whatever AossInfo holds by default.
            boolean dualBand = isDualBandSupported();
            if (dualBand == true) {
                info.setSupportSecurity((short)0x0f0f);
            }

            //Preferenceを展開する
            PreferenceLoader prefLoader = new PreferenceLoader(this.activity);
            // The product name, which is Build.MODEL, serves as the model key when loading
            // preferences into info.
            prefLoader.loadPreferences(info.getProductInfo().getProductName(),
                    new Object[] {info});

            if (AossWifiController.isSdk11OrLater()) {
                AossProcessCtrl.getInstance().setReconnect(false);
            }

            // watchdog 開始
            handler.sendEmptyMessageDelayed(0, AossProcessAdjust.getInstance().getAossWatchDogTime());
        }
        if (res != 0) {
            result.setResult(1002);
        }

        try {
            if (result.getResult() == 0) {
                // AossStart runs synchronously on this worker thread with apiForJni as its
                // callback object. A nonzero return gives 1015 if the controller's active flag is
                // set (clearing it), and 1003 otherwise.
                res = AossStart(
                        info,
                        AossProcessCtrl.getInstance(),
                        apiForJni);
                if (res != 0) {
                    if (AossWifiController.isActive()) {
                        AossWifiController.clearActive();
                        result.setResult(1015);
                    } else {
                        result.setResult(1003);
                    }
                }
            }
        } catch (Exception e) {
            // An exception escaping the native call also gives 1003.
            AossLog.logError("native method 'AossStart' outbreak exception.", e);
            result.setResult(1003);
        }
        // 処理終了
        handler.removeMessages(0);

        // By this point the watchdog has been removed whatever AossStart returned, so it cannot
        // fire during finishAoss or runSetup.
        if (result.getResult() == 0) {
            wifiCtrl.finishAoss();

            // 静的アドレスを使用した場合
            if (wifiCtrl.isStaticIpUsed()) {
                // With a static address in use, progress 6 is published and the worker spins until
                // waiting is cleared; only then does it continue into runSetup.
                publishProgress(new Integer[]{6});
                waitUntilReleased();
            }

            if (Build.VERSION.SDK_INT >= 23) {
                wifiCtrl.unregisterNetCallbackAndUnboundNetwork();
            }
            runSetup(result, wifiCtrl);
        } else {
            // On failure the activity is told first. finishAoss and cleanup follow under the same
            // wake-lock rule as in runSetup, except that the lock is skipped for 1004 instead of
            // 1009.
            reportResult(result);
            wifiCtrl.finishAoss();

            // 後処理の間は画面を点灯させておく
            PowerManager pm = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = null;
            if (result.getResult() != 1004 &&
                    Build.VERSION.SDK_INT <= 16) {
                wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE,
                        "aossfinish");
                if (wl != null) {
                    wl.acquire();
                }
            }
            wifiCtrl.cleanup();
            if (wl != null) {
                wl.release();
            }
        }
        // Returns 0 whatever the outcome; the real result reaches the activity through
        // reportResult.
        return 0;
    }

    /**
     * AOSSの接続を開始する
     */
    public native int AossStart(AossInfo info, AossProcessCtrl ctrl, AossApiForJni api);


    /**
     * Spins with Thread.yield instead of blocking, and returns only once another thread sets
     * waiting to false.
     */
    private void waitUntilReleased() {
        waiting = true;
        while(waiting) {
            Thread.yield();
        }
    }

    /**
     * This has to run before reportResult for a cancelled task to get the user-cancel codes 1005
     * or 1010 instead of 1004 or 1009.
     */
    public final void markCancelled() {
        userCancelled = true;
    }

    public final void releaseWaiting() {
        waiting = false;
    }

    /**
     * AOSSの接続をキャンセルする
     */
    public native void AossCancel();

    /**
     * Flag 0 runs the full sequence and flag 1 runs only runSetup with a fresh result state. Any
     * other value does nothing, and 0 is returned in every case.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        Integer[] flags = (Integer[]) params;

        if (flags[0] == 0) {
            runAoss();

        } else if (flags[0] == 1) {
            AossResultState rs = new AossResultState();
            runSetup(rs, AossWifiController.getInstance());

        }

        return 0;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        AossLog.logDebug("Aoss cancel notify.");

        // 待機を解除する
        waiting = false;

        // AOSSの接続をキャンセルする
        AossWifiController wifiCtrl = AossWifiController.getInstance();
        wifiCtrl.cancelAll();
        AossCancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Initializes the controller on the UI thread before doInBackground calls getInstance.
        AossWifiController.init(activity);
    }

    @Override
    protected void onProgressUpdate(Object[] flag) {
        Integer[] state = (Integer[]) flag;
        super.onProgressUpdate(state);
        // Only the first element is forwarded: 7 from runSetup, 6 for the static-address wait, or
        // a status flag passed through AossStatus.
        activity.setAossStatus(state[0]);
    }

    /**
     * Passed to AossStart as its api argument. Its public methods drive the Wi-Fi controller and
     * report progress back to the owning task, and they return 0 on success and a nonzero value on
     * failure.
     */
    public static class AossApiForJni {
        final AossAsyncTask task;
        private Context context = null;
        /**
         * Makes the optional disconnect before the first connect happen once per connect sequence;
         * it is reset after a successful connect.
         */
        private boolean disconnectDone = false;

        public AossApiForJni(AossAsyncTask task, Context context) {
            this.task = task;
            this.context = context;
        }

        public int  AossSetIpAddr(
                int ipaddr,
                int nmask,
                int gwaddr,
                int entryTime) {
            int result = 0;

            AossLog.logDebug("AossSetIpAddr(0x" + Integer.toHexString(ipaddr) +
                    ", 0x" + Integer.toHexString(nmask) +
                    ", 0x" + Integer.toHexString(gwaddr) + ") in");

            int res = AossWifiController.getInstance().setNetworkAddr(
                    ipaddr, nmask, gwaddr, entryTime, ipaddr);
            // Any nonzero controller result becomes -1.
            if (res != 0) {
                result = -1;
            }

            return result;
        }

        public void AossSleep(int sleepTime) {
            AossWifiController.getInstance().aossSleep(sleepTime);
        }

        public int  AossStatus(int statusFlag) {
            AossLog.logDebug("AossStatus(" + statusFlag + ") in");
            // Status 1 restarts the watchdog countdown from the full AossWatchDogTime. Every
            // status, including 1, is published as progress and returned unchanged.
            if (statusFlag == 1) {
                task.handler.removeMessages(0);
                task.handler.sendEmptyMessageDelayed(0, AossProcessAdjust.getInstance().getAossWatchDogTime());
            }
            task.publishProgress(new Integer[]{statusFlag});
            return statusFlag;
        }

        /**
         * securityInfo holds the SSID as a String at index 0 and the key at index 1; securityLen
         * is not read. linkStat is set to 1 on success and to 0 when the connect attempt fails.
         */
        public int  AossWlanConnect(
                List securityInfo,
                int securityLen,
                AossLinkStat linkStat) {
            int result = 0;

            AossLog.logDebug("AossWlanConnect() in");

            // WifiManagerを取得する
            WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // 既にAOSSのSSIDに接続中の場合、何もせずにリターンする
            WifiInfo  wInfo = wManager.getConnectionInfo();
            if(wInfo != null) {
                AossLog.logDebug("WifiInfo.SSID : " + wInfo.getSSID());
                AossLog.logDebug("WifiInfo.SupplicantState : " + wInfo.getSupplicantState().toString());
                // getSSID returns the name wrapped in double quotes, hence the leading quote in
                // the prefix. An existing COMPLETED association with an AOSS SSID returns 0
                // without creating a profile.
                if( wInfo.getSSID() != null &&
                        wInfo.getSSID().startsWith("\"" + "ESSID-AOSS") &&
                        wInfo.getSupplicantState() == SupplicantState.COMPLETED )
                {
                    AossLog.logDebug("STA is already connected.");
                    linkStat.setLinkStat(1);
                    return result;
                }
            }

            AossWifiController wifiCtrl = AossWifiController.getInstance();

            int id;
            AossNetworkAddr current = null;

            // 同名の既存設定があれば、現在のIPアドレス設定をバックアップする
            if (((String) securityInfo.get(0)).startsWith("ESSID-AOSS")) {
                if (AossWifiController.isSdk11OrLater()) {
                    List<WifiConfiguration> configuredNetworks = wManager.getConfiguredNetworks();
                    if (configuredNetworks != null) {
                        for (WifiConfiguration wc : configuredNetworks) {
                            if (wc.SSID.equals("\"" + securityInfo.get(0) + "\"")) {
                                current = new AossNetworkAddr();
                                AossWifiController.readNetworkAddr(wc.networkId, current);
                                if (current.useStaticIp > 0) {
                                    AossLog.logDebug("Backup the current ip address setting.");
                                    break;
                                } else {
                                    current = null;
                                }
                            }
                        }
                    }
                }
            }

            // プロファイル作成
            id = AossWifiController.createSingleKeyProfile(
                    (String) securityInfo.get(0),
                    (String) securityInfo.get(1),
                    0);
            // A non-negative id is recorded for later removal through addRemoveLaterProfile. A
            // negative id fails the call with -1 and skips connecting.
            if (id >= 0) {
                wifiCtrl.addRemoveLaterProfile(id);
            } else {
                AossLog.logError("AossCreatProfile is error");
                result = -1;
            }

            if (result == 0 &&
                    AossWifiController.isSdk11OrLater()) {
                WifiConfiguration wc = AossWifiController.getConfigurationById(id);
                // Only AOSS profiles get a static address: a fixed default set when no backup was
                // found, otherwise the backed-up values and static flag. A failure in either step
                // gives -1.
                if (wc != null &&
                        wc.SSID.startsWith("\"" + "ESSID-AOSS")) {
                    // Set static address
                    if (current == null) {
                        AossLog.logDebug("Set initial AOSS ip address...");
                        // Set the default address of AOSS
                        if (wifiCtrl.setAossNetworkAddr(id,
                                "192.168.11.101",
                                "255.255.255.0",
                                "192.168.11.101",
                                "192.168.11.101",
                                "192.168.11.101",
                                false) != 0) {
                            AossLog.logError("AossSetNetworkAddr() ret error.");
                            result = -1;
                        }
                        if (result == 0 &&
                                wifiCtrl.useStaticIp(id, 1, false) != 0) {
                            AossLog.logError("AossUseStaticIp() ret error.");
                            result = -1;
                        }
                    } else {
                        AossLog.logDebug("Restore the ip address setting...");
                        // Restore the current address setting
                        if (wifiCtrl.setAossNetworkAddr(id,
                                current.ipAddress,
                                current.netmask,
                                current.gateway,
                                current.dns1,
                                current.dns2,
                                false) != 0) {
                            AossLog.logError("AossSetNetworkAddr() ret error.");
                            result = -1;
                        }
                        if (result == 0 &&
                                wifiCtrl.useStaticIp(id, current.useStaticIp, false) != 0) {
                            AossLog.logError("AossUseStaticIp() ret error.");
                            result = -1;
                        }
                    }
                }
            }

            if( result == 0 ) {
                if (!disconnectDone) {
                    // wlan disconnect
                    if (AossProcessAdjust.getInstance().isDisconnectBeforeFirstConnect()) {
                        if (Build.VERSION.SDK_INT < 21) {
                            wifiCtrl.disconnectWifi();
                        }
                        disconnectDone = true;
                    }
                }
                AossLog.logDebug("***********");

                int connectResult;

                // On API 23 and above with location unavailable, the profile is also added as
                // ESSID-AOSS-1, and attempts alternate between the two: counts 0, 2, 4 try id and
                // counts 1, 3 try id2. The loop stops on 0 or -1; any other code retries.
                if (Build.VERSION.SDK_INT >= 23) {
                    // ロケーション設定が無効？
                    if ( !LocationUtil.isLocationAvailable(context) ) {
                        // 設定情報の SSID を書き換え
                        WifiConfiguration wcAoss = AossWifiController.getConfigurationById(id);
                        wcAoss.SSID = "\"ESSID-AOSS-1\"";
                        // 別のネットワーク設定として登録
                        int id2 = wManager.addNetwork(wcAoss);
                        // id2 is recorded for later removal, just like id.
                        wifiCtrl.addRemoveLaterProfile(id2);
                        int count = 0;
                        // 接続を試行
                        while (true) {
                            if (count%2 == 0) {
                                AossLog.logDebug("try connecting to ESSID-AOSS");
                                connectResult =  wifiCtrl.connectProfile(id, true);
                            }
                            else {
                                AossLog.logDebug("try connecting to ESSID-AOSS-1");
                                connectResult = wifiCtrl.connectProfile(id2, true);
                            }
                            if (connectResult == 0) {
                                break;
                            }
                            else if( connectResult == -1 ) {
                                break;
                            }
                            count++;
                        }
                    }
                    else {
                        connectResult = wifiCtrl.connectProfile(id, true);
                    }
                }
                else {
                    connectResult = wifiCtrl.connectProfile(id, true);
                }

                // A connectProfile failure code is returned to the caller unchanged.
                if (connectResult != 0) {
                    AossLog.logWarn("AossConnect failure(" + connectResult + ").");
                    linkStat.setLinkStat(0);
                    result = connectResult;
                } else {
                    linkStat.setLinkStat(1);
                    // 次回の初回接続前に再度切断できるようにする
                    disconnectDone = false;
                    AossLog.logDebug("linkStat.linkStat = " + linkStat.getLinkStat());
                }
            }
            return result;
        }

        /**
         * Fills bssList with ScanResult objects after a controller scan. A failed scan empties the
         * list and returns -1.
         */
        public int AossWlanGetBssList(List bssList) {
            int result = 0;
            AossLog.logDebug("AossWlanGetBssList() in");

            int res = AossWifiController.getInstance()
                    .searchAp();
            if (res != 0) {
                bssList.clear();
                result = -1;
            } else {
                // get scan result
                WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                List<ScanResult> resultList = null;
                int cnt = 0;
                // From API 23 on, scan results are read only when location permission is granted.
                if (Build.VERSION.SDK_INT <= 22 || LocationUtil.isLocationPermissionGranted(context)) {
                    resultList = wManager.getScanResults();
                }

                // When location is unavailable on API 23 and above, no real results are added.
                // Instead, one synthetic ESSID-AOSS entry with WEP capabilities is built through a
                // ScanResult constructor looked up by reflection. If that constructor is absent,
                // nothing is added and 0 is still returned.
                if (Build.VERSION.SDK_INT >= 23 && !LocationUtil.isLocationAvailable(context)) { /* APP の スキャンでつかめない */
                    AossLog.logDebug("Create ScanResult object of ESSID-AOSS because cannot scan SSID");
                    Class<?> claz = ScanResult.class;
                    try {
                        Constructor<?> cons;
                        Object instance;
                        cons = claz.getConstructor(
                                new Class[]{ String.class, String.class, String.class, int.class, int.class,
                                        long.class, int.class, int.class, int.class, int.class, int.class, boolean.class});
                        instance = cons.newInstance("ESSID-AOSS", "", "[WEP][ESS]", -53, 2452,
                                0, 0, 0, 0, 0, 0, false);
                        bssList.add(instance);
                    } catch ( NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                else if (resultList != null) {
                    cnt = 0;
                    for (ScanResult sr : resultList) {
                        //Adhocは無視
                        if (sr.capabilities.toUpperCase().contains("[IBSS]")) {
                            AossLog.logDebug("Adhoc network excluded : " + sr);
                            continue;
                        }
                        //WEP"以外"のESSIDAOSSを無視
                        if (sr.SSID.contains("ESSID-AOSS") &&
                                !sr.capabilities.toUpperCase().contains("[WEP]")) {
                            continue;
                        }

                        bssList.add(sr);
                        AossLog.logDebug("add list["+ cnt + "]:" + sr);
                        cnt++;
                    }
                }
            }

            return result;
        }
    }

}
