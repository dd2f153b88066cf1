/*
 * Holds process-wide timing values in a single eagerly created instance: per-step watchdog
 * timeouts, a wait for shortcut removal, and two server running times. Callers get the instance
 * from getInstance and read a step's timeout through getTimeOfStep or the getters. They may change
 * any value through the setters, and every later reader sees the change because the instance is
 * shared. toString lists every field by reflection.
 */
package jp.belviren.aoss.value;

import java.lang.reflect.Field;

public class Aoss2ProcessAdjust {
  /**
   * タイムアウトする時間の待ち時間 タイムアウトの時間を変更したい場合に設定します。
   */
  private long initWatchDogTime;
  private long scaningConnectWatchDogTime;
  private long firstGetWatchDogTime;
  private long firstPostWatchDogTime;
  private long secondGetWatchDogTime;
  private long commitWatchDogTime;
  private long createWlanProfileWatchDogTime;
  private long finishWatchDogTime;
  private long cancelWatchDogTime;

  /**
   * ショートカット削除時の待機時間
   */
  private long sleepUninstallShortcut;

  /**
   * Aossサーバーのベーシック動作時稼働時間
   */
  private long serverRunningTimeBasic;

  /**
   * Aossサーバーのブラウザ選択時稼働時間
   */
  private long serverRunningTimeWithBrowserSelect;

  private static final Aoss2ProcessAdjust instance = new Aoss2ProcessAdjust();

  /**
   * Private, so the static instance field holds the only object; these defaults apply until a
   * setter changes them.
   */
  private Aoss2ProcessAdjust() {
    initWatchDogTime = 10000L;
    scaningConnectWatchDogTime = 60000L;
    firstGetWatchDogTime = 30000L;
    firstPostWatchDogTime = 120000L;
    secondGetWatchDogTime = 30000L;
    commitWatchDogTime = 30000L;
    createWlanProfileWatchDogTime = 10000L;
    finishWatchDogTime = 120000L;

    cancelWatchDogTime = 20000L;

    //500ms
    sleepUninstallShortcut = 500L;

    //3sec
    serverRunningTimeBasic = 3000L;
    //600sec
    serverRunningTimeWithBrowserSelect = 600000L;
  }

  public static Aoss2ProcessAdjust getInstance() {
    return instance;
  }

  public long getCancelWatchDogTime() {
    return cancelWatchDogTime;
  }

  public long getCommitWatchDogTime() {
    return commitWatchDogTime;
  }

  public long getCreateWlanProfileWatchDogTime() {
    return createWlanProfileWatchDogTime;
  }

  public long getFinishWatchDogTime() {
    return finishWatchDogTime;
  }

  public long getFirstGetWatchDogTime() {
    return firstGetWatchDogTime;
  }

  public long getFirstPostWatchDogTime() {
    return firstPostWatchDogTime;
  }

  public long getInitWatchDogTime() {
    return initWatchDogTime;
  }

  public long getScaningConnectWatchDogTime() {
    return scaningConnectWatchDogTime;
  }

  public long getSecondGetWatchDogTime() {
    return secondGetWatchDogTime;
  }

  public long getServerRunningTimeBasic() {
    return this.serverRunningTimeBasic;
  }

  public long getServerRunningTimeWithBrowserSelect() {
    return this.serverRunningTimeWithBrowserSelect;
  }

  public long getSleepUninstallShortcut() {
    return this.sleepUninstallShortcut;
  }

  /**
   * Maps step numbers 0 to 7 to the watchdog times in field order and 99999 to the cancel time;
   * any other number returns 0. Example: with the defaults, step 3 gives 120000 and step 8 gives
   * 0.
   */
  public long getTimeOfStep(int step) {
    long ret;
    switch (step) {
    case 0:
      ret = getInitWatchDogTime();
      break;
    case 1:
      ret = getScaningConnectWatchDogTime();
      break;
    case 2:
      ret = getFirstGetWatchDogTime();
      break;
    case 3:
      ret = getFirstPostWatchDogTime();
      break;
    case 4:
      ret = getSecondGetWatchDogTime();
      break;
    case 5:
      ret = getCommitWatchDogTime();
      break;
    case 6:
      ret = getCreateWlanProfileWatchDogTime();
      break;
    case 7:
      ret = getFinishWatchDogTime();
      break;
    case 99999:
      ret = getCancelWatchDogTime();
      break;
    default:
      ret = 0;
      break;
    }
    return ret;
  }

  public void setCancelWatchDogTime(long cancelWatchDogTime) {
    this.cancelWatchDogTime = cancelWatchDogTime;
  }

  public void setCommitWatchDogTime(long commitWatchDogTime) {
    this.commitWatchDogTime = commitWatchDogTime;
  }

  public void setCreateWlanProfileWatchDogTime(long createProfileWatchDogTime) {
    this.createWlanProfileWatchDogTime = createProfileWatchDogTime;
  }

  public void setFinishWatchDogTime(long finishWatchDogTime) {
    this.finishWatchDogTime = finishWatchDogTime;
  }

  public void setFirstGetWatchDogTime(long firstGetWatchDogTime) {
    this.firstGetWatchDogTime = firstGetWatchDogTime;
  }

  public void setFirstPostWatchDogTime(long firstPostWatchDogTime) {
    this.firstPostWatchDogTime = firstPostWatchDogTime;
  }

  public void setInitWatchDogTime(long initWatchDogTime) {
    this.initWatchDogTime = initWatchDogTime;
  }

  public void setScaningConnectWatchDogTime(long scaningConnectWatchDogTime) {
    this.scaningConnectWatchDogTime = scaningConnectWatchDogTime;
  }

  public void setSecondGetWatchDogTime(long secondGetWatchDogTime) {
    this.secondGetWatchDogTime = secondGetWatchDogTime;
  }

  public void setServerRunningTimeBasic(long serverRunningTimeBasic) {
    this.serverRunningTimeBasic = serverRunningTimeBasic;
  }

  public void setServerRunningTimeWithBrowserSelect(long serverRunningTimeWithBrowserSelect) {
    this.serverRunningTimeWithBrowserSelect = serverRunningTimeWithBrowserSelect;
  }

  public void setSleepUninstallShortcut(long sleepUninstallShortcut) {
    this.sleepUninstallShortcut = sleepUninstallShortcut;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(instance.getClass().getName() + "\n");
    // Reads fields from instance rather than this; they are the same object because the
    // constructor is private.
    Field[] fields = instance.getClass().getDeclaredFields();
    for (Field f : fields) {
      // Skips the static instance field, since printing it would call this toString again and
      // recurse without end.
      if (instance.getClass() == f.getType()) {
        continue;
      }
      try {
        sb.append("  " + f.getName() + " : " + f.get(instance) + "\n");
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    return sb.toString();
  }
}
