/*
 * Edits a street address and unit number handed over by the launching screen and returns the
 * edited pair as the activity result. onCreate reads the address type, unit and address from the
 * MAPADDRESSBUNDLE extra and strips leading spaces from the address. It then fills both fields and
 * preselects a leading street number so it can be typed over. Either text watcher calls
 * textChanged, which swaps the save button to its active look once and sets mModified. onSave
 * returns UNITNUM and ADDRESSDETAIL inside MAPADDRESSEDITBUNDLE only when that flag is set, and
 * the activity is also its own action-bar home action, which leaves without a result.
 */
package digital.dispatch.mobilebookerv2.base.UI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.markupartist.android.widget.ActionBar;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;

public class AddressEditActivity extends Activity implements ActionBar.Action {
	static final String TAG = "BookingMap";	
	private String mAddrDetail;
	private String mUnitNum;
	private int mAddrType;
	/**
	 * Set once by textChanged and never reset; onSave uses it to choose between returning a result
	 * and finishing quietly.
	 */
	private boolean mModified = false;
	private DatabaseHandler mDb;
	private EditText mUnitNumEdit;
	private EditText mAddrEdit;
	private BroadcastReceiver bcReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_address_edit);
		this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		MobileBookerApp mbApp = (MobileBookerApp)getApplication();
		mDb = mbApp.getDatabase();
		if(mDb== null){
			mDb = new DatabaseHandler(this);
		}
		// The extra is read without a null check, so the launching intent must carry
		// MAPADDRESSBUNDLE.
		Bundle tmp = this.getIntent().getBundleExtra("MAPADDRESSBUNDLE");
		mAddrType = tmp.getInt("ADDRESSTYEP");
		mUnitNum 		= tmp.getString("UNITNUM");
		String tmpAddr 	= tmp.getString("ADDRESSDETAIL");
		if(Integer.parseInt(this.getResources().getString(R.string.enable_log))==1){
			Log.v(TAG, "mUnitNum = " + mUnitNum);
			Log.v(TAG, "mAddrDetail = " + mAddrDetail);
		}
		if(tmpAddr!=null) {
			// Removes leading spaces only; for example "  12 Oak St" becomes "12 Oak St", while
			// trailing spaces and tabs stay.
			mAddrDetail = tmpAddr.replaceFirst("^[ ]+","");
		} else {
			mAddrDetail = null;
		}
		mUnitNumEdit 	= (EditText) this.findViewById(R.id.edt_apt_num);
		mAddrEdit 	= (EditText) this.findViewById(R.id.edt_address);
		ActionBar actionbar = (ActionBar) this.findViewById(R.id.address_edit_actionbar);
		actionbar.addAction(new ActionBar.IntentAction(this, null, R.drawable.save_book_btn_invalid,false,this.getResources().getString(R.string.save)), new actionBtnListener());
		actionbar.setTitle(R.string.edit_address);
		// The activity itself is the home action: getDrawable supplies the back button and
		// performAction runs when it is pressed.
		actionbar.setHomeAction(this);
		
		Button btnClr = (Button)this.findViewById(R.id.btn_addr_edit_clr);
		btnClr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClear();
			}
		});
		if(mUnitNum != null)
			this.mUnitNumEdit.setText(mUnitNum);
		if(mAddrDetail != null){
			//extract number from mAddrDetail
			String strNum = extractStreetNumFromString(mAddrDetail);
			// default loading string is not loaded address
			if(!mAddrDetail.equalsIgnoreCase(this.getResources().getString(R.string.loading_address_msg)))
				this.mAddrEdit.setText(mAddrDetail);
			// if match, select the street number
			if(strNum!=null&&strNum.length()>0){
				// Selecting the leading digits lets the user type over the street number directly;
				// for "12 Oak St" the selection covers characters 0 to 2.
				mAddrEdit.setSelection(0,strNum.length());
			}
		}
		// Attached after setText so the initial fill does not mark the form modified.
		this.mAddrEdit.addTextChangedListener(new AddressTextChangeListener());
		this.mUnitNumEdit.addTextChangedListener(new UnitTextChangeListener());
		bcReceiver=CommonUtilities.getGenericReceiver(this, mDb);
        LocalBroadcastManager.getInstance(this).registerReceiver(bcReceiver,
		          new IntentFilter(CommonUtilities.gcmType.message.toString()));
	}
	private class UnitTextChangeListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			textChanged();
		}
		@Override
		public void afterTextChanged(Editable s) {}
	}

	private class AddressTextChangeListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			textChanged();
		}
		@Override
		public void afterTextChanged(Editable s) {}
	}
	
	/**
	 * Both watchers call this. The first change in either field replaces the inactive save action
	 * with the active one; later changes do nothing.
	 */
	public void textChanged(){
		if(!mModified){
			ActionBar actionbar = (ActionBar) this.findViewById(R.id.address_edit_actionbar);
			actionbar.removeAllActions();
			actionbar.addAction(new ActionBar.IntentAction(this, null, R.layout.selector_valid_btn_bg,false,this.getResources().getString(R.string.save)), new actionBtnListener());
			mModified = true;
		}
	}
	
	private class actionBtnListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			onSave();
		}
	}
	
	private void onSave(){
		//Hide the on-screen keyboard
		InputMethodManager  imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		if(Integer.parseInt(this.getResources().getString(R.string.enable_log))==1){
			Log.v(TAG, "Unit = " + this.mUnitNumEdit.getText());
			Log.v(TAG, "Address = " + this.mAddrEdit.getText());
		}
		// The fields are read whether or not anything changed, but they are sent back only when
		// mModified is set.
		mUnitNum = this.mUnitNumEdit.getText().toString();
		mAddrDetail = this.mAddrEdit.getText().toString();
		if(mModified){	
	        Intent addrIntent = new Intent();
	        Bundle addrBundle = new Bundle(); 
	        addrBundle.putString("UNITNUM", mUnitNum);
	        addrBundle.putString("ADDRESSDETAIL", mAddrDetail);
	        addrIntent.putExtra("MAPADDRESSEDITBUNDLE", addrBundle);
	        this.setResult(RESULT_OK, addrIntent);
			this.finish();
		}
		else{
			// An unchanged form finishes without setResult, so the caller receives a cancelled
			// result.
			this.finish();
		}
	}
	
	@Override
	protected void onResume(){
		EditText v = (EditText)this.getCurrentFocus();
		if(Integer.parseInt(this.getResources().getString(R.string.enable_log))==1){
			Log.v(TAG, "v.class=" + v.getClass());
			Log.v(TAG, "v.class.name=" + v.getClass().getName());
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Forces the soft keyboard up each time the screen returns to the foreground.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY );
        CommonUtilities.checkLateTrip(this, mDb, -1);
		super.onResume();
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	private void onClear(){
		EditText v1 = (EditText)this.findViewById(R.id.edt_address);
		EditText v2 = (EditText)this.findViewById(R.id.edt_apt_num);
		// Both fields are cleared when at least one is non-empty; each setText fires its watcher,
		// so clearing marks the form modified.
		if(!(v1.getText().toString().equalsIgnoreCase("") && v2.getText().toString().equalsIgnoreCase(""))){
			v1 = (EditText)this.findViewById(R.id.edt_address);
			v1.setText("");
			v1 = (EditText)this.findViewById(R.id.edt_apt_num);
			v1.setText("");
		}
	}
	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bcReceiver);
		super.onDestroy();
	}
	@Override
	public int getDrawable() {
		return R.layout.btn_back;
	}

	@Override
	public void performAction(View view) {
		//Hide the on-screen keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		// Leaves without setResult, so any edits are dropped even when mModified is set.
		finish();
	}
	
	@Override
	public String getText() {
		return null;
	}
	@Override
	public boolean isImageButton() {
		return false;
	}
	
	/**
	 * Returns the first space-separated word when it parses as a number and at least one more word
	 * follows; otherwise it returns null. For "123 Main St" the split gives three words and "123"
	 * is returned. A lone "123", or "12A Main St", gives null.
	 */
	private String extractStreetNumFromString(String addrStr){
		String returnStr=null;
		boolean bDigital=false;
		String streetNumStr;
		if(addrStr!=null){
			// Splits on single spaces; a leading space would make the first word empty and
			// non-numeric, which the leading-space strip in onCreate avoids.
			String[] addrString = addrStr.split(" ");//first word may be the street number
			streetNumStr=addrString[0];
			if(addrString.length>1){
				streetNumStr=addrString[0];
				if(isNumeric(streetNumStr)){
					bDigital=true;
				}
			}
			if(bDigital)
				returnStr=streetNumStr;
		}
		return returnStr;
	}
	
	/**
	 * Any string Double.parseDouble accepts counts as numeric, so "3.5" and "-7" pass as well as
	 * "123".
	 */
	private boolean isNumeric(String str)
	{
		boolean returnVal=false;
	  try {
	    Double.parseDouble(str);
	    returnVal=true;
	  }catch(NumberFormatException nfe){}
	  return returnVal;
	}

}
