/*
 * Settings screen where the user enters a name and phone number, which are checked, stored through
 * UserAccount and used to register the device by SMS. Two flags in the "mobile_booker" shared
 * preferences, REGISTER_DONE and REGISTER_WAITING, decide when the view is created which of three
 * button layouts appears: register, enter SMS code, or save. The fragment watches its own two text
 * fields. onResume fills them and then attaches the watcher, and each edit compares them with the
 * last loaded or saved values to turn the save button green and set inline errors. Saving runs
 * validate and writes the values, then either starts a new registration when the phone changed or
 * shows a confirmation whose OK asks MainActivity to register the device. The screen also shows
 * website, email, privacy and terms links, version text, and account or credit card buttons
 * depending on configuration.
 */
package digital.dispatch.mobilebookerv2.base.UI;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import digital.dispatch.mobilebookerv2.base.MBConfig;
import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.Task.RegisterDeviceTask;
import digital.dispatch.mobilebookerv2.base.Task.VerifyDeviceTask;
import digital.dispatch.mobilebookerv2.base.UI.map.BookingMapActivity;
import digital.dispatch.mobilebookerv2.base.UI.payment.AccountInfoActivity;
import digital.dispatch.mobilebookerv2.base.UI.payment.CreditCardListActivity;
import digital.dispatch.mobilebookerv2.base.UserAccount;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment that is also the TextWatcher for the name and phone fields; only afterTextChanged does
 * any work.
 */
public class Setting extends Fragment implements TextWatcher
{
	private static final String	TAG	= "Setting";
	/**
	 * Listener objects are made once in onCreate and reused each time onCreateView binds the
	 * buttons.
	 */
	private SaveBtnListener mSaveButtonListener;
	private CreditCardBtnListener mCCButtonListener;
	private AccountBtnListener mAccountButtonListener;
	private URLListener mUrlBtnListener;
	private URLListener mTermsOfUseListener;
	private emailListener mEmailButtonListener;
	/**
	 * Underlined link texts built in onCreate; the email one stays null when no email string is
	 * configured, and onCreateView then removes the email button.
	 */
	private SpannableString spURLString;
	private SpannableString spEmailString;
	/**
	 * Handles OK on the save success dialog, which leads to MainActivity.registerDevice.
	 */
	private SettingOKListener mSettingOKListener;
	/**
	 * Name and phone as last read from UserAccount in onCreateView or written in onSaveClick;
	 * afterTextChanged compares the fields with these to decide whether anything changed.
	 */
	private String mUserName;
	private String mPhNum;
	/**
	 * Set once an edit makes the fields differ from the baseline; onSaveClick saves only while it
	 * is true, and clears it only after a save that keeps the same phone number.
	 */
	private boolean isGreen = false;
	/**
	 * Length limits are parsed from string resources in onCreate, so each resource must hold an
	 * integer or parseInt throws there.
	 */
	private int mMaxPhNumLen;
	private int mMinPhNumLen;
	private int mMaxUserNameLen;
	private View fragmentView;
	private Button btnSave;
	private Button btnAccount;
	private Button btnCreditCard;
	private Button btnVerify;
	private Button btnRequestAgain;
	private Button btn_register;
	private LinearLayout ll_verify;
	private TextView txtPaymentMethodText;
	// Matches any character other than word characters, spaces and hyphens
	private Pattern usrNamePattern = Pattern.compile("[^\\w -]");
	private EditText edtUName ;
	private EditText edtPhone ;
	/**
	 * Holds the SMS code typed by the user; the verify button sends its text together with the
	 * phone field to verifySMS.
	 */
	public EditText edt_sms_verify ;
	
