/*
 * Lets the user edit a free-text note handed over by the launching screen, then returns the edited
 * text as the activity result. The incoming text arrives in a bundle under ADDITIONBDL, with the
 * string under ADDITIONTEXT. The result goes back under the same two keys, so the caller reads it
 * the way it wrote it. The save action starts with an inactive-looking button; the first edit
 * swaps in the active one and sets isModified, which saveAndBack checks before returning anything.
 * A local broadcast receiver for message broadcasts is registered in onCreate and unregistered in
 * onDestroy.
 */
package digital.dispatch.mobilebookerv2.base.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.markupartist.android.widget.ActionBar;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;

public class AdditionalInfoActivity extends Activity {
	private BroadcastReceiver bcReceiver;
	private DatabaseHandler mDb;
	/**
	 * Set by textChanged on the first edit and never cleared; it decides whether saving returns
	 * the text or only shows a notice.
	 */
	private boolean isModified=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_additional_info);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		MobileBookerApp mbApp = (MobileBookerApp)getApplication();
		mDb = mbApp.getDatabase();
		// When the application holds no handler, a new one is built here, so the receiver and the
		// late-trip check below still get one.
		if(mDb == null){
			mDb = new DatabaseHandler(this);
		}
		Bundle dataBundle = this.getIntent().getBundleExtra("ADDITIONBDL");
		EditText infoEdit = (EditText) this.findViewById(R.id.edt_additional_info);
		Button clearBtn = (Button) this.findViewById(R.id.btn_clear);
		Button cancelBtn = (Button) this.findViewById(R.id.btn_cancel);
		ActionBar actionbar = (ActionBar) this.findViewById(R.id.additional_info_actionbar);
		// The save action first uses the inactive drawable; textChanged replaces it once the text
		// changes.
		actionbar.addAction(new ActionBar.IntentAction(this, null, R.drawable.save_book_btn_invalid,false,getResources().getString(R.string.save)),new actionBtnListener());
		actionbar.setTitle(this.getResources().getString(R.string.additional_info));
		if ((infoEdit != null)) {
			if(dataBundle!=null){
				infoEdit.setText(dataBundle.getString("ADDITIONTEXT"));
			}
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
			// The watcher is attached after the initial setText, so prefilling from the bundle
			// does not count as an edit.
			infoEdit.addTextChangedListener(new InfoTextChangeListener());
		}
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearText();
			}});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
		// Registered here and unregistered in onDestroy, so the receiver lives as long as this
		// activity instance.
		bcReceiver=CommonUtilities.getGenericReceiver(this, mDb);
        LocalBroadcastManager.getInstance(this).registerReceiver(bcReceiver,
		          new IntentFilter(CommonUtilities.gcmType.message.toString()));
	}
	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bcReceiver);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
        CommonUtilities.checkLateTrip(this, mDb, -1);
		super.onResume();
	}
	private void clearText(){
    	EditText v = (EditText)this.findViewById(R.id.edt_additional_info);
    	String tmp = v.getText().toString();
    	// Only a non-empty field is cleared. Clearing fires the text watcher, so it counts as a
    	// modification, while pressing clear on an empty field leaves isModified unchanged.
    	if(!tmp.equalsIgnoreCase("")){
    		v = (EditText)this.findViewById(R.id.edt_additional_info);
    		v.setText("");
    	}
	}
	private class InfoTextChangeListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			textChanged();
		}
		@Override
		public void afterTextChanged(Editable s) {}
	}
	public void textChanged(){
		// The guard makes the action bar rebuild happen once, on the first change, not on every
		// keystroke.
		if(!isModified){
			ActionBar actionbar = (ActionBar) this.findViewById(R.id.additional_info_actionbar);
			actionbar.removeAllActions();
			actionbar.addAction(new ActionBar.IntentAction(this, null, R.layout.selector_valid_btn_bg,false,getResources().getString(R.string.save)),new actionBtnListener());
			isModified = true;
		}
	}
	private class actionBtnListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			saveAndBack();
		}
	}
	private void saveAndBack(){
		// Without an edit the activity stays open and a dialog says nothing changed; no result is
		// set.
		if(isModified){
			Intent InfoIntent = new Intent();
			Bundle InfoBundle = new Bundle();
	            EditText infoEdit = (EditText)this.findViewById(R.id.edt_additional_info);
	            String info = infoEdit.getText().toString();
	            InfoBundle.putString("ADDITIONTEXT", info);
	            InfoIntent.putExtra("ADDITIONBDL", InfoBundle);
	            // Returns RESULT_OK with the text under ADDITIONBDL/ADDITIONTEXT; a field emptied
	            // by the user returns an empty string.
	            this.setResult(RESULT_OK, InfoIntent);
			this.finish();
		}else{
			new AlertDialog.Builder(this)
			.setTitle(R.string.not_change)
			.setMessage(R.string.add_info_unchange)
			.setPositiveButton(R.string.positive_button, null)
			.show();
		}
	}
}
