package jp.belviren.aoss.activity;

import java.util.EventListener;

/**
 * wifi有効化後のコールバックインターフェース。
 * 
 */
public interface WifiReadyCallback extends EventListener {
    /**
     * コールバック時のイベントハンドラー。
     */
    public void onWifiReady();
}
