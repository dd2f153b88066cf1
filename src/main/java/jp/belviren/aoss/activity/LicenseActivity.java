/*
 * Shows open-source license text in a WebView. The asset file is read, HTML-escaped, given line
 * breaks, prefixed with a notice string and loaded as an HTML page with JavaScript off and pinch
 * zoom on. finish stops any load after the base call, and onDestroy destroys the WebView before
 * the base class teardown.
 */
package jp.belviren.aoss.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.belviren.aoss.R;

public class LicenseActivity extends AossAbstractActivity {
	WebView webView = null;

	/**
	 * ライセンスファイルを表示文字列に読み込む。
	 * 
	 * @return ライセンス文字列（読み込み失敗時は途中までの文字列）
	 */
	private String readLicenseFile() {
		// On an IOException, the text read so far is returned, or an empty string if the open
		// failed.
		StringBuilder sbText = new StringBuilder();
		BufferedReader reader = null;

		try {
			InputStream input = getAssets().open("open_source_license.txt");

			// No charset is given, so the platform default is used, which is UTF-8 on Android.
			reader = new BufferedReader(new InputStreamReader(input));
			String line;
			while ((line = reader.readLine()) != null) {
				sbText.append(line + "\n");
			}

		} catch (IOException e) {
			// Assetsリソースの読み込みに失敗
			// 何もしない
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				// 何もしない
			}
		}

		return sbText.toString();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish; it relies on onCreate having set webView.
		webView.stopLoading();

	}

	/**
	 * アクティビティの初期化を行う。
	 * 
	 * @param savedInstanceState
	 *            サスペンド時の保存データ
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);
		setTitle(R.string.title_license);

		webView = ((WebView) findViewById(R.id.webView_license));
		webView.clearCache(true);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(false);
		webSettings.setBuiltInZoomControls(true);
		// setDisplayZoomControls exists from API 11, so older versions keep the default.
		if (Build.VERSION.SDK_INT >= 11) {
			webSettings.setDisplayZoomControls(false); //伸縮ボタンを出さない
		}
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(false);

		webView.setOnLongClickListener(new LicenseLongClickListener(this));

		String strLicense = getString(R.string.txt_license_oss_info) + "<br><br>";
		// The text is HTML-escaped, and as HTML ignores newlines, each one becomes <br>. The nowrap
		// style then keeps every line unbroken.
		String strLicenseText = TextUtils.htmlEncode(readLicenseFile()).replaceAll("\n", "<br>");
		// 表示領域の幅が足らなくてラップする場合に、途中で改行しないようにする。
		String strBody = "<html><body><div style='white-space:nowrap; color:#464646;'>" + strLicense + strLicenseText + "</div></body></html>";

		// A null base URL and history URL: the page comes only from this string, encoded as UTF-8.
		webView.loadDataWithBaseURL(null, strBody, "text/html", "utf-8", null);
		webView.setBackgroundColor(Color.TRANSPARENT);

	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}

		super.onDestroy();
	}
}