	/**
	 * Factory returning a fresh fragment with no arguments.
	 */
	public static  Setting newInstance()
	{
		Setting f = new Setting();
		return f;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mSaveButtonListener = new SaveBtnListener();
		mCCButtonListener = new CreditCardBtnListener();
		mAccountButtonListener = new AccountBtnListener();
		mEmailButtonListener = new emailListener();
		mSettingOKListener = new SettingOKListener();
		// Each URLListener keeps its own URL, so the website and terms buttons share one class
		// with different targets.
		mUrlBtnListener = new URLListener(getResources().getString(R.string.website));
		mTermsOfUseListener = new URLListener(getResources().getString(R.string.google_terms_of_use_url));
		
		spURLString = new SpannableString(getResources().getString(R.string.website));
		// The span runs from 0 to the full length, so the whole button text is underlined.
		spURLString.setSpan(new UnderlineSpan(), 0, spURLString.length(), 0);
		
		// Starts empty so that a missing email resource leaves it empty and no email link is
		// built.
		String emailString = "";
		try
		{
			emailString = getString(R.string.email);
		}
		catch(Resources.NotFoundException e)
		{
			// Logging is gated by the enable_log resource; only the value 1 turns it on, here and
			// in the other places that check it.
			if(Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.e(TAG, "No email String");
		}
		
		if (emailString != null && emailString.compareTo("") != 0)
		{
			// The shown text carries a mailto: prefix, while onEmailClick sends to the bare
			// address from the resource.
			spEmailString = new SpannableString("mailto:" + getResources().getString(R.string.email));
			spEmailString.setSpan(new UnderlineSpan(), 0, spEmailString.length(), 0);
		}
		else
		{
			spEmailString = null;
		}
		
		// These three limits drive both the inline errors in afterTextChanged and the dialogs in
		// validate.
		mMaxPhNumLen = Integer.parseInt(this.getActivity().getResources().getString(R.string.setting_phone_max_length));
		mMinPhNumLen = Integer.parseInt(this.getActivity().getResources().getString(R.string.setting_phone_min_length));
		mMaxUserNameLen = Integer.parseInt(this.getActivity().getResources().getString(R.string.setting_name_max_length));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Stays empty if the package info cannot be read, in which case the version line shows
		// only "(v)".
		String versionName = "";
		try
		{
			versionName = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionName;
		}
		catch(Exception e)
		{
			if(Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, e.toString());
		}
		final View v = inflater.inflate(R.layout.page_settings, container, false);
		
		// Pan mode moves the window so the focused field stays visible when the keyboard opens,
		// instead of resizing the layout.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		edtPhone = (EditText)v.findViewById(R.id.edt_phoneNum);
		edtUName = (EditText)v.findViewById(R.id.edt_userName);
		edt_sms_verify =(EditText)v.findViewById(R.id.edt_sms_verify);
		Button btnIP = (Button)v.findViewById(R.id.txt_ip);
		Button btnEmail = (Button)v.findViewById(R.id.txt_email);
		btnSave = (Button)v.findViewById(R.id.btn_save_setting);
		Button btnPrivacyPolicy = (Button)v.findViewById(R.id.txt_privacy_policy);
		Button btnTermsOfUse = (Button)v.findViewById(R.id.txt_terms_of_use);
		btnAccount = (Button)v.findViewById(R.id.btn_account_info);
		btnCreditCard = (Button)v.findViewById(R.id.btn_credit_card);
		btnVerify = (Button)v.findViewById(R.id.btn_verify_sms);
		ll_verify = (LinearLayout)v.findViewById(R.id.ll_verify);
		btnRequestAgain = (Button)v.findViewById(R.id.btn_request_again);
		btn_register = (Button)v.findViewById(R.id.btn_register);
		TextView txtVersion = (TextView)v.findViewById(R.id.txt_version);
		txtPaymentMethodText = (TextView)v.findViewById(R.id.payment_methods_text);
		mUserName = UserAccount.userName(this.getActivity());
		mPhNum = UserAccount.phoneNum(this.getActivity());
		
		ActionBar actionBar = (ActionBar)v.findViewById(R.id.settings_actionbar);
		// Actions are cleared before the info action is added, so building the view again does not
		// add a second one.
		actionBar.removeAllActions();
		actionBar.addAction(new ActionBar.IntentAction(this.getActivity(), null, R.layout.btn_info, true, null), onActionBarInfoClickListerner());
		actionBar.setTitle(R.string.settings);
		
		if(Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "++setting:onCreateView");
		
		btnIP.setText(spURLString);
		btnIP.setOnClickListener(mUrlBtnListener);
		btnTermsOfUse.setText(R.string.google_terms_of_use);
		btnTermsOfUse.setOnClickListener(mTermsOfUseListener);
		btnPrivacyPolicy.setText(R.string.privacy_policy);
		btnPrivacyPolicy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) 
			{
				String pp = Setting.this.getActivity().getResources().getString(R.string.privacy_policy_content);
				// Placeholders in the privacy text are replaced with the app and company names
				// before web links are detected.
				pp = pp.replace("{name of app}", Setting.this.getActivity().getResources().getString(R.string.app_name));
				pp = pp.replace("{name of taxi dispatching company}", Setting.this.getActivity().getResources().getString(R.string.company_name));
				SpannableString s = new SpannableString(pp);
				Linkify.addLinks(s, Linkify.WEB_URLS);
				TextView messageView = (TextView)new AlertDialog.Builder(Setting.this.getActivity())
						.setTitle(R.string.privacy_policy)
						.setMessage(s)
						.setCancelable(false)
						.setPositiveButton(R.string.positive_button,null)
						.show()
						.findViewById(android.R.id.message);
				// Without this movement method the links that Linkify added would show but not
				// respond to taps in the dialog message.
				messageView.setMovementMethod(LinkMovementMethod.getInstance());
				
				return;
			}							
		});
		
		if(spEmailString != null)
		{
			btnEmail.setText(spEmailString);
			btnEmail.setOnClickListener(mEmailButtonListener);
		}
		else
		{
			// With no email configured, the button is removed from the layout rather than hidden.
			LinearLayout llSetting = (LinearLayout)v.findViewById(R.id.ll_setting);
			llSetting.removeView(btnEmail);
		}
		
		// Hides the account and credit card buttons that the configuration does not allow, and
		// binds the rest.
		checkPaymentMethod();
		
		btnSave.setOnClickListener(mSaveButtonListener);
		
		btnVerify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name and phone are validated first, so an invalid field shows its dialog and
				// no code is sent; an empty code only puts an error on the code field.
				boolean isValid = validate();
		        if(isValid){
		        	if(edt_sms_verify.getText().toString().length()==0){
		        		edt_sms_verify.setError(getString(R.string.setting_usr_sms_empty));
		        	}else{
		        		verifySMS(edt_sms_verify.getText().toString(),edtPhone.getText().toString());
		        	}
		        }
			}
		});
		
		btnRequestAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Repeats the same check as the register button and sends a fresh registration
				// with the current name and phone.
				boolean isValid = validate();
		        if(isValid){
		        	registerWithSMSVerify(edtUName.getText().toString(),edtPhone.getText().toString());
		        }
			}
		});
		
		
		btn_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isValid = validate();
		        if(isValid){
		        	registerWithSMSVerify(edtUName.getText().toString(),edtPhone.getText().toString());
		        }
				
			}
		});
		
		
		// Builds the company name, the app version in parentheses after a "v", and the powered-by
		// line on a second line.
		String versionInfoString = getResources().getString(R.string.company_name);
		versionInfoString += " (v" + versionName + ")";
		versionInfoString += "\n" + getResources().getString(R.string.powered_by_DDS);
		txtVersion.setText(versionInfoString);
		// Kept so afterTextChanged can look up the fields inside this view.
		fragmentView = v;
		
		SharedPreferences sharedPref =  this.getActivity().getSharedPreferences("mobile_booker",Context.MODE_PRIVATE);
    	// REGISTER_DONE is checked first, so it wins when both flags are set; with neither set,
    	// the register layout shows.
    	boolean alreadyVerify = sharedPref.getBoolean("REGISTER_DONE", false);
    	boolean waitingVerify = sharedPref.getBoolean("REGISTER_WAITING", false);
    	if(alreadyVerify){
    		Log.e(TAG, "setUpAlreadyVerifyUI");
    		setUpAlreadyVerifyUI();
    	}else if(waitingVerify){
    		Log.e(TAG, "setUpWaitingUI");
    		setUpWaitingUI();
    	}else{
    		Log.e(TAG, "setUpRegisterUI");
    		setUpRegisterUI();
    	}
		return(v);
	}
	
	/**
	 * When online, starts RegisterDeviceTask with the name and phone and passes the GCM
	 * registration id held by MainActivity; offline it only shows a toast. The hosting activity
	 * must be a MainActivity for the cast to succeed.
	 */
	public void registerWithSMSVerify( String name, String phone){
    	if(!MobileBookerApp.isInternetConnected()){
    		Toast.makeText(this.getActivity(), this.getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
    	}else{
    		MainActivity act = ((MainActivity)this.getActivity());
    		RegisterDeviceTask task = new RegisterDeviceTask(this.getActivity(),act.GCMRegisterID,true);
    		String[] params = { name, phone};
    		task.execute(params);
    	}
    }
	/**
	 * When online, starts VerifyDeviceTask; the code and phone go to its constructor, so it runs
	 * with an empty parameter array. Offline it only shows a toast.
	 */
	public void verifySMS(String code, String phone){
    	if(!MobileBookerApp.isInternetConnected()){
    		Toast.makeText(this.getActivity(), this.getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
    	}else{
    		VerifyDeviceTask task = new VerifyDeviceTask(this.getActivity(),code,phone);
    		String[] params = {};
    		task.execute(params);
    	}
    }
	
	/**
	 * Layout for a device not yet registered: among these controls only the register button is
	 * visible.
	 */
	public void setUpRegisterUI()
	{
		btn_register.setVisibility(View.VISIBLE);
		ll_verify.setVisibility(View.GONE);
		btnVerify.setVisibility(View.GONE);
		btnRequestAgain.setVisibility(View.GONE);
		btnSave.setVisibility(View.GONE);
	}
	/**
	 * Layout while waiting for the SMS code: the code row with its verify and request-again
	 * buttons, and no save or register button.
	 */
	public void setUpWaitingUI()
	{
		btn_register.setVisibility(View.GONE);
		ll_verify.setVisibility(View.VISIBLE);
		btnVerify.setVisibility(View.VISIBLE);
		btnRequestAgain.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.GONE);
	}
	/**
	 * Layout for a registered device: only the save button remains among these controls.
	 */
	public void setUpAlreadyVerifyUI()
	{
		btn_register.setVisibility(View.GONE);
		ll_verify.setVisibility(View.GONE);
		btnVerify.setVisibility(View.GONE);
		btnRequestAgain.setVisibility(View.GONE);
		btnSave.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() 
	{
		// The listeners of an earlier resume are taken off first, so they are not added twice.
		edtUName.removeTextChangedListener(this);
		edtPhone.removeTextChangedListener(this);
		// When no phone is stored, the field is prefilled with the device line number, or with an
		// empty string if the device gives none.
		if(UserAccount.phoneNum(Setting.this.getActivity()).equalsIgnoreCase("")) {
			edtPhone.setText(getMy10DigitPhoneNumber());
		} else {
			edtPhone.setText(UserAccount.phoneNum(Setting.this.getActivity()));
		}
		edtUName.setText(UserAccount.userName(Setting.this.getActivity()));
		// Listeners are attached only after both fields are filled, so setting the text above does
		// not trigger afterTextChanged.
		edtUName.addTextChangedListener(this);
		edtPhone.addTextChangedListener(this);
		super.onResume();
	}
	
	@Override
	public void afterTextChanged(Editable arg0) 
	{
		String editUsrName = edtUName.getText().toString();
		String editPhNum = edtPhone.getText().toString();
		int usrNameLen = editUsrName.length();
		int phNumLen = editPhNum.length();
		
		((EditText)fragmentView.findViewById(R.id.edt_userName)).setError(null);
		
		if((!mUserName.equals(editUsrName)) || (!mPhNum.equals(editPhNum)))
		{
			Button btnSave = (Button)fragmentView.findViewById(R.id.btn_save_setting);
			btnSave.setBackgroundResource(R.layout.selector_valid_btn_bg_long);
			isGreen = true;
			
			// Length is counted in characters, not digits. Example with limits 10 to 12: 9
			// characters gives the too-short error, 13 gives the too-long text followed by 12 and
			// the digits word, and 10 to 12 clears the error.
			if(phNumLen < mMinPhNumLen)
			{
				((EditText)fragmentView.findViewById(R.id.edt_phoneNum)).setError(this.getActivity().getResources().getString(R.string.setting_phone_too_short));
			}
			else if(phNumLen > mMaxPhNumLen)
			{
				String errorStr = this.getActivity().getResources().getString(R.string.setting_phone_too_long) + " " + mMaxPhNumLen + 
									" " + this.getActivity().getResources().getString(R.string.setting_phone_digits);
				((EditText)fragmentView.findViewById(R.id.edt_phoneNum)).setError(errorStr);
			}
			else
			{
				((EditText)fragmentView.findViewById(R.id.edt_phoneNum)).setError(null); 
			}
			
			// Name checks run in order: too long, then empty, then any character other than
			// letters, digits, underscore, space or hyphen.
			if(usrNameLen > mMaxUserNameLen)
			{
				String errorStr = this.getActivity().getResources().getString(R.string.setting_usr_name_too_long) + " " + mMaxUserNameLen + 
									" " + this.getActivity().getResources().getString(R.string.setting_usr_name_characters);
				((EditText)fragmentView.findViewById(R.id.edt_userName)).setError(errorStr);
			}
			else if (usrNameLen == 0)
			{
				((EditText)fragmentView.findViewById(R.id.edt_userName)).setError(this.getActivity().getResources().getString(R.string.setting_usr_name_empty));
			}
			else if(verifyUserName(editUsrName) == false)
			{
				((EditText)fragmentView.findViewById(R.id.edt_userName)).setError(this.getActivity().getResources().getString(R.string.setting_usr_name_invalid_chracter));
			}
			else
			{
				((EditText)fragmentView.findViewById(R.id.edt_userName)).setError(null);
			}
		}
		
		super.onResume();
	}
	
	/**
	 * The other two TextWatcher callbacks are left empty; all checks run in afterTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
	{
	}
	
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
	{
	}
	
	/**
	 * The info action shows the company name, info phone and website in a dialog whose second
	 * button calls the info phone.
	 */
	private View.OnClickListener onActionBarInfoClickListerner() 
    {
        return new View.OnClickListener() 
        {
        	@Override
            public void onClick(View arg0) 
            {
        		String tmpStr = Setting.this.getResources().getString(R.string.company_name);
            	tmpStr += "\n\n" + Setting.this.getResources().getString(R.string.info_phone);
            	tmpStr += "\n\n" + Setting.this.getResources().getString(R.string.website);
            	Setting.this.onInfo(R.string.information, tmpStr);	
		    }
        };
	}
	
	/**
	 * Hides the account button when MBConfig reports the no-account mode or -1, and the credit
	 * card button when card payment is off. With neither available, the payment header is hidden
	 * too. It only ever hides views, and it binds a listener to each button it keeps.
	 */
	public void checkPaymentMethod()
	{
		boolean hasPaymentMethod = false;
		if(MBConfig.useAccountPassword(this.getActivity()) == MBDefinition.ACC_NO_ACCOUNT || MBConfig.useAccountPassword(this.getActivity()) == -1)
		{
			btnAccount.setVisibility(View.GONE);
		}
		else
		{
			hasPaymentMethod = true;
			btnAccount.setOnClickListener(mAccountButtonListener);
		}
		if(MBConfig.ccPayEnable(this.getActivity()) == false)
		{
			btnCreditCard.setVisibility(View.GONE);
		}
		else
		{
			hasPaymentMethod = true;
			btnCreditCard.setOnClickListener(mCCButtonListener);
		}
		
		if(!hasPaymentMethod)
		{
			txtPaymentMethodText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the keyboard, then saves only when an edit has turned the button green and validate
	 * passes. A changed phone number starts a new registration and clears REGISTER_DONE. An
	 * unchanged one shows a success dialog and makes the current values the new baseline. With no
	 * edits it reports that the data is already saved, if anything is stored.
	 */
	private void onSaveClick() 
    {
		Editable edtUserName = edtUName.getEditableText();
		Editable edtPhoneNum = edtPhone.getEditableText();

		InputMethodManager imm = (InputMethodManager)this.getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		if(this.getActivity().getCurrentFocus()!=null){
			imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), 0);
		}
		
		if(isGreen)
		{
			if(validate())
			{
				boolean phoneNumberChanged = false;
				// Compared before writing, because afterwards the stored number would already
				// equal the field.
				if(! edtPhone.getText().toString().trim().equalsIgnoreCase(UserAccount.phoneNum(this.getActivity()))){
					phoneNumberChanged = true;
				}
				// Both values are trimmed before storage, while validate checked the phone without
				// trimming.
				UserAccount.setPhoneNum(this.getActivity(), edtPhoneNum.toString().trim());
				UserAccount.setUserName(this.getActivity(), edtUserName.toString().trim());
				String phone = UserAccount.phoneNum(this.getActivity());
				String userName = UserAccount.userName(this.getActivity());
				// Read back from UserAccount so this check and the dialogs use the values actually
				// stored.
				if ((phone.equalsIgnoreCase("") || userName.equalsIgnoreCase("")))
				{
					new AlertDialog.Builder(this.getActivity())
										.setTitle(R.string.save_unsuccess)
										.setMessage(R.string.setting_not_save)
										.setCancelable(false)
										.setPositiveButton(R.string.positive_button,null)
										.show();
				}
				else
				{
					// On this path isGreen, the button background and the baseline stay as they
					// were, so the button remains green until a later save.
					if(phoneNumberChanged){
						registerWithSMSVerify( userName, phone);
				    	SharedPreferences sharedPref = this.getActivity().getSharedPreferences("mobile_booker",Context.MODE_PRIVATE);
				        SharedPreferences.Editor prefEditor = sharedPref.edit();
				        // Only REGISTER_DONE is cleared here; REGISTER_WAITING is not written by
				        // this fragment.
				        prefEditor.putBoolean("REGISTER_DONE", false);
				        prefEditor.commit();
					}else{
						// The success message lists the saved name and phone on two lines, each
						// after its label.
						String tmpStr = this.getActivity().getResources().getString(R.string.name) + " " + userName;
						tmpStr += "\n" + this.getActivity().getResources().getString(R.string.phone) + " " + phone;
						new AlertDialog.Builder(this.getActivity())
								.setTitle(R.string.save_success)
								.setMessage(tmpStr)
								.setCancelable(false)
								.setPositiveButton(R.string.positive_button, mSettingOKListener)
								.show();
						
						// Resetting the background and baseline means later edits are compared
						// with these saved values.
						btnSave.setBackgroundResource(R.drawable.save_book_btn_invalid_long);
						isGreen = false;
						mUserName = userName;
						mPhNum = phone;
					}
				}
			}
		}
		else
		{
			// Shown when either value is stored; with both empty, the click does nothing.
			if(!UserAccount.phoneNum(this.getActivity()).equalsIgnoreCase("") || !UserAccount.userName(this.getActivity()).equalsIgnoreCase(""))
			{
				new AlertDialog.Builder(this.getActivity())
				   						.setTitle(R.string.already_saved)
				   						.setMessage(R.string.setting_already_saved)
				   						.setCancelable(false)
				   						.setPositiveButton(R.string.positive_button,null)
				   						.show();
			}
		}
		
		// Runs again after every save attempt, which rebinds the payment buttons that stay
		// visible.
		checkPaymentMethod();
    }
	
	/**
	 * Checks the trimmed name, then the untrimmed phone, and shows one dialog for the first
	 * problem found. It returns true only when the name passes and the phone has an allowed length
	 * and passes BookingMapActivity.isNumeric.
	 */
	private boolean validate() 
	{
		boolean valid = false;
		String userName = edtUName.getEditableText().toString().trim();
		// The phone is not trimmed, so surrounding spaces count toward its length and reach the
		// numeric check.
		String phoneNum = edtPhone.getEditableText().toString();
		
		if ((userName.equalsIgnoreCase(""))
				|| (userName.length() > this.mMaxUserNameLen)
				|| (userName.length() == 0)
				|| (!verifyUserName(userName)))
		{
			new AlertDialog.Builder(this.getActivity())
				   .setTitle(R.string.invalid_input)
				   .setMessage(R.string.setting_invalid_name)
				   .setCancelable(false)
				   .setPositiveButton(R.string.positive_button,null)
				   .show();
		}
		else if ((phoneNum.equalsIgnoreCase(""))
				|| (phoneNum.length() < this.mMinPhNumLen)
				|| (phoneNum.length() > this.mMaxPhNumLen))
		{
			new AlertDialog.Builder(this.getActivity())
					.setTitle(R.string.invalid_input)
					.setMessage(R.string.setting_invalid_phone)
					.setCancelable(false)
					.setPositiveButton(R.string.positive_button,null)
					.show();
		}
		else if (BookingMapActivity.isNumeric(phoneNum))
		{
			valid = true;
		}
		else
		{
			new AlertDialog.Builder(this.getActivity())
									.setTitle(R.string.invalid_input)
									.setMessage(R.string.setting_numeric_only_phone)
									.setCancelable(false)
									.setPositiveButton(R.string.positive_button,null)
									.show();
		}

		return valid;
	}
	
	/**
	 * Returns the line number from TelephonyManager, which may be null or empty when the device
	 * does not provide it.
	 */
	private String getMyPhoneNumber(){
	    TelephonyManager mTelephonyMgr;
	    mTelephonyMgr = (TelephonyManager)this.getActivity().getSystemService(Context.TELEPHONY_SERVICE); 
	    return mTelephonyMgr.getLine1Number();
	}
	
	// Last ten digits of the device's line number, or the whole number if it is shorter
	private String getMy10DigitPhoneNumber(){
	    // Example: "+16045551234" has 12 characters, so the substring from index 2 gives
	    // "6045551234"; a null or empty number gives an empty string.
	    return (getMyPhoneNumber()!= null && !getMyPhoneNumber().equalsIgnoreCase("")? 
	    		getMyPhoneNumber().substring(Math.max(0, getMyPhoneNumber().length()-10),getMyPhoneNumber().length()):"");
	}
	
	/**
	 * Opens a chooser for a send intent addressed to the configured email; if no app can handle
	 * it, a short toast is shown instead.
	 */
	private void onEmailClick()
	{
		Intent i = new Intent(Intent.ACTION_SEND); 
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		i.setType("message/rfc822"); 
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)}); 
		try{ 
			startActivity(Intent.createChooser(i, "Send mail...")); 
		}
		catch (ActivityNotFoundException ex) 
		{ 
			Toast.makeText(this.getActivity(), R.string.setting_no_email_client, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void onURLClick(String url)
	{
		// The URL string comes from a URLListener built in onCreate.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
		startActivity(browserIntent); 
	}
	
	/**
	 * Opened only after AccountBtnListener has confirmed that a user account is set.
	 */
	private void onAccountClick()
	{
		Intent accountInfoIntent = new Intent(this.getActivity(), AccountInfoActivity.class);
		startActivity(accountInfoIntent);
	}
	
	private void onCreditCardClick()
	{
		Intent creditCardListIntent = new Intent(this.getActivity(), CreditCardListActivity.class);
		startActivity(creditCardListIntent);
	}
	
	/**
	 * Reached from the OK button of the save success dialog; the button index is only logged
	 * before MainActivity.registerDevice runs.
	 */
	private void onConfirmDialogOK(int which)
	{
		if(Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "**onConfirmDialogOK " + which);
		
		   MainActivity act = (MainActivity)this.getActivity();
		   act.registerDevice();		
	}
	
	/**
	 * Builds a cancelable dialog with an OK button and a call button that dials the info phone
	 * with ACTION_CALL.
	 */
	private void onInfo(int titleId, String msg) 
    {
		new AlertDialog.Builder(this.getActivity())
							.setTitle(titleId)
							.setMessage(msg)
							.setCancelable(true)
							.setPositiveButton(R.string.positive_button,null)
							.setNegativeButton(R.string.call,
												new DialogInterface.OnClickListener()
											  	{
													@Override
													public void onClick(DialogInterface dialog, int id)
													{
														Uri uri = Uri.fromParts("tel", Setting.this.getResources().getString(R.string.info_phone), null);
														Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
														callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														Setting.this.startActivity(callIntent);
													}
												})
							.create()
							.show();
    }
	
	/**
	 * Returns false only when the pattern finds a disallowed character; null or empty names count
	 * as valid, so each caller checks emptiness itself. Example: "Ann-Marie Lee" passes, "Ann.Lee"
	 * fails on the dot.
	 */
	private boolean verifyUserName(String usrName)
	{
		boolean validUsrName = true;
		
		if(usrName != null && usrName.length() != 0)
		{			
			Matcher matcher = this.usrNamePattern.matcher(usrName);
			if (!matcher.find())
			{
				validUsrName = true;
			}
			else
			{
				validUsrName = false;
			}
		}
		
		return validUsrName;
	}
	
	/**
	 * Routes the save button click to onSaveClick.
	 */
	private class SaveBtnListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			Setting.this.onSaveClick();			
		}
	}
	
	/**
	 * Opens the card list only when MainActivity reports a user account; otherwise an error dialog
	 * asks the user to set up the account first.
	 */
	private class CreditCardBtnListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			MainActivity act = (MainActivity)Setting.this.getActivity();
			
			if(act.isUserAccountSet() == true)
				Setting.this.onCreditCardClick();
			else{
				new AlertDialog.Builder(Setting.this.getActivity())
									.setTitle(R.string.err)
									.setMessage(R.string.setting_inst_not_setup_cc)
									.setCancelable(false)
									.setPositiveButton(R.string.positive_button,null)
									.show();
			}
		}
		
	}
	
	/**
	 * Same gate as the credit card button, but it opens the account info screen.
	 */
	private class AccountBtnListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{		
			MainActivity act = (MainActivity)Setting.this.getActivity();
			
			if(act.isUserAccountSet() == true)
				Setting.this.onAccountClick();
			else{
				new AlertDialog.Builder(Setting.this.getActivity())
										.setTitle(R.string.err)
										.setMessage(R.string.setting_inst_not_setup_acc)
										.setCancelable(false)
										.setPositiveButton(R.string.positive_button,null)
										.show();
			}
		}
		
	}
	
	private class emailListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			Setting.this.onEmailClick();			
		}
	}
	
	/**
	 * Holds one URL fixed at construction and opens it on each click.
	 */
	private class URLListener implements View.OnClickListener
	{
		private String URL;
		
		public URLListener(String url)
		{
			URL = url;			
		}
		
		@Override
		public void onClick(View v) 
		{
			Setting.this.onURLClick(URL);			
		}
	}
	
	/**
	 * Its only caller is the positive button of the save success dialog in onSaveClick.
	 */
	private class SettingOKListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Setting.this.onConfirmDialogOK(which);
		}
	}
}
