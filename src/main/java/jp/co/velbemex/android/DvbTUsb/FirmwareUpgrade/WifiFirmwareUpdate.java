/*
 * Runs a receiver firmware upgrade over Wi-Fi and shows it in a horizontal progress dialog that
 * the back key and outside touches cannot close. setFirmwareUpdateEventHandler asks the engine to
 * start the upgrade and installs an engine handler. That handler maps transfer progress onto the
 * first 30 units of the bar and flags the transfer as done. When the device reconnects afterwards,
 * it hands control to m_Handler, which steps the bar once a second until MAX_PROGRESS, shows the
 * done message and finishes the Activity four seconds later. Each engine event switches the
 * base-class timeout off while it is handled and on again after.
 */
package jp.co.velbemex.android.DvbTUsb.FirmwareUpgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.SLogger;
import com.fenlavo.brengine.T1Message;

import jp.co.velbemex.android.DvbTUsb.R;

public class WifiFirmwareUpdate extends FirmwareUpdate {

	/**
	 * Limit on progress reports in a row with an unchanged byte count; the timeout fires on the
	 * 11th such repeat.
	 */
	private static final int MAX_WIFI_PROGRESS_RETRY = 10;
	/**
	 * Shares the base class's MSG_REBOOT value, so both names select the same case in m_Handler.
	 */
	private static final int MSG_REBOOT_WIFI = MSG_REBOOT;
	private static final String TAG = "FirmwarUpdateWifiActivity";

	/**
	 * Step size for the reboot phase; it cycles 0, 1, 2, so the bar gains 3 units every three
	 * seconds.
	 */
	private int progressIncrement = 0;
	/**
	 * Starts at 0, so a first progress report of 0 bytes already counts as a repeat.
	 */
	private int previousReceivedByte = 0;
	private int retryCnt = 0;
	
	public WifiFirmwareUpdate(Context context) {
		super(context);
		
		SLogger.FUNCTION_START(TAG);

		m_ProgressDlg = new ProgressDialog(m_Context);
		m_ProgressDlg.setMax(MAX_PROGRESS);
		m_ProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressDlg.setCanceledOnTouchOutside(false);
		m_ProgressDlg.setTitle(m_Context.getString(R.string.firmware_now_update));
		m_ProgressDlg.setMessage(m_Context.getString(R.string.firmware_now_update_detail));
		// 戻るキーで消えないように
		m_ProgressDlg.setCancelable(false);
		
		// Drives the reboot phase and closing; it only gets messages posted to itself, some of
		// them delayed.
		m_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SLogger.FUNCTION_CALL(TAG, "Event handler - %d", msg.what);

				switch (msg.what) {
					case MSG_REBOOT_WIFI:
						// Once the bar has reached MAX_PROGRESS, it stops rescheduling itself and
						// schedules the finish message instead.
						if(m_ProgressDlg.getProgress() == MAX_PROGRESS) {
							m_ProgressDlg.setTitle(R.string.firmware_update_done_title);
							m_ProgressDlg.setMessage(m_Context.getString(R.string.firmware_update_done_message));
							// 4秒後に閉じる
							m_Handler.sendEmptyMessageDelayed(MSG_FISISH_FIRMWARE_ACTICITY, 4 * 1000);
						} else {
							// SoftAP経由のFWアップデートの進捗表示がいい加減。
							m_ProgressDlg.incrementProgressBy(progressIncrement++);
							// Worked steps: it adds 0, then 1, then 2, and the value then wraps
							// back to 0, so from 30 the bar reads 30, 31, 33, 33, 34, 36 and so
							// on, one step per second.
							progressIncrement = progressIncrement % 3;
							m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 1000);
						}
						break;
						
					case MSG_FISISH_FIRMWARE_ACTICITY:
						// アクティブな FirmwareUpdate Activity は1つと仮定。
						dismissProgressDlg();

						// The upgrading flag is cleared before finish(), so any check of
						// isNowUpgradeing() made after this point sees false.
						m_bNowUpgrading = false;
						((Activity)m_Context).finish();
						break;
				}
			}
		};
		
		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	public void setFirmwareUpdateEventHandler() {
		SLogger.FUNCTION_CALL(TAG, "setFirmwareUpdateEventHandler");

		// If the engine refuses to start the upgrade, the Activity closes without the dialog ever
		// appearing or a handler being installed.
		if(!engine.upgradeReceiverFirmware(m_Firmware_resId)) {
			((Activity)m_Context).finish();
		} else {			// アップデート開始
			m_ProgressDlg.show();

			engine.setEventHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					SLogger.FUNCTION_CALL(TAG, "Engine handler - %d", msg.what);

					switch (msg.what) {
						case T1Message.Receiver.DEVICE_EVENT:		// 接続状態の変化
							// The reboot phase starts only when all three hold: the device reports
							// connection state 2, the transfer has finished, and the upgrade is
							// still flagged as running.
							if( msg.arg1 == 2 					// 繋がった
									&& m_bFirmwareUpgradeDone 	// アップデートメッセージ受信済み
									&& isNowUpgradeing() 		// アップデート中
								) {
								try {
									setTimeoutOff();

									// Detaching the engine handler stops later engine events from
									// reaching this code; from here on, only m_Handler advances
									// the bar.
									engine.setEventHandler(null);
									m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 1000);
								} catch (Exception e) {
									SLogger.e(TAG, "FirmwareUpdate Wifi Engine handler - %s", e.getMessage() );
								}
							}
							break;
						
						case T1Message.Receiver.FIRMWARE_UPGRADE:		// アップデート結果
							setTimeoutOff();

							// 転送完了
							if( msg.arg1 == UPGRADE_DONE ) {
								m_bFirmwareUpgradeDone = true;
								// A value of 30 ends the transfer share of the bar; the timed
								// steps in m_Handler fill the rest.
								m_ProgressDlg.setProgress(30);
								
								SLogger.i(TAG, "FirmwareUpdate Wifi Engine handler - Update Succeed" );
							} else if (msg.arg1 == UPGRADE_FAILED ) {
								showFirmwareUpdateFailedMessage();

								SLogger.i(TAG, "FirmwareUpdate Wifi Engine handler - Update Failed" );
							}
							// The timeout is re-armed after both success and failure, and also
							// after any other result code.
							setTimeoutOn();
							
							break;
							
						case T1Message.Receiver.FIRMWARE_UPGRADE_PROGRESS:		// 転送進捗
							setTimeoutOff();

							// Counts reports in a row whose byte count is unchanged; any progress
							// resets the count.
							if (previousReceivedByte != msg.arg1) {
								previousReceivedByte = msg.arg1;
								retryCnt = 0;
							} else {
								retryCnt++;
							}
							
							// Too many stalled reports send the timeout message right away instead
							// of re-arming the timer.
							if(retryCnt > MAX_WIFI_PROGRESS_RETRY) {
								timeoutHandler.sendEmptyMessage(MSG_TIMEOUT);
							} else {
								// arg1 is read as bytes received and arg2 as total bytes; for
								// example, 512 of 2048 gives 0.25, which becomes 7 on the bar.
								float progress = (float)msg.arg1 / msg.arg2;

								m_ProgressDlg.setProgress((int)(progress * 30));
								
								setTimeoutOn();
							}
							
							break;
							
						default:
							SLogger.i(TAG, "FirmwareUpdate Wifi Engine handler : default" );
							break;
					}
				}
			});
			
			// The timeout handler is set up only after the engine handler is in place and the
			// dialog is showing.
			setTimeoutHandler();
		}
	}
}
