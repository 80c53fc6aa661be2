/*
 * Lets the user pick a country from a single-choice list, then starts the automatic channel scan
 * for it. The scan button stores the checked position in the shared
 * CountryChannelListInfo.selectedCountry, switches the character set to that country's, hides this
 * dialog and starts AutoScanDlgActivity for a result. When the scan returns, a data value of 1
 * keeps the new character set and any other value restores the one saved before; the value is
 * passed back as RESULT_OK and this activity finishes. It registers with
 * ActivityToFinishListManager on creation so finishActivity can close it centrally, and
 * unregisters on destroy.
 */
package jp.co.velbemex.android.DvbTUsb.ChannelScan;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.fenlavo.SLogger;

import jp.co.velbemex.android.DvbTUsb.ActivityToFinishListManager;
import jp.co.velbemex.android.DvbTUsb.CentralizedActivityFinish;
import jp.co.velbemex.android.DvbTUsb.ChracterSetManager;
import jp.co.velbemex.android.DvbTUsb.NotVisibleSensingActivity;
import jp.co.velbemex.android.DvbTUsb.R;

public class SelectCountryTypeDlgActivity extends NotVisibleSensingActivity implements CentralizedActivityFinish {
	private static final String TAG = "SelectCountryTypeDlgActivity";
	// UI component
	private Button scanBtn;
	private Button cancelBtn;
	private ListView countrylist;
	
	// Data structure
	private Bundle extra;
	private Intent childIntent;
	private ArrayAdapter<String> countryNameAdapter;
	
	private SelectCountryListAdapter countryAdapter;
	/**
	 * Default character set captured just before a scan; put back by restoreCharacterSet when the
	 * scan reports anything other than 1.
	 */
	private String previousCS;
	
	private AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) 
		{		
			countryAdapter.setSelectedPosition(position);
			countryAdapter.notifyDataSetChanged();	
		}
	};
	
	/**
	 * Makes the window fullscreen and keeps the screen on while this dialog is up; also requests
	 * garbage collection and dithering.
	 */
	private void setPowerSavingOff()
	{
		System.gc();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);


		getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Reached through CentralizedActivityFinish, so other code can close this dialog together with
	 * the other registered activities.
	 */
	@Override
	public void finishActivity() {
		finish();
	}
	
	/**
	 * The country index is looked up in channel_country_name, the same array the list displays, so
	 * list position and array index match. The old default is saved before switching so the scan
	 * can be undone.
	 */
	private void setCharacterSet()
	{
		String[] countryNameList = getResources().getStringArray(R.array.channel_country_name);
		String countryName = countryNameList[CountryChannelListInfo.selectedCountry];
		if (CountryChannelListInfo.selectedCountry  >= countryNameList.length)
		{
			SLogger.e(TAG, "Selected Country name is out of bound");			
		}
		else
		{
			ChracterSetManager csManager = ChracterSetManager.getCharacterSetManager(this);
			previousCS = csManager.getCharacterSetByDefault();
			csManager.setCharacterSetByCountry(countryName);
		}
	}

	private void restoreCharacterSet()
	{
		ChracterSetManager csManager = ChracterSetManager.getCharacterSetManager(this);
		csManager.setCharacterSet(previousCS);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_country_type_dlg);
		
		setPowerSavingOff();

		initMyComponent();
		initMyComponentAction();	
		ActivityToFinishListManager.registerActivityToFinishList(this);
	}
	
	private void initMyComponent()
	{
		extra = new Bundle();
		childIntent = new Intent();
		
		countryNameAdapter = new ArrayAdapter<String>(this
				, android.R.layout.simple_list_item_single_choice
				, getResources().getStringArray(R.array.channel_country_name));

		scanBtn = (Button)findViewById(R.id.btn_con_scan);
		cancelBtn = (Button)findViewById(R.id.btn_con_cancel);
		countrylist = (ListView)findViewById(R.id.countryList);
		
		countrylist.setAdapter(countryNameAdapter);
		// Single choice mode is what lets getCheckedItemPosition in the scan button report the row
		// the user ticked.
		countrylist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	private void initMyComponentAction()
	{
		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCheckedItemPosition gives -1 (ListView.INVALID_POSITION) when no row is
				// checked, so pressing scan with nothing selected does nothing.
				int selected = countrylist.getCheckedItemPosition();
				if(selected > -1)
				{
					CountryChannelListInfo.selectedCountry = selected;
					setCharacterSet();
					Intent scanIntent = new Intent(SelectCountryTypeDlgActivity.this,AutoScanDlgActivity.class);
					// Hidden rather than finished so it stays on the stack to receive the scan
					// result; request code 1 is only logged there, never used to filter results.
					SelectCountryTypeDlgActivity.this.setVisible(false);
					startActivityForResult(scanIntent,1);
				}
		  	}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent intent)
	{
		SLogger.FUNCTION_START(TAG);
		super.onActivityResult(requestCode, resultCode, intent);
		// Other result codes skip setResult, so the caller gets the default cancelled result and
		// the scan's character set stays in place.
		if(resultCode == RESULT_OK)
		{
			int data = intent.getExtras().getInt("data"); 
			SLogger.i(TAG, "requestCode %d, data %d",requestCode, data);
			// Example: data 1 keeps the country's character set and reports 1; 0 or any other
			// value reverts to previousCS and reports 0.
			if(data == 1)
			{
				extra.putInt("data", 1);
				childIntent.putExtras(extra);
				setResult(RESULT_OK, childIntent);
			}
			else
			{
				restoreCharacterSet();
				
				extra.putInt("data", 0);
				childIntent.putExtras(extra);
				setResult(RESULT_OK, childIntent);
			}
		}
		SLogger.FUNCTION_RETURN(TAG);
		// Runs for every result code, so this dialog closes whenever the scan activity returns.
		finish();
	}
	
	@Override
	protected void onResume() {
		SLogger.FUNCTION_START(TAG);
		super.onResume();
		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	protected void onPause() {
		SLogger.FUNCTION_START(TAG);
		super.onPause();
		SLogger.FUNCTION_RETURN(TAG);
	}
	
	@Override
	protected void onStop() {
		SLogger.FUNCTION_START(TAG);
		super.onStop();
		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	protected void onDestroy() {
		SLogger.FUNCTION_START(TAG);
		super.onDestroy();
		
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);

		SLogger.FUNCTION_RETURN(TAG);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		SLogger.i(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);

		outState.putString("CHMYDUMMY","dummy");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		SLogger.i(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		SLogger.FUNCTION_START(TAG);
		// Back closes the dialog directly; the key is still passed to the superclass and its
		// return value reported.
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();
		}
		boolean res = super.onKeyDown(keyCode, event);
		SLogger.FUNCTION_RETURN(TAG,res);
		return res;
	}
}
