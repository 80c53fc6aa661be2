/*
 * Shows a title-less dialog holding the app version, read from a string resource, and a
 * firmware-version row that is filled from the engine but hidden. The constructor inflates the
 * layout and looks up the text views once. showDialog then refreshes both values, places the
 * window near the top-right corner without dimming what is behind it, and shows it.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

/*
 * アプリケーションのバージョン情報を表示するダイアログ
 * 表示項目：
 *     - アプリケーションのバージョン
 *     - ファームウェアのバージョン（現在は非表示）
 * 画面右上に表示する。
 */
public class AboutDlg extends Dialog {

	private TextView nameFirmwareVersion = null;

	private TextView valueFirmwareVersion = null;
	private TextView valueAppVersion = null;

	private BREngine engine;

	private Context context;

	public AboutDlg(Context context) {
		super(context);

		this.context = context;

		// Hide the dialogue title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title feature must be requested before the content view is set, or Android
		// rejects the request.
		setContentView(R.layout.about_dlg);

		engine = BREngine.getInstance();

		valueAppVersion = (TextView) findViewById(R.id.text_AboutInfoAppValue);

		valueFirmwareVersion = (TextView) findViewById(R.id.text_AboutInfoFirmwareValue);
		nameFirmwareVersion = (TextView) findViewById(R.id.text_AboutInfoFirmwareName);

		// ファームウェアのバージョン欄は非表示
		nameFirmwareVersion.setVisibility(View.GONE);
		valueFirmwareVersion.setVisibility(View.GONE);
	}

	public boolean isDlgShowing() {
		return isShowing();
	}

	public void dissmissAboutDlg() {
		super.dismiss();
	}

	/**
	 * アプリケーションのバージョンとファームウェアのバージョンを取り出して、レイアウトに設定
	 */
	private void buildInformationToDisplay() {
		setFirmwareVersionInfo();
		setAppVersionInfo();
	}

	/**
	 * エンジンから、ファームウェアのバージョンを取り出して、レイアウトに設定
	 */
	private void setFirmwareVersionInfo() {
		String version = "unknown";
		try {
			// Any exception from the engine leaves the row reading "unknown".
			version = engine.getFirmwareVersion();
		} catch (Exception e) {
			version = "unknown";
		}
		valueFirmwareVersion.setText(version);
	}

	/**
	 * 文字列リソースから、アプリケーションのバージョンを取り出して、レイアウトに設定
	 */
	private void setAppVersionInfo() {
		String versionStr = context.getString(R.string.app_version);
		valueAppVersion.setText(versionStr);
	}

	/**
	 * ダイアログ表示
	 */
	public void showDialog() {
		// The values are read again on every call, so each showing uses the current strings.
		buildInformationToDisplay();
		this.setCanceledOnTouchOutside(true);
		Window w = getWindow();
		w.setGravity(Gravity.TOP | Gravity.RIGHT); // 右上へ配置
		w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 暗くしない
		WindowManager.LayoutParams attr = w.getAttributes();
		// With top-right gravity, x and y are pixel offsets from the right and top edges.
		attr.x = 5; // 微調整
		attr.y = 60; // 微調整
		w.setAttributes(attr);
		show();
	}

}
