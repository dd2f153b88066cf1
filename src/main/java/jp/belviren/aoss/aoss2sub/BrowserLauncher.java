/*
 * Process-wide singleton that holds an application Context and starts every activity or service in
 * this flow. That covers launching a browser, showing the browser-choice dialog, the error page
 * and the launcher with a unique ID, and reading the raw passkey resource. initialize must be
 * called with a non-null context before getInstance or any static helper: getInstance returns null
 * until then, and the helpers use the stored context. launchRunningBrowser is the main path. It
 * crosses running processes with apps that accept an about:blank view intent, then either launches
 * one match, stores the candidates and opens Aoss2ShowDialogActivity, or reports none.
 */
package jp.belviren.aoss.aoss2sub;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.belviren.aoss.R;
import jp.belviren.aoss.activity.Aoss2ErrorActivity;
import jp.belviren.aoss.activity.Aoss2LauncherActivity;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.value.Aoss2ResultState;

public final class BrowserLauncher {

    /**
     * Created eagerly when the class loads, but handed out only once a context is set.
     */
    private static final BrowserLauncher instance =
        new BrowserLauncher();
    /**
     * Static, so all callers share the context last passed to initialize; Aoss2ServerService
     * passes itself.
     */
    private static Context context = null;

    /**
     * Candidate packages for the selection dialog, read by Aoss2ShowDialogActivity. It is null
     * until launchRunningBrowser opens the dialog and is set only on those paths.
     */
    private List browserPackages = null;

    /* Privateの宣言でNewを制限 */
    private BrowserLauncher() {}

    /* ラベル取得 */
    public static String getAppLabel(final String packageName) {
        String result = null;
        PackageManager pm = BrowserLauncher.context.getPackageManager();
        PackageInfo pi = null;

        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A package that is not installed leaves pi null, so the method returns null.
        if (pi != null) {
            result = pi.applicationInfo.loadLabel(pm).toString();
        }
        return result;
    }

    /* Check of packages to launchable for Intent. */
    private static List queryPackageNames(final Intent intentTarget) {
        final List result = new ArrayList();
        final PackageManager pm = BrowserLauncher.context.getPackageManager();

        // Flags 0 applies no MATCH_DEFAULT_ONLY filter. A package is added once per matching
        // activity, so the list can hold duplicates.
        for (final ResolveInfo info : pm.queryIntentActivities(intentTarget, 0)) {
            result.add(info.activityInfo.applicationInfo.packageName);
        }
        return result;
    }

    /**
     * コンテキストを渡して、シングルトンのインスタンスを返す
     **/
    public static BrowserLauncher initialize(final Context context){
        // A null context leaves the previously stored context in place and returns null instead of
        // the instance.
        BrowserLauncher result = null;
        if ( context != null ) {
            BrowserLauncher.context = context;
            result = BrowserLauncher.instance;
        }
        return result;
    }

    /* インスタンス取得 */
    public static BrowserLauncher getInstance() {
        BrowserLauncher result = null;
        if ( BrowserLauncher.context != null ) {
            result = BrowserLauncher.instance;
        }
        return result;
    }

