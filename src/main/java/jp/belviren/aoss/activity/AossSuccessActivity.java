/*
 * Shows the details of a successful registration: reads the result state and network info from the
 * intent, turns them into a detail list through AossDetailListValue, and shows it in a list view
 * whose finish button is handled by SuccessClickListener.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.value.AossDetailListValue;
import jp.belviren.aoss.value.AossInfo;
import jp.belviren.aoss.value.AossResultState;

public class AossSuccessActivity extends AossAbstractActivity {

	/**
	 * アクティビティの初期化を行う。
	 *
	 * @param savedInstanceState
	 *            サスペンド時の保存データ
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_030_030);

		Intent intent = getIntent();
		// With no intent, an empty one is used, so both extras come back null and the defaults
		// below apply.
		if ( intent == null ) {
			AossLog.logError("Not found intent.");
			intent = new Intent();
		}

		AossResultState state = intent.getParcelableExtra(AossResultState.className);
		AossInfo info = intent.getParcelableExtra(AossInfo.className);

		AossLog.logDebug("AossResultState : " + state);
		AossLog.logDebug("AossInfo : " + info);
		// A missing state becomes one with result 1100 and a missing info becomes a default
		// AossInfo, so the list is still built instead of failing on null.
		if ( state == null ) {
			AossLog.logError("AossResultState unexpected value.");
			state = new AossResultState();
			state.setResult(1100);
		}
		if ( info == null ) {
			AossLog.logError("AossInfo unexpected value.");
			info = new AossInfo();
		}

		final List list = AossDetailListValue.getDetailList(state , info);

		final DetailListAdapter adapter = new DetailListAdapter(this, list);
		final ListView lv = (ListView) findViewById(R.id.ListViewSecurityInfo);
		lv.setScrollingCacheEnabled(false);
		lv.setAdapter(adapter);

		// OK（この内容で設定）
		findViewById(R.id.ButtonFinish).setOnClickListener(new SuccessClickListener(this));
	}
}
