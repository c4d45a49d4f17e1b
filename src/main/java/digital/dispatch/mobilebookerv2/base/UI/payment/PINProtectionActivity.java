/*
 * Lets the user create, change or remove a PIN stored through UserAccount. onCreate turns on edit
 * mode when a PIN is already stored, then sets up the fields, length filters and text watcher.
 * Each text change posts a delayed message, so the handler validates only the last edited field
 * once typing pauses. Save validates every field, picks remove, change or create, and hands the
 * strings to SavePINTask, which checks the old PIN and stores a salted hash off the UI thread. The
 * task's result code drives a dialog or finish(), guarded by the shared isSaving and notInScreen
 * flags.
 */
package digital.dispatch.mobilebookerv2.base.UI.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.markupartist.android.widget.ActionBar;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.PIN;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.UserAccount;

public class PINProtectionActivity extends Activity implements TextWatcher {

	private static String TAG = "PIN Protection";

	private EditText edtOldPIN;
	private EditText edtNewPIN;
	private EditText edtConfirm;
	private DatabaseHandler mDb;

	/**
	 * True when a PIN was already stored; it makes the old-PIN field required and lets empty new
	 * fields mean "remove the PIN".
	 */
	private boolean isEdit = false;
	/**
	 * Set on the background thread by SavePINTask and reset only after failure codes 1 and 2, so a
	 * second save started while one runs returns 3 and does nothing.
	 */
	private boolean isSaving = false;

	/**
	 * The maximum is enforced by a LengthFilter on each field; the minimum is checked only in
	 * checkLength.
	 */
	private int MAX_PIN_LENGTH = 8;
	private int MIN_PIN_LENGTH = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		this.setContentView(R.layout.page_pin_protection);
		
		MobileBookerApp app = (MobileBookerApp)this.getApplication();
        mDb = app.getDatabase();
        
        // Falls back to a local handler when the application has no database.
        if (mDb == null) {
    		mDb = new DatabaseHandler(this);
        }
	
		String oldPIN = "";
		ActionBar actionBar = (ActionBar) findViewById(R.id.pin_protection_actionbar);
		actionBar.setTitle(R.string.pin_protection);

		// Any non-empty stored value switches the screen to edit mode.
		oldPIN = UserAccount.ccPIN(this);
		