    /* ErrorActivityのstarter */
    public static void showErrorPage(final int errorId) {
        // Show Error Page
        final Intent intent = new Intent(context, Aoss2ErrorActivity.class);
        // Aoss2ErrorActivity receives the error code as the Aoss2ResultState.EXTRA_RESULT extra.
        intent.putExtra(Aoss2ResultState.EXTRA_RESULT, errorId);
        // NEW_TASK is required because the stored context may be a service rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /* Browser launcher method. */
    public static void launchBrowser(final String packageName) {
        AossLog.logDebug("callRunningBrowser(String packageName)");

        /* Get MainClassName from packageName. */
        String className = null;

        // Finds the package's launcher activity by scanning all MAIN/LAUNCHER activities; the
        // first case-insensitive package-name match wins.
        final Intent intentTarget = new Intent(Intent.ACTION_MAIN, null);
        intentTarget.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager pm = BrowserLauncher.context.getPackageManager();
        for (final ResolveInfo info : pm.queryIntentActivities(intentTarget, 0)) {
            if (packageName.equalsIgnoreCase(
                    info.activityInfo.applicationInfo.packageName)) {
                className = info.activityInfo.name;
                break;
            }
        }

        // A package with no launcher activity is only logged, and nothing is started.
        if (className == null) {
            AossLog.logDebug("getMainClassName() is failed.");
        } else {
            AossLog.logDebug("callRunningBrowser(String packageName ,String className)");

            final Intent intentSend = new Intent();
            intentSend.setAction("android.intent.action.MAIN");
            intentSend.addCategory("android.intent.category.LAUNCHER");

            intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // These flags with the MAIN/LAUNCHER action make the start behave like a home-screen
            // launch, bringing an existing task of the browser to the front.
            intentSend.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            AossLog.logDebug(" packageName is " + packageName + ", className is " + className);

            intentSend.setClassName(packageName, className);


            BrowserLauncher.context.startActivity(intentSend);
        }
    }

    /* リソースからパスキーのデータを読み込む */
    public static byte[] readPasskeyFile() {
        AossLog.logDebug("readFileDataFromRes()");

        final Resources res = BrowserLauncher.context.getResources();
        byte[] result = null;
        try {
            /* バイト数のカウンタ */
            int byteCount = 0;
            // The resource is opened twice. The first pass only counts bytes in 1 KB chunks to
            // size the array, and the second reads exactly that many with readFully. For example,
            // a 2500-byte resource gives reads of 1024, 1024 and 452, so byteCount is 2500.
            InputStream passkeyStream = res.openRawResource(R.raw.passkey);

            /* ファイルサイズを取得 */
            final byte[] byteArr = new byte[1024];
            while (true) {
                final int bytesRead = passkeyStream.read(byteArr);
                if (-1 == bytesRead) {
                    break;
                }
                byteCount += bytesRead;
            }
            passkeyStream.close();

            passkeyStream = res.openRawResource(R.raw.passkey);

            /* 合計バイト数分Byte型配列を確保 */
            result = new byte[byteCount];
            new DataInputStream(passkeyStream).readFully(result);
            passkeyStream.close();
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }
        // Null on any failure; ServerTask.onPreExecute then logs the resource as missing and
        // cancels itself.
        return result;
    }

    /* ランチャーActivityのstarter */
    public static void openLauncherWithId(final String uniqueId) {
        final Intent intent = new Intent(context, Aoss2LauncherActivity.class);
        // The ID travels as the UNIQUEID extra. CLEAR_TOP closes activities above an existing
        // Aoss2LauncherActivity in its task, so that activity ends up on top.
        intent.putExtra("UNIQUEID", uniqueId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /* サーバースレッドのstarter */
    public static void startServerService() {
        AossLog.logVerbose("Call callMainService()");

        final Intent intent = new Intent(context, Aoss2ServerService.class);
        context.startService(intent);
    }

    /* ブラウザ選択DialogのActivityのstarter */
    private static void showBrowserDialog() {
        final Intent intent = new Intent(context, Aoss2ShowDialogActivity.class);
        // NO_HISTORY keeps the dialog activity off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /* 実行中のパッケージリストを取得する */
    private static List getRunningPackages() {
        final List resultList = new ArrayList();

        /* Get Running Packeges to ActivityManager. */
        final ActivityManager manager =
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // From LOLLIPOP_MR1 on, this typically lists only the calling app's own processes, so no
        // browser matches and launchRunningBrowser takes its fallback path.
        final List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();

        /* Get Packege name */
        final PackageManager pm = context.getPackageManager();
        // The manager can return null, and that case gives an empty list.
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                try {
                    // Process names are looked up as package names. A process whose name is not a
                    // package name throws here and is skipped.
                    final ApplicationInfo appInfo = pm.getApplicationInfo(info.processName,0);
                    resultList.add(appInfo.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }

    /* 起動候補のブラウザパッケージ */
    public final List getBrowserPackages() {
        return this.browserPackages;
    }

    /* 実行中のブラウザを起動し、候補の数を返す */
    public final int launchRunningBrowser() {

        AossLog.logDebug("callRunningBrowser()");

        /* Step.1 ***************************************************************/

        final List runningPackages = getRunningPackages();

        for (String runningPackage : (List<String>) runningPackages){
            AossLog.logVerbose("running: " + runningPackage);
        }

        /* Step.2 ***************************************************************/

        /* Get the Receivable Packages List for about:blank. */
        final Intent intentAllBrowser = new Intent(Intent.ACTION_VIEW, null);

        /* Set any Data for Intent. */
        intentAllBrowser.setData(Uri.parse("about:blank"));

        // about:blank is set only as data, so that apps declaring a VIEW handler for it resolve;
        // each resolving package counts as a browser candidate.
        final List receivable = BrowserLauncher.queryPackageNames(intentAllBrowser);

        for (final String receivablePackage : (List<String>) receivable){
            AossLog.logVerbose("Receivable: " + receivablePackage);
        }

        /* Step.3 ***************************************************************/

        /* Q: I want to find running browser. */
        /* A: I should cross-examine between running Packages and Receivable Packages. */
        final List runningBrowsers = new ArrayList();
            // Case-insensitive nested match that adds one entry per matching pair, so a package
            // repeated in either list is added repeatedly. For example, running [a, b, c] and
            // receivable [b, c, d] give [b, c].
            for (final String receivablePackage : (List<String>) receivable) {
                for (final String runningPackage : (List<String>) runningPackages) {

                    if (runningPackage.equalsIgnoreCase(receivablePackage)){
                        runningBrowsers.add(runningPackage);
                    }
            }
        }

        /* Step.4 ***************************************************************/

        int result = 0;
        // With no match on LOLLIPOP_MR1 and later, every about:blank handler is taken as a
        // candidate. On older versions nothing is launched and the result stays 0.
        if( 0 == runningBrowsers.size()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                /* Get the Receivable Packages List for about:blank. */
                final Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("about:blank"));

                final List receivable2 = BrowserLauncher.queryPackageNames(intent);

                // One handler is launched directly, two or more go to the dialog, and none leaves
                // the result at 0.
                if (receivable2.size() == 1) {
                    BrowserLauncher.launchBrowser((String) receivable2.get(0));
                    result = 1;

                    /* If Size 2 or more. Show Dialog-Activity for select running browser. */
                } else if (receivable2.size() >= 2) {

                    /* Keep the candidates for the dialog. */
                    this.browserPackages = receivable2;
                    // browserPackages must be set before the dialog starts, because
                    // Aoss2ShowDialogActivity reads it in onCreate.
                    BrowserLauncher.showBrowserDialog();

                    result = receivable2.size();

                } else {
                    AossLog.logDebug("getRunningBrowserAppList() is failed.");
                }
            } else {
                /* Old API. */
                AossLog.logDebug("getRunningBrowserAppList() is failed.");
            }

            /* Found just one running browser. */
        } else if (runningBrowsers.size() == 1) {
            BrowserLauncher.launchBrowser((String) runningBrowsers.get(0));
            result = 1;

            /* Found more running browsers. */
        } else {
            /* Keep the candidates for the dialog. */
            this.browserPackages = runningBrowsers;
            BrowserLauncher.showBrowserDialog();

            // Always 2 or more here, which Aoss2ServerService maps to the browser-select timeout.
            result = this.browserPackages.size();
        }

        return result;
    }
}
