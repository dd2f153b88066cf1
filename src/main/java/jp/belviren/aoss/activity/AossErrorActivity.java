/*
 * Builds the error screen from the AossResultState and AossInfo parcelable extras. The result code
 * selects a pair of title and note strings, and for code 1003 the AossInfo result narrows it to a
 * specific cause. resultCode starts at -1, which means no error number is shown. Branches that set
 * it append a number made from the AOSS status and that code. The retry and exit buttons each get
 * their own listener.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.value.AossInfo;
import jp.belviren.aoss.value.AossResultState;

/**
 * エラー画面
 */
public class AossErrorActivity extends AossAbstractActivity {

    /**
     * Activityが最初に作成された時に呼ばれる。
     * 
     * @param savedInstanceState
     *            保存された状態
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウト設定
        setContentView(R.layout.layout_910_010);

        // 遷移先の画面情報を受け取り
        Intent intent = getIntent();
        AossResultState aossResult = intent.getParcelableExtra(AossResultState.className);
        AossInfo aossInfo = intent.getParcelableExtra(AossInfo.className);

        // 引数を結果より作成
        String[] errArray = new String[2];
        int resultCode = -1;
        // The defaults are the unknown-error pair with no number, and they are used unchanged when
        // the result extra is missing.
        int[] errFlag = new int[] { R.string.error_pbc_aoss_unknown, R.string.error_note_pbc_aoss_unknown };

        if (aossResult == null) {
            // 本来は起きない。とりあえず不明処理として継続する。
            AossLog.logError("unexptected value. AossResultState=" + aossResult);
        } else {
            AossLog.logDebug("AossResultState : " + aossResult.getResult());

            // Codes 1001, 1002, 1006, 1007, 1015 and 1100 show the unknown-error text with their
            // own code as the number.
            switch (aossResult.getResult()) {
                case 1001:
                case 1002:
                case 1006:
                case 1007:
                case 1015:
                case 1100:
                    errFlag[0] = R.string.error_pbc_aoss_unknown;
                    errFlag[1] = R.string.error_note_pbc_aoss_unknown;
                    resultCode = aossResult.getResult();
                    break;

                case 1003:
                    if (aossInfo == null) {
                        // 異常処理
                        AossLog.logError("unexpected vlaue. AossInfo=" + aossInfo);
                    } else {
                        AossLog.logDebug("AossInfo.aossResult : " + aossInfo.getAossResult());
                        AossLog.logDebug("AossInfo.internalError : " + aossInfo.getInternalError());
                        // Causes 1 to 9 each have a fixed text pair and show no number. Cause 15
                        // shows the unknown text with getInternalError as the number, and other
                        // values show it with 1100. If AossInfo is missing, the defaults stay and
                        // no number is shown.
                        switch (aossInfo.getAossResult()) {
                            case 1:
                                errFlag[0] = R.string.error_pbc_discover_timeout;
                                errFlag[1] = R.string.error_note_pbc_discover_timeout;
                                break;

                            case 2:
                                errFlag[0] = R.string.error_pbc_discover_overlap;
                                errFlag[1] = R.string.error_note_pbc_discover_overlap;
                                break;

                            case 3:
                                errFlag[0] = R.string.error_pbc_aoss_no_packet_init;
                                errFlag[1] = R.string.error_note_pbc_aoss_no_packet_init;
                                break;

                            case 4:
                                errFlag[0] = R.string.error_pbc_aoss_no_packet_seq;
                                errFlag[1] = R.string.error_note_pbc_aoss_no_packet_seq;
                                break;

                            case 5:
                                errFlag[0] = R.string.error_pbc_aoss_not_restart;
                                errFlag[1] = R.string.error_note_pbc_aoss_not_restart;
                                break;

                            case 6:
                                errFlag[0] = R.string.error_pbc_aoss_invalid_char;
                                errFlag[1] = R.string.error_note_pbc_aoss_invalid_char;
                                break;

                            case 7:
                                errFlag[0] = R.string.error_pbc_aoss_overlap;
                                errFlag[1] = R.string.error_note_pbc_aoss_overlap;
                                break;

                            case 8:
                                errFlag[0] = R.string.error_pbc_aoss_prohibit_key;
                                errFlag[1] = R.string.error_note_pbc_aoss_prohibit_key;
                                break;

                            case 9:
                                // GPSの設定値がOFFの場合
                                errFlag[0] = R.string.alert_title_gps_is_disabled;
                                errFlag[1] = R.string.alert_info_gps_is_disabled;
                                break;

                            case 15:
                                errFlag[0] = R.string.error_pbc_aoss_unknown;
                                errFlag[1] = R.string.error_note_pbc_aoss_unknown;
                                resultCode = aossInfo.getInternalError();
                                break;

                            default:
                                // その他のときには不明で処理を続行する
                                AossLog.logError("AossInfo.getAossResult() unexpected value ["
                                        + aossInfo.getAossResult() + "].");
                                errFlag[0] = R.string.error_pbc_aoss_unknown;
                                errFlag[1] = R.string.error_note_pbc_aoss_unknown;
                                resultCode = 1100;
                                break;
                        } // switch
                    }
                    break;

                // The cancellation cases 1004 and 1005 get their own text and show no number.
                case 1004:
                    // バックグラウンドになり取消された場合
                    errFlag[0] = R.string.error_cancel_due_to_become_background;
                    errFlag[1] = R.string.error_note_cancel_due_to_become_background;
                    break;

                case 1005:
                    // 着信により取消された場合
                    errFlag[0] = R.string.error_cancel_by_ring;
                    errFlag[1] = R.string.error_note_cancel_by_ring;
                    break;

                default:
                    // その他のときには
                    // 異常が発生した場合
                    AossLog.logError("AossResultState unexptected value [" + aossResult.getResult() + "].");
                    // Unlisted result codes fall back to the unknown text with the number 1100.
                    errFlag[0] = R.string.error_pbc_aoss_unknown;
                    errFlag[1] = R.string.error_note_pbc_aoss_unknown;
                    resultCode = 1100;
                    break;
            } // switch
        }

        errArray[0] = getString(errFlag[0]);
        errArray[1] = getString(errFlag[1]);

        // Only a code other than -1 adds a number, and that can happen only when aossResult was
        // present. An internal error of -1 under cause 15 therefore shows no number either.
        if (resultCode != -1) {
            // エラー番号を表示する。
            String errCodeFirst = String.format("%01d", aossResult.getAossStatus());
            // The status is printed with at least one digit and the code is padded to four, then
            // the two are joined. For example, status 2 with code 1100 gives " (21100)", and
            // status 2 with internal error 7 gives " (20007)". Longer values are not cut.
            String errCodeSecond = String.format("%04d", resultCode);
            errArray[0] = errArray[0] + " (" + errCodeFirst + errCodeSecond + ")";
        }

        // 見出しをセット
        TextView text = (TextView) findViewById(R.id.TextViewIndex);
        text.setText(getString(R.string.error));

        // 結果一文目をセット
        text = (TextView) findViewById(R.id.TextViewError);
        text.setText(errArray[0]);

        // 結果二分目をセット
        text = (TextView) findViewById(R.id.TextViewDetail);
        text.setText(errArray[1]);

        // 再試行ボタン
        View btn = findViewById(R.id.ButtonRetry);
        // リスナの追加
        btn.setOnClickListener(new ErrorFinishClickListener(this));

        // 完了ボタン
        btn = findViewById(R.id.ButtonExit);
        // リスナの追加
        btn.setOnClickListener(new AossErrorExitListener(this));
    }

}