		if(!oldPIN.equalsIgnoreCase("")){
			isEdit = true;
		}
		
		
		if(isEdit){
			edtOldPIN = (EditText) findViewById(R.id.edt_old_pin);
			edtOldPIN.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					MAX_PIN_LENGTH) });
			edtOldPIN.addTextChangedListener(this);
			
			String editInstructionString = getResources().getString(R.string.pin_reset_instruction) + "\n" +
					getResources().getString(R.string.pin_remove_instruction);
			TextView pinInstruction = (TextView)findViewById(R.id.pin_instruction);
			pinInstruction.setText(editInstructionString);
		}else{
			((LinearLayout)findViewById(R.id.ll_old_pin)).setVisibility(View.GONE);
		}
		
		edtNewPIN = (EditText) findViewById(R.id.edt_new_pin);
		edtConfirm = (EditText) findViewById(R.id.edt_confirm_pin);
		Button btnSave = (Button) findViewById(R.id.btn_save);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);

		edtNewPIN.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_PIN_LENGTH) });
		edtConfirm.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_PIN_LENGTH) });

		edtNewPIN.addTextChangedListener(this);
		edtConfirm.addTextChangedListener(this);
		

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePIN();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		this.bcReceiver = CommonUtilities.getGenericReceiver(this, mDb);
		LocalBroadcastManager.getInstance(this).registerReceiver(bcReceiver,new IntentFilter(CommonUtilities.gcmType.message.toString()));
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onResume(){
    	CommonUtilities.checkLateTrip(this, mDb, -1);
    	
    	// Lets SavePINTask show dialogs again; onDestroy sets it back so a late result never
    	// touches a finished activity.
    	notInScreen = false;
    	
        super.onResume();
    }
	
	@Override
	protected void onDestroy(){
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bcReceiver);
		
		notInScreen = true;
		
		super.onDestroy();
	}

	private void savePIN() {
		// Passing null checks every visible field and marks failures with setError, so nothing is
		// saved while any length rule fails.
		if (validatePIN(null)) {
			
			Editable eOldPIN = null, eNewPIN, eConfirm;
			
			if(isEdit){
				eOldPIN = edtOldPIN.getEditableText();
			}
			
			eNewPIN = edtNewPIN.getEditableText();
			eConfirm = edtConfirm.getEditableText();
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	        if (getCurrentFocus() != null) {
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	        }
			
			// Both new fields empty means remove the PIN. This branch is reached only in edit
			// mode, because create mode rejects empty fields in checkLength, so eOldPIN is set
			// here.
			if(eNewPIN.toString().equalsIgnoreCase("") && eConfirm.toString().equalsIgnoreCase("")){
					new SavePINTask().execute(eNewPIN.toString(), eOldPIN.toString());
			}else if(eNewPIN.toString().equalsIgnoreCase("") || eConfirm.toString().equalsIgnoreCase("")){
				pinNotSupportEmpty();
			}else{
				if(isEdit){
					if(eOldPIN.toString().equalsIgnoreCase("")){
						pinNotSupportEmpty();
					}else if(eNewPIN.toString().equalsIgnoreCase(eConfirm.toString())){
						new SavePINTask().execute(eNewPIN.toString(), eOldPIN.toString());
					}else{
						pinNotTheSame();
					}
				}else{
					if(eNewPIN.toString().equalsIgnoreCase(eConfirm.toString())){
						// Only the new PIN is passed; doInBackground reads params[1] only in edit
						// mode.
						new SavePINTask().execute(eNewPIN.toString());
					}else{
						pinNotTheSame();
					}
				}
			}
		}
	}
	
	private void pinNotSupportEmpty(){
		new AlertDialog.Builder(PINProtectionActivity.this)
		.setTitle(R.string.pin_invalid)
		.setMessage(R.string.pin_not_support_empty)
		.setCancelable(false)
		.setPositiveButton(R.string.positive_button, null)
		.show();
	}
	
	private void pinNotTheSame(){
		new AlertDialog.Builder(PINProtectionActivity.this)
		.setTitle(R.string.pin_invalid)
		.setMessage(R.string.pin_not_the_same)
		.setCancelable(false)
		.setPositiveButton(R.string.positive_button, null)
		.show();
	}

	/**
	 * A null argument checks new and confirm, then the old PIN only if both pass. Otherwise the
	 * Editable is matched by reference to its field and only that field is checked; an unmatched
	 * Editable gives a null field, which checkLength accepts.
	 */
	private boolean validatePIN(Editable edb) {
		boolean isValid = true;
		if(edb == null){
			if(!checkLength(edtNewPIN) || !checkLength(edtConfirm)){
				isValid = false;
			}
			
			if(isEdit && isValid){
				if(!checkLength(edtOldPIN)){
					isValid = false;
				}
			}
			
			
		}else{
			EditText curEdt = null;
			if(edb == edtNewPIN.getEditableText()){
				curEdt = edtNewPIN;
			}else if(isEdit && edb == edtOldPIN.getEditableText()){
				curEdt = edtOldPIN;
			}else if(edb == edtConfirm.getEditableText()){
				curEdt = edtConfirm;
			}
			
			isValid = checkLength(curEdt);
		}
		
		return isValid;
	}
	
	/**
	 * Rules for lengths under 4: the old PIN always fails, even when empty. A new or confirm field
	 * fails with 1 to 3 characters. When empty it fails only in create mode, so in edit mode ""
	 * passes to allow removal. Any failure sets the error text and returns false; a pass clears
	 * the error. A null target passes.
	 */
	private boolean checkLength(EditText target){
		if(target != null){
			if(target.getText().length() < MIN_PIN_LENGTH){
				if(isEdit && target == edtOldPIN){
					target.setError(getResources().getString(R.string.pin_too_short));
					return false;
				}else if(target.getText().length() > 0){
					target.setError(getResources().getString(R.string.pin_too_short));
					return false;
				}else if(!isEdit && target.getText().length() == 0){
					target.setError(getResources().getString(R.string.pin_too_short));
					return false;
				}else{
					target.setError(null);
				}
			}else{
				target.setError(null);
			}
		}
		
		return true;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Debounce: removeMessages drops any pending check, so typing "1", "12", "123" quickly
		// validates once, 1000 ms after the last change, and only the field edited last.
		Message msg = new Message();
		msg.what = VALIDATION;
		msg.obj = s;
		
		handler.removeMessages(VALIDATION);
		handler.sendMessageDelayed(msg, SEARCH_TRIGGER_DELAY_IN_MS);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * params[0] is the new PIN ("" to remove) and params[1] the old PIN in edit mode. The result
	 * is 0 for saved, 1 for an error, 2 for a wrong old PIN and 3 when a save is already running.
	 */
	private class SavePINTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			
			if(isSaving){
				return 3;
			}
			
			isSaving = true;
			
			Integer result = 1;
			
			// PIN.check compares the typed old PIN with the stored value; a mismatch stops before
			// anything is written.
			if(isEdit && params[1] != null){
				try{
					boolean isPass = PIN.check(params[1], UserAccount.ccPIN(PINProtectionActivity.this));
				
					if(!isPass){
						return 2;
					}
				}catch(Exception e){
					// Logging depends on the enable_log resource parsing to 1.
					if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1){
						Log.e(TAG, "Check PIN error: " + e.toString());
					}
					return 1;
				}
			}
			
			// An empty new PIN clears the stored value; any other PIN is stored as a salted hash,
			// never as typed.
			if(params[0].length() == 0){
				UserAccount.setCreditCardPIN(PINProtectionActivity.this, "");
				
				result = 0;
			}else{
				try {
					
				
					String passwordHash = PIN.getSaltedHash(params[0]);
					
					UserAccount.setCreditCardPIN(PINProtectionActivity.this, passwordHash);
					
					result = 0;
				} catch (Exception e) {
					if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1){
						Log.e(TAG, "Save PIN error: " + e.toString());
					}
				}
			}
	
			// Stays 1 if hashing or storing threw.
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer flag) {			
			// Code 0 closes the screen; code 3 is ignored, leaving the running save to report its
			// own result.
			if(!notInScreen){
				if(flag == 1){
					
					new AlertDialog.Builder(PINProtectionActivity.this)
					.setTitle(R.string.err)
					.setMessage(R.string.pin_not_save)
					.setCancelable(false)
					.setPositiveButton(R.string.positive_button, null)
					.show();
					
					isSaving = false;
				}else if(flag == 2){
					new AlertDialog.Builder(PINProtectionActivity.this)
					.setTitle(R.string.err)
					.setMessage(R.string.pin_not_correct)
					.setCancelable(false)
					.setPositiveButton(R.string.positive_button, null)
					.show();				
					
					isSaving = false;
				}
				else if(flag == 0){
					finish();
				}
			}
		}

	}
	
	private  BroadcastReceiver bcReceiver;

    

    /**
     * False while the activity is alive (set in onResume) and true after onDestroy; read by
     * onPostExecute.
     */
    private boolean notInScreen;
    
    private final int VALIDATION = 1;
	private final long SEARCH_TRIGGER_DELAY_IN_MS = 1000;
	
	/**
	 * Created during construction on the main thread, so validation that changes field errors runs
	 * on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == VALIDATION){
				validatePIN((Editable)msg.obj);
			}
		}
	};
}
