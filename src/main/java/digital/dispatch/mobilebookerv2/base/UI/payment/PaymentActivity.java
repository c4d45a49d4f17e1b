/*
 * Runs the screen where a rider pays for one trip, either against a stored account number or with
 * a stored credit card token. The fare and tip fields are reformatted as cents-style input by text
 * watchers. Every change flows into setTotalAmount, which writes the shown total and the tip
 * string that the payment requests later read. Pressing pay asks for confirmation, and for the
 * card PIN through CheckPINTask when one is stored, then runs GetVersionTask; only its successful
 * response starts PayByAccountTask or PayByCreditCardTask. On approval the booking is marked paid,
 * the tip percentage is saved as the next default spinner position, and the screen closes, while
 * notInScreen stops late callbacks from opening dialogs after onDestroy.
 */
package digital.dispatch.mobilebookerv2.base.UI.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solletor.dispatch.Soapv2.requests.GetVersionRequest;
import com.solletor.dispatch.Soapv2.requests.PayByAccountRequest;
import com.solletor.dispatch.Soapv2.requests.PayByTokenRequest;
import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.responses.GetVersionResponse;
import com.solletor.dispatch.Soapv2.responses.PayByAccountResponse;
import com.solletor.dispatch.Soapv2.responses.PayByTokenResponse;
import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBBooking;
import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCard;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;
import com.markupartist.android.widget.ActionBar;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;
import digital.dispatch.mobilebookerv2.base.Installation;
import digital.dispatch.mobilebookerv2.base.MBConfig;
import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.PIN;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.UI.map.BookingMapActivity;
import digital.dispatch.mobilebookerv2.base.UserAccount;
import digital.dispatch.mobilebookerv2.base.UserConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the spinner's OnItemSelectedListener, so each tip percentage selection
 * lands in onItemSelected and updates tipPercentage before the total is recomputed.
 */
public class PaymentActivity extends Activity implements OnItemSelectedListener {
	private static String TAG = "PAYMENT Activity";
	/**
	 * Shown when neither field holds a number; OnPaymentButtonClick compares the total text with
	 * this exact string to refuse a zero payment.
	 */
	private static String DEFAULT_TOTAL = "0.00";

	private boolean logEnabled;
    /**
     * Cleared on every resume and set in onDestroy; every network callback checks it before
     * building a dialog, because a response can arrive after the activity is gone.
     */
    private boolean notInScreen;

	/**
	 * Taken from the "trID" intent extra in onCreate and later parsed with Integer.parseInt to
	 * look up the booking, so it must hold a plain integer.
	 */
	private String taxiRideID;

	private EditText fareAmount;
	private EditText tipAmount;

	private RadioButton rbPercentageTip;
	private RadioButton rbAmountTip;

	private Button btnAccountNum;
	private LinearLayout llCCList;
	private TextView txtCCName;
	private TextView txtTotalAmount;
	private Spinner spTipPercentage;

	/**
	 * Labels for the stored cards, built in onResume only when at least one card exists, otherwise
	 * null. It is filled in the same order as ccList, so one index (cardID) addresses both.
	 */
	private ArrayList<String> creditCardList;

	private DatabaseHandler mDb;
	private Context context;
    private BroadcastReceiver bcReceiver;
	private MBCreditCardDBHandling mCCDb;
	private MBBookingJobDBHandling mBkDb;
	private List<MBCreditCard> ccList;

	private ccNameListener creditCardNameListener;
	private payListener payBtnListener;
	private TextWatcher fareWatcher;
	private TextWatcher tipWatcher;

	/**
	 * Holds the resource string type_account or type_credit_card, compared case-insensitively; it
	 * stays null until a payment radio button fires its listener.
	 */
	private String paymentType;
	/**
	 * Tip sent with the payment, written by setTotalAmount; an empty string means the request
	 * carries no tip.
	 */
	private String finalTipAmount;
	/**
	 * Fraction of the fare from the selected spinner entry, e.g. 0.15; it is also what gets saved
	 * as the next default tip after a successful payment.
	 */
	private BigDecimal tipPercentage;
	
	/**
	 * Position of the chosen card in creditCardList and ccList, or -1 for none; the card path of
	 * OnPaymentButtonClick refuses to pay while it is negative.
	 */
	private int cardID = -1;
	/**
	 * Position in creditCardList of the card whose id matches UserConfig.lastCreditCard, found in
	 * onResume; -1 when no stored card matches.
	 */
	private int lastUsedCardID = -1;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.page_payment);

        context = this;

		// The enable_log resource must hold an integer string, or parseInt throws here before
		// anything else is set up.
		if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
			logEnabled = true;
		} else {
			logEnabled = false;
		}

		mDb = ((MobileBookerApp) getApplication()).getDatabase();

		// Everything below needs the database; without it the activity cannot work, so the else
		// branch throws instead of showing a half-built screen.
		if (mDb != null) {
			mCCDb = new MBCreditCardDBHandling(mDb);
			mBkDb = new MBBookingJobDBHandling(mDb);

			ActionBar actionBar = (ActionBar) findViewById(R.id.payment_actionbar);
			actionBar.setTitle(R.string.payment);
			
			// get the trip id
			taxiRideID = getIntent().getExtras().get("trID").toString();

			// account and credit card
			btnAccountNum = (Button) findViewById(R.id.btn_payment_account_num);
			
			txtCCName = (TextView) findViewById(R.id.btn_payment_credit_card);
			llCCList = (LinearLayout) findViewById(R.id.ll_payment_credit_card_list);
			creditCardNameListener = new ccNameListener();
			// The listener is on the whole card row layout, so tapping anywhere in it opens the
			// card chooser.
			llCCList.setOnClickListener(creditCardNameListener);

            //ok and cancel button
            Button btnPay = (Button) findViewById(R.id.btn_pay);
            Button btnCancel = (Button) findViewById(R.id.btn_cancel);
			payBtnListener = new payListener();
			btnPay.setOnClickListener(payBtnListener);
            // Cancel closes the screen without touching the booking or any saved settings.
            btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
            	
            });
            
            // tips and fare amount
            fareAmount = (EditText) findViewById(R.id.edt_fare_amount);
            tipAmount = (EditText) findViewById(R.id.edt_tip_amount);
            txtTotalAmount = (TextView) findViewById(R.id.txt_total_amount);
            spTipPercentage = (Spinner) findViewById(R.id.sp_tip_percentage);
            rbPercentageTip = (RadioButton) findViewById(R.id.rdb_tip_percentage);
            rbAmountTip = (RadioButton) findViewById(R.id.rdb_tip_amount);
            
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rdg_tip_type);
            // Switching tip mode enables one tip input and disables the other, then recomputes the
            // total because the tip now comes from a different source.
            radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.rdb_tip_amount) {
						tipAmount.setEnabled(true);
						tipAmount.clearFocus();
						// Focus is taken before showSoftInput because the input method only opens
						// for the view that has focus.
						tipAmount.requestFocus();
						
						spTipPercentage.setEnabled(false);
						
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(tipAmount, 0);

					} else if (checkedId == R.id.rdb_tip_percentage) {
						spTipPercentage.setEnabled(true);
						
						tipAmount.setEnabled(false);
						tipAmount.clearFocus();
					} 
					
					setTotalAmount();
				}
            	
            });

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    this, R.array.tip_percentage_list, R.layout.selector_spinner_item);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            spTipPercentage.setAdapter(adapter);
            // The spinner reports to onItemSelected, which is the only place tipPercentage is set.
            spTipPercentage.setOnItemSelectedListener(this);
            
            int selection;
            // A saved default between 0 and 10 is used directly as the spinner position. Otherwise
            // tip1Btn is turned into a position by dividing by 5: tip1Btn 12 gives 12 / 5 = 2 for
            // the range check and Math.round(2.4) = 2 as the position. If the integer quotient is
            // past the last position, position 3 is used.
            if (MBConfig.tipDefault(this) <= 10 &&
            		MBConfig.tipDefault(this) >= 0) {
            	selection = MBConfig.tipDefault(this);
            } else {
            	if (MBConfig.tip1Btn(this) / 5 > getResources().getStringArray(R.array.tip_percentage_list).length - 1) {
            		selection = 3;
            	} else {
            		// assign percentage item
            		selection = Math.round(MBConfig.tip1Btn(this) / 5.0f);
            	}
            }
            
            // Selecting the position makes the spinner call onItemSelected, which sets
            // tipPercentage and recomputes the total.
            spTipPercentage.setSelection(selection);
            setTotalAmount();
            
            // Checking this button fires the tip-type listener, which enables the spinner,
            // disables the amount field and recomputes the total.
            rbPercentageTip.setChecked(true);
            
            final RadioButton rbCreditCard = (RadioButton) findViewById(R.id.rdb_credit_card);
            final RadioGroup paymentRGroup = (RadioGroup) findViewById(R.id.rdg_payment_method);
            paymentRGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            	
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					
					// Choosing account with no account number stored shows an error and falls back
					// to the credit card option.
					if (checkedId == R.id.rdb_account) {
						paymentType = getResources().getString(R.string.type_account);
						String accNum = UserAccount.accountNum(PaymentActivity.this);
						if (accNum.equalsIgnoreCase("")) {
                            new AlertDialog.Builder(PaymentActivity.this)
							.setTitle(R.string.err).setMessage(R.string.account_not_yet_register)
							.setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
							
							btnAccountNum.setVisibility(View.GONE);
							llCCList.setVisibility(View.VISIBLE);
							
							paymentType = getResources().getString(R.string.type_credit_card);
							// Checking the card button re-enters this listener with
							// rdb_credit_card, which then runs the card branch below, including
							// the card preselection.
							rbCreditCard.setChecked(true);
						} else {
							btnAccountNum.setText(getResources().getString(R.string.account_number) + " " + accNum);
							btnAccountNum.setVisibility(View.VISIBLE);
							llCCList.setVisibility(View.GONE);
						}
					} else if (checkedId == R.id.rdb_credit_card) {
						btnAccountNum.setVisibility(View.GONE);
						llCCList.setVisibility(View.VISIBLE);
						paymentType = getResources().getString(R.string.type_credit_card);
						
						// No stored card means creditCardList is still null, so the user is only
						// told to register one and cardID stays -1.
						if (creditCardList == null) {
                            new AlertDialog.Builder(PaymentActivity.this)
							.setTitle(R.string.err).setMessage(R.string.credit_card_not_yet_register)
							.setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
						} else if (cardID == -1) {

                            // A card is preselected only while none is chosen; an earlier choice,
                            // including one made in the chooser dialog, is kept when the option is
                            // selected again.
                            if (lastUsedCardID != -1) {
                                txtCCName.setText(creditCardList.get(lastUsedCardID));
                                cardID = lastUsedCardID;
                            } else {
                                // choose first card number
                                txtCCName.setText(creditCardList.get(0));
                                cardID = 0;
                            }

						}
					}
				}
            	
            });

			// listen for GCM message broadcasts
			IntentFilter filter = new IntentFilter(CommonUtilities.gcmType.message.toString());
			// The GCM message receiver is registered with the local broadcast manager here and
			// unregistered in onDestroy, so the two must stay paired.
			bcReceiver = CommonUtilities.getGenericReceiver(this, mDb);
			LocalBroadcastManager.getInstance(this).registerReceiver(bcReceiver, filter);

		} else {
			if (logEnabled) {
				Log.e(TAG, "mDb = null ???");
			}
			throw new RuntimeException();
		}
	}

    @Override
    protected void onResume() {
        int currTRID = -1;
        // The trip id passed to checkLateTrip is always -1 here.
        CommonUtilities.checkLateTrip(this, mDb, currTRID);

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(ns);
        // Removes the app's notification with id 1 each time the screen comes to the front.
        nMgr.cancel(1);

        // The card list is rebuilt on every resume, so cards added elsewhere appear when the user
        // comes back.
        if (mCCDb.getCreditCardCount() > 0) {
            ccList = mCCDb.getAllCreditCards();
            creditCardList = new ArrayList<String>();

            mCCDb.printAllCreditCards();
            for (MBCreditCard card : ccList) {

                // get last used payment card position
                if (card.getId() == UserConfig.lastCreditCard(this)) {
                    // The list size before this card's label is added equals the card's future
                    // index; for example, if the third card matches, size is 2 and lastUsedCardID
                    // becomes 2.
                    lastUsedCardID = creditCardList.size();
                }

                // A card without a nickname shows as "..." followed by its stored number; with a
                // nickname "Work", the label is "Work - ..." plus the number.
                if (card.getNickname().equalsIgnoreCase("")) {
                    creditCardList.add("..." + card.getCardNumber());
                } else {
                    creditCardList.add(card.getNickname() + " - ..." + card.getCardNumber());
                }
            }

        }

        RadioButton rbAccount = (RadioButton) findViewById(R.id.rdb_account);
        RadioButton rbCreditCard = (RadioButton) findViewById(R.id.rdb_credit_card);

        // The card option is hidden when card payment is disabled in config; otherwise it is
        // checked when cards exist, which fires the payment listener and preselects a card.
        if (!MBConfig.ccPayEnable(this)) {
            rbCreditCard.setVisibility(View.GONE);
        } else {
            // With cards on file, credit card is preselected. Account is then checked only
            // if no payment type has been set yet, so credit card wins when both are available.
            if (mCCDb.getCreditCardCount() > 0) {
                // if there were credit card
                rbCreditCard.setChecked(true);
            }
        }

        // The account option is hidden when account payment is not configured.
        if (MBConfig.useAccountPassword(this) == MBDefinition.ACC_NO_ACCOUNT) {
            rbAccount.setVisibility(View.GONE);
        } else {
            if (paymentType == null) {
                rbAccount.setChecked(true);
            }
        }
        
        // The watchers of the last resume are taken off first, so only one of each listens.
        fareAmount.removeTextChangedListener(fareWatcher);
        // Treats every keystroke as cents: all non-digits are stripped, the digits are read as a
        // number and divided by 100. Typing 1, 2, 5 gives "125", shown as 1.25. DecimalFormat
        // follows the default locale, so the separator may be a comma, which setTotalAmount and
        // the tasks replace with a dot.
        fareWatcher = new TextWatcher() {
            private String current = "";
            DecimalFormat dec = new DecimalFormat("0.00");
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text this watcher itself wrote equals current, so it is not reformatted
                // again.
                if (!s.toString().equals(current)) {
                    String cleanString = s.toString().replaceAll("[^\\d]", "");

                    double price = 0d;
                    try {
                        // An empty string after stripping fails to parse and leaves price at 0, so
                        // clearing the field shows 0.00.
                        price = Double.parseDouble(cleanString);
                    } catch (NumberFormatException e) {
                    }
                    int shrink = 100;
                    String formated = dec.format(price/shrink);

                    current = formated;
                    // The watcher detaches itself while writing, otherwise setText would call it
                    // again inside its own callback.
                    fareAmount.removeTextChangedListener(this);
                    // Eight characters allow up to 99999.99; the next digit gives 100000.00, nine
                    // characters, and the field resets to 0.00 with the cursor after its four
                    // characters.
                    if (formated.length() <= 8) {
                        fareAmount.setText(formated);
                        fareAmount.setSelection(formated.length());
                    } else {
                        fareAmount.setText("0.00");
                        fareAmount.setSelection(4);
                    }

                    fareAmount.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every fare edit recomputes the total and the tip.
                setTotalAmount();
            }
        };
        fareAmount.addTextChangedListener(fareWatcher);

        /** Tip **/
        tipAmount.removeTextChangedListener(tipWatcher);
        // Applies the same cents-style formatting and eight-character limit as the fare watcher,
        // to the tip amount field.
        tipWatcher = new TextWatcher() {
            private String current = "";
            DecimalFormat dec = new DecimalFormat("0.00");

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                if(!s.toString().equals(current)){
                    String cleanString = s.toString().replaceAll("[^\\d]", "");

                    double price = 0d;
                    try {
                        price = Double.parseDouble(cleanString);
                    } catch (NumberFormatException e) {
                    }
                    int shrink = 100;
                    String formated = dec.format(price/shrink);

                    current = formated;
                    tipAmount.removeTextChangedListener(this);
                    if (formated.length() <= 8) {
                        tipAmount.setText(formated);
                        tipAmount.setSelection(formated.length());
                    } else {
                        tipAmount.setText("0.00");
                        tipAmount.setSelection(4);
                    }

                    tipAmount.addTextChangedListener(this);
                }
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void afterTextChanged(Editable s) {
                // Every tip edit recomputes the total and the tip.
                setTotalAmount();
            }
        };
        tipAmount.addTextChangedListener(tipWatcher);

        // The screen counts as shown again, so network callbacks may open dialogs.
        notInScreen = false;

        // If this trip already has a paid amount stored, the fare field shows it and cannot take
        // focus. The watcher is detached during setText so the stored text is shown as is rather
        // than read again as cents.
        MBBooking paidBooking = mBkDb.getBookingJobByTripID(Integer.parseInt(taxiRideID));
        if(paidBooking != null) {
            if (!TextUtils.isEmpty(paidBooking.getPaidAmount())) {
                fareAmount.removeTextChangedListener(fareWatcher);
                fareAmount.setText(paidBooking.getPaidAmount());
                fareAmount.setFocusable(false);
                fareAmount.addTextChangedListener(fareWatcher);
            }
        }

        super.onResume();
    }

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bcReceiver);
		// Any network callback arriving after this point skips its dialogs.
		notInScreen = true;
		super.onDestroy();
	}

	/**
	 * Click handler for the card row; it forwards to OnCCNameClick.
	 */
	private class ccNameListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			OnCCNameClick(v);
		}
		
	}
	
	/**
	 * Click handler for the pay button; it forwards to OnPaymentButtonClick.
	 */
	private class payListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			OnPaymentButtonClick(v);
		}
		
	}
	
	/**
	 * Opens a chooser over the card labels, only while the card option is the selected payment
	 * type.
	 */
	private void OnCCNameClick(View v) {
		if (paymentType.equalsIgnoreCase(getResources().getString(R.string.type_credit_card))) {
			// credit card section
			if (creditCardList == null) {
				new AlertDialog.Builder(this)
							.setTitle(R.string.err).setMessage(R.string.credit_card_not_yet_register)
							.setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
			} else {
				// The array snapshot keeps the dialog's labels in the same order as ccList, so the
				// picked index can be used against either list.
				final String[] ccNameList = creditCardList.toArray(new String[creditCardList.size()]);
				new AlertDialog.Builder(this).setTitle(R.string.credit_card_list)
				.setItems(ccNameList, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        // The 'which' argument contains the index position
				        // of the selected item
				    	txtCCName.setText(ccNameList[which]);
				    	// The chosen index becomes cardID, which PayByCreditCardTask later uses to
				    	// read the token, number and brand from ccList.
				    	cardID = which;
				    }
				}).create().show();
			}
		}
	}
	
	/**
	 * Validates the choice, asks for confirmation and starts GetVersionTask with the payment type,
	 * which in turn starts the actual payment.
	 */
	private void OnPaymentButtonClick(View v) {
		// The total is compared as text, so only the exact string 0.00 counts as zero.
		if (!(txtTotalAmount.getText().toString()).equalsIgnoreCase(DEFAULT_TOTAL)) {
			// With no method chosen yet (account hidden, no card stored) the card path asks for a card.
			if (paymentType == null || paymentType.equalsIgnoreCase(getResources().getString(R.string.type_credit_card))) {
				// checking credit card option
				if (cardID >= 0) {
					// make sure credit card is selected
					// check PIN
					if (!(UserAccount.ccPIN(this).equalsIgnoreCase(""))) {
						// A stored card PIN must be entered before paying; the message shows the
						// total first, then the PIN prompt.
						String msg = (getResources().getString(R.string.total_amount)) + txtTotalAmount.getText().toString() +
								"\n" + (getResources().getString(R.string.payment_cc_enter_pin));
						
						// neeed PIN
						LayoutInflater inflater = (LayoutInflater)getSystemService(
						      Context.LAYOUT_INFLATER_SERVICE);
						// The PIN field comes from its own layout and is used as the dialog's
						// content view.
						final EditText input = (EditText) inflater.inflate(R.layout.layout_pin_edittext, null);
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				        // The keyboard is forced open so the PIN can be typed right away.
				        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
						new AlertDialog.Builder(this)
						.setTitle(R.string.cc_pin).setMessage(msg).setView(input)
						.setNegativeButton(R.string.negative_button, null).setPositiveButton(R.string.pay_confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The PIN is checked in CheckPINTask, which starts the payment
								// only when the check passes.
								new CheckPINTask().execute(input.getText().toString());
							}
						}).show();
					} else {
						String msg = (getResources().getString(R.string.total_amount)) + txtTotalAmount.getText().toString() +
								"\n" + (getResources().getString(R.string.payment_confirm_pay));
						
						new AlertDialog.Builder(this)
						.setTitle(R.string.payment).setMessage(msg)
						.setNegativeButton(R.string.negative_button, null).setPositiveButton(R.string.pay_confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
                                // Without a connection nothing is sent and a toast explains why.
                                if (!MobileBookerApp.isInternetConnected()) {
                                    Toast.makeText(context, getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
                                } else {
                                    new GetVersionTask().execute(MBDefinition.PAYMENT_CREDIT_CARD);
                                }
							}
						}).show();
					}
				} else {
					// The card path with no card chosen, which includes having no cards stored at
					// all.
					new AlertDialog.Builder(this).setTitle(R.string.err).setMessage(R.string.credit_card_not_yet_chosen)
							.setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
				}
			} else if (paymentType.equalsIgnoreCase(getResources().getString(R.string.type_account))) {
				// account option
				
				String msg = (getResources().getString(R.string.total_amount)) + txtTotalAmount.getText().toString() +
						"\n" + (getResources().getString(R.string.payment_confirm_pay));
				
				// Account payment needs only a confirmation, then the same connectivity check
				// before GetVersionTask.
				new AlertDialog.Builder(this)
				.setTitle(R.string.payment).setMessage(msg)
				.setNegativeButton(R.string.negative_button, null).setPositiveButton(R.string.pay_confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!MobileBookerApp.isInternetConnected()) {
							Toast.makeText(context, getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
						} else {
							new GetVersionTask().execute(MBDefinition.PAYMENT_ACCOUNT);
						}
					}
				}).show();
	        }
		} else {
			// Reached whenever the total text equals DEFAULT_TOTAL.
			new AlertDialog.Builder(this)
				.setTitle(R.string.err).setMessage(R.string.payment_cannot_pay_zero)
				.setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
		}
		
	}
	
	/**
	 * Sends a pay-by-token request for the card at cardID; the request reports back through the
	 * listener methods below, and each of them dismisses the progress dialog.
	 */
	private class PayByCreditCardTask extends AsyncTask<Void, Integer, Void> implements
			PayByTokenRequest.IPayByTokenResponseListener, Request.IRequestTimerListener {

		Dialog progressDialog;
		PayByTokenRequest pbtReq;

		@Override
		protected void onPreExecute() {
			// A title-less dialog with a fully transparent background, so only the custom_dialog
			// layout is visible while waiting.
			progressDialog = new Dialog(PaymentActivity.this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ColorDrawable d = new ColorDrawable(0xFF000000);
			d.setAlpha(0);
			progressDialog.getWindow().setBackgroundDrawable(d);
			progressDialog.setContentView(R.layout.custom_dialog);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// A random sequence number from 0 to 255 is sent with each card request.
				Integer sequenceNum = (int) (Math.random() * 256);

				pbtReq = new PayByTokenRequest(this, this);
				pbtReq.setTaxiCompanyID(getResources().getString(R.string.taxi_company_id));
				pbtReq.setDeviceID(Installation.id(PaymentActivity.this));
				pbtReq.setSeqenceNum(String.valueOf(sequenceNum));
				pbtReq.setReqType("1");
				// cardID indexes ccList, which was built in the same order as creditCardList, the
				// list the user picked from.
				pbtReq.setToken(ccList.get(cardID).getToken());
				pbtReq.setAmount(txtTotalAmount.getText().toString());
				pbtReq.setJobID(taxiRideID);

				pbtReq.setCardNum(ccList.get(cardID).getCardNumber());
				pbtReq.setCardBrand(ccList.get(cardID).getCardBrand());
				// The tip goes out with a dot as decimal separator even when the locale formatted
				// it with a comma.
				if (!(finalTipAmount.equalsIgnoreCase(""))) {
					pbtReq.setTip(finalTipAmount.replace(",", "."));
				}

				// The result is not returned here; the request calls onResponseReady,
				// onErrorResponse or onError on this task.
				pbtReq.sendRequest(getResources().getString(R.string.name_space), getResources().getString(R.string.url));

			} catch (Exception e) {
				if (logEnabled) {
					Log.v(TAG, e.toString());
				}
				// A request that cannot be built or sent ends the wait as one with no response does.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onError();
					}
				});
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		public void onResponseReady(PayByTokenResponse response) {
			progressDialog.dismiss();
			if (logEnabled) {
				Log.v(TAG, "-------------------creadit card task respond ready--------------------");
				Log.v(TAG, response.toString());
			}

			// last used credit card
			UserConfig.setLastCreditCard(PaymentActivity.this, ccList.get(cardID).getId());

			// The card was already saved as the last used one above, before this check, so it is
			// preselected next time even if the screen is gone.
			if (!notInScreen) {
				String msg = ((getResources().getString(R.string.payment_approve_line_1_1)) + txtTotalAmount.getText().toString()
						+ " " + (getResources().getString(R.string.payment_approve_line_1_2))
						+ "\n" + (getResources().getString(R.string.payment_cc_approve_line_2_card_num)) + "\n" + creditCardList.get(cardID)
						+ "\n" + (getResources().getString(R.string.payment_cc_approve_line_3_auth_code)) + " " + response.GetAuthorizationCode());

				// The approval message gains the e-mail address only when the response says a
				// receipt was sent.
				if (response.GetEmailSent()) {
					msg = msg + "\n" + (getResources().getString(R.string.payment_cc_approve_email_sent)) + "\n"
							+ response.GetEmail();
				}
				new AlertDialog.Builder(PaymentActivity.this).setTitle(R.string.payment_approve).setMessage(msg)
						.setCancelable(false).setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The booking is marked paid only after the user dismisses the
								// approval dialog.
								MBBooking paidBooking = mBkDb.getBookingJobByTripID(Integer.parseInt(taxiRideID));
								// set already paid to true
								paidBooking.setAlready_paid(1);

								if (logEnabled) {
									Log.v(TAG, "paymeng activity: getAlreadyPaid, TRID, : "
											+ String.valueOf(paidBooking.getAlready_paid() + ", " + taxiRideID + ", " + paidBooking.getTaxiRideID()));
								}

								// update
								mBkDb.updateBookingJob(paidBooking);

                                // Percentage times 20 equals percentage divided by 5, the same
                                // position mapping onCreate uses: 0.15 × 20 = 3.00, saved as
                                // position 3. This happens in amount mode too, using the spinner's
                                // current value.
                                BigDecimal selection = tipPercentage.multiply(new BigDecimal(20));

                                if (logEnabled) {
                                    Log.v(TAG, "setting default tip percentage selection to: " + selection);
                                }

                                MBConfig.setTipDefault(PaymentActivity.this, selection.intValue());

								finish();
							}
						}).show();
			}

		}

		@Override
		public void onErrorResponse(PayByTokenResponse res) {
			progressDialog.dismiss();
			int repCode = res.GetResponseCode();
            String errCode = res.GetErrorCode();

            // An empty error code is treated as "0", which means the response code decides the
            // message.
            if (errCode.equalsIgnoreCase("")) {
                errCode = "0";
            }

			Log.v(TAG, "-------------------creadit card task on error--------------------");
			Log.v(TAG, res.toString());

			if (!notInScreen) {

                // With error code 0, the response code picks the message; any response code not
                // listed here shows no alert.
                if (errCode.equals("0")) {
                    if(repCode == 0 || repCode == 7 || repCode == 25) {
                        notApproveAlert(R.string.payment_cc_err_generic_unknown);
                    } else if( repCode == 12 || repCode == 23) {
                        notApproveAlert(R.string.payment_cc_err_duplicate);
                    } else if( repCode == 19) {
                        notApproveAlert(R.string.payment_cc_err_no_such_card);
                    } else if( repCode == 20 || repCode == 21 || repCode == 28) {
                        notApproveAlert(R.string.payment_cc_err_connection_tout);
                    } else if( repCode == 24) {
                        notApproveAlert(R.string.payment_cc_err_fraud_alert);
                    } else if( repCode == 22 || repCode == 26 || repCode == 27 ) {
                        notApproveAlert(R.string.payment_cc_err_server_config);
                    } else if( repCode == 29) {
                        notApproveAlert(R.string.payment_cc_err_card_invalid);
                    } else if( repCode == 30) {
                        notApproveAlert(R.string.payment_cc_err_unauthorized);
                    } else if( repCode == 31) {
                        notApproveAlert(R.string.payment_cc_err_limit);
                    }
                } else {
                    // A non-zero error code ignores the response code: 13 has its own message,
                    // everything else gets the generic one.
                    if (errCode.equalsIgnoreCase("13")) {
                        // duplicate from PF
                        notApproveAlert(R.string.payment_cc_err_duplicate_from_pf);
                    } else {
                        notApproveAlert(R.string.payment_cc_err_generic_unknown);
                    }
                }
            }
		}

		@Override
		public void onError() {
			// No response, or a request that could not be built or sent.
			progressDialog.dismiss();
			if (!notInScreen) {
				new AlertDialog.Builder(PaymentActivity.this).setTitle(R.string.err_no_response_error)
						.setMessage(R.string.err_msg_no_response).setPositiveButton(R.string.positive_button, null).show();
			}
			if (logEnabled) {
				Log.v(TAG, "no response");
			}
		}

		@Override
		public void onProgressUpdate(int progress) {
			// Progress at or above 100 closes the waiting dialog.
			publishProgress(progress);
			if (progress >= 100) {
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * Sends a pay-by-account request with the stored account number. Its listener methods mirror
	 * PayByCreditCardTask, but its waiting dialog cannot be cancelled.
	 */
	private class PayByAccountTask extends AsyncTask<Void, Integer, Void> implements
			PayByAccountRequest.IPayByAccountResponseListener, Request.IRequestTimerListener {

		Dialog progressDialog;
		PayByAccountRequest pbaReq;

		@Override
		protected void onPreExecute() {
			progressDialog = new Dialog(PaymentActivity.this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ColorDrawable d = new ColorDrawable(0xFF000000);
			d.setAlpha(0);
			progressDialog.getWindow().setBackgroundDrawable(d);
			progressDialog.setContentView(R.layout.custom_dialog);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				pbaReq = new PayByAccountRequest(this, this);
				pbaReq.setTaxiCompanyID(getResources().getString(R.string.taxi_company_id));
				pbaReq.setDeviceID(Installation.id(PaymentActivity.this));
				// The total text is sent as shown, already scaled to two decimals by
				// setTotalAmount.
				pbaReq.setTotalAmount(txtTotalAmount.getText().toString());
				pbaReq.setTRID(taxiRideID);
				pbaReq.setAccountCode(UserAccount.accountNum(PaymentActivity.this));

				// The tip is sent with a dot as decimal separator, as in the card task.
				if (!(finalTipAmount.equalsIgnoreCase(""))) {
					pbaReq.setTip(finalTipAmount.replace(",", "."));
				}

				pbaReq.sendRequest(getResources().getString(R.string.name_space), getResources().getString(R.string.url));

			} catch (Exception e) {
				if (logEnabled) {
					Log.v(TAG, e.toString());
				}
				// A request that cannot be built or sent ends the wait as one with no response does.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onError();
					}
				});
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		public void onResponseReady(PayByAccountResponse response) {
			progressDialog.dismiss();
			// The approval message names the account number rather than a card.
			if (!notInScreen) {
				String msg = ((getResources().getString(R.string.payment_approve_line_1_1)) + txtTotalAmount.getText().toString() + " "
						+ (getResources().getString(R.string.payment_approve_line_1_2))
						+ "\n" + (getResources().getString(R.string.payment_account_approve_line_2_acc_num)) + " " + UserAccount.accountNum(PaymentActivity.this));

				new AlertDialog.Builder(PaymentActivity.this).setTitle(R.string.payment_approve).setMessage(msg)
						.setCancelable(false).setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// As in the card task, the booking is marked paid and the tip
								// percentage saved as a spinner position only after the user
								// confirms.
								MBBooking paidBooking = mBkDb.getBookingJobByTripID(Integer.parseInt(taxiRideID));
								// set already paid to true
								paidBooking.setAlready_paid(1);

								// update
								mBkDb.updateBookingJob(paidBooking);

                                BigDecimal selection = tipPercentage.multiply(new BigDecimal(20));

                                if (logEnabled) {
                                    Log.v(TAG, "setting default tip percentage selection to: " + selection);
                                }

                                MBConfig.setTipDefault(PaymentActivity.this, selection.intValue());

								finish();
							}
						}).show();
			}
		}

		@Override
		public void onErrorResponse(PayByAccountResponse res) {
			progressDialog.dismiss();
			// The account response uses one error code, mapped below to one alert per code.
			int repCode = res.getErrCode();

			if (!notInScreen) {
				// Cases without a return fall through on purpose. 1, 2, 4 and 99 only log, then
				// break to the server-config alert. 3 falls into 8. 36, 43 and 44 fall into
				// 48. 40 and 41 fall into 42.
				switch (repCode) {
				case 1:
					if (logEnabled) {
						Log.e(TAG, "accPayment - invalid system ID/password");
					}
				case 2:
					if (logEnabled) {
						Log.e(TAG, "accPayment - Invalid <deviceID>");
					}
				case 4:
					if (logEnabled) {
						Log.e(TAG, "accPayment - invalid company id");
					}
				case 99:
					if (logEnabled) {
						Log.e(TAG, "accPayment - default");
					}
					break;
				case 3:
					if (logEnabled) {
						Log.e(TAG, "accPayment - No matched trip found");
					}
				case 8:
					notApproveAlert(R.string.payment_acc_err_invalid_trip_id);
					if (logEnabled) {
						Log.e(TAG, "accPayment - Invalid <taxi_ride_id>");
					}
					return;
				case 9:
					notApproveAlert(R.string.payment_acc_err_invalid_amount);
					return;
				case 10:
					notApproveAlert(R.string.payment_acc_err_invalid_tip);
					return;
                case 13:
                    // duplicate from PF
                    notApproveAlert(R.string.payment_cc_err_duplicate_from_pf);
                    return;
				case 23:
					notApproveAlert(R.string.payment_acc_err_invalid_acc_num);
					return;
				case 36:
					if (logEnabled) {
						Log.e(TAG, "accPayment - Account inactive");
					}
				case 43:
					if (logEnabled) {
						Log.e(TAG, "accPayment - Account expired");
					}
				case 44:
					if (logEnabled) {
						Log.e(TAG, "accPayment - Account closed");
					}
				case 48:
					notApproveAlert(R.string.payment_acc_err_inactive);
					if (logEnabled) {
						Log.e(TAG, "accPayment - Account disabled");
					}
					return;
				case 38:
					notApproveAlert(R.string.payment_acc_err_duplicate);
					return;
				case 39:
					notApproveAlert(R.string.payment_acc_err_not_authorized);
					return;
				case 40:
					if (logEnabled) {
						Log.e(TAG, "accPayment - Cash Account");
					}
				case 41:
					if (logEnabled) {
						Log.e(TAG, "accPayment - Credit Card Account");
					}
				case 42:
					notApproveAlert(R.string.payment_acc_err_incorrect_type);
					if (logEnabled) {
						Log.e(TAG, "accPayment - Prepaid Account");
					}
					return;
				case 45:
					notApproveAlert(R.string.payment_acc_err_suspended);
					return;
				case 46:
					notApproveAlert(R.string.payment_acc_err_max_trip_reach);
					return;
				case 47:
					notApproveAlert(R.string.payment_acc_err_over_limit);
					return;
				case 49:
					notApproveAlert(R.string.payment_acc_err_no_funds);
					return;
				case 50:
					notApproveAlert(R.string.payment_acc_err_invalid_state);
					return;
				default:
					break;
				}
				// Reached only by a break, either from default or from the logging-only codes;
				// every other case shows its alert and returns, so each error code produces
				// exactly one alert while on screen.
				notApproveAlert(R.string.payment_acc_err_server_config);
			}
		}

		@Override
		public void onError() {
			progressDialog.dismiss();
			if (!notInScreen) {
				new AlertDialog.Builder(PaymentActivity.this).setTitle(R.string.err_no_response_error)
						.setMessage(R.string.err_msg_no_response).setPositiveButton(R.string.positive_button, null).show();
			}
			if (logEnabled) {
				Log.v(TAG, "no response");
			}
		}

		@Override
		public void onProgressUpdate(int progress) {
			publishProgress(progress);
			if (progress >= 100) {
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * A version request that runs before every payment. Its response content is not read; success
	 * starts the payment task named by the integer parameter, while failure shows a no-response
	 * dialog.
	 */
	private class GetVersionTask extends AsyncTask<Integer, Integer, Void> implements
			GetVersionRequest.IGetVersionResponseListener, Request.IRequestTimerListener {

		Dialog progressDialog;
		GetVersionRequest gaReq;
		int paymentType;
		boolean isCancelled = false;

		@Override
		protected void onPreExecute() {
			progressDialog = new Dialog(PaymentActivity.this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ColorDrawable d = new ColorDrawable(0xFF000000);
			d.setAlpha(0);
			progressDialog.getWindow().setBackgroundDrawable(d);
			progressDialog.setContentView(R.layout.custom_dialog);
			progressDialog.setCancelable(false);
			// Cancelling the wait marks the task cancelled and stops the request, so a response
			// that still arrives does not start a payment.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if (gaReq != null) {
						isCancelled = true;
						gaReq.cancelProgress();
					}
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
			// Touching outside the waiting dialog cancels it, which runs the listener above.
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {

				// Stored so onResponseReady, which runs after doInBackground, knows which payment
				// to start.
				paymentType = params[0];
				gaReq = new GetVersionRequest(this, this);
				gaReq.sendRequest(getResources().getString(R.string.name_space), getResources().getString(R.string.url));

			} catch (Exception e) {
				// A failure to build or send this request is only logged.
				if (logEnabled) {
					Log.v(TAG, e.toString());
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		public void onResponseReady(GetVersionResponse response) {
			progressDialog.dismiss();
			if (!isCancelled) {
				// MBDefinition.PAYMENT_ACCOUNT starts the account payment and
				// MBDefinition.PAYMENT_CREDIT_CARD starts the card payment; any other value only
				// logs.
				if (paymentType == MBDefinition.PAYMENT_ACCOUNT) {
					new PayByAccountTask().execute();
				} else if (paymentType == MBDefinition.PAYMENT_CREDIT_CARD) {
					new PayByCreditCardTask().execute();
				} else {
					if (logEnabled) {
						Log.e(TAG, "Should not come to here");
					}
				}
			}
		}

		@Override
		public void onErrorResponse(String res) {
			// Error responses show the same no-response dialog as onError.
			progressDialog.dismiss();
			if (!notInScreen) {
				new AlertDialog.Builder(PaymentActivity.this).setTitle(R.string.err_no_response_error)
						.setMessage(R.string.err_msg_no_response).setPositiveButton(R.string.positive_button, null).show();
			}
		}

		@Override
		public void onError() {
			progressDialog.dismiss();
			if (!notInScreen) {
				new AlertDialog.Builder(PaymentActivity.this).setTitle(R.string.err_no_response_error)
						.setMessage(R.string.err_msg_no_response).setPositiveButton(R.string.positive_button, null).show();
			}
			if (logEnabled) {
				Log.v(TAG, "no response");
			}
		}

		@Override
		public void onProgressUpdate(int progress) {
			publishProgress(progress);
			if (progress >= 100) {
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * Compares the entered PIN with the stored one off the main thread, then starts the card
	 * payment on success.
	 */
	private class CheckPINTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isPass = false;
			try {
				// Any exception during the check leaves isPass false, so it counts as a wrong PIN.
				isPass = PIN.check(params[0], UserAccount.ccPIN(PaymentActivity.this));
			} catch (Exception e) {
				if (logEnabled) {
					Log.e(TAG, e.toString());
				}
			}
			return isPass;
		}

		@Override
		protected void onPostExecute(Boolean isPass) {
			if (!notInScreen) {
				if (isPass) {
                    // A correct PIN still needs a connection before GetVersionTask starts the card
                    // payment.
                    if (!MobileBookerApp.isInternetConnected()) {
                        Toast.makeText(context, getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
                    } else {
                        new GetVersionTask().execute(MBDefinition.PAYMENT_CREDIT_CARD);
                    }
				} else {
					new AlertDialog.Builder(PaymentActivity.this).setTitle(R.string.err).setMessage(R.string.pin_not_correct)
							.setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
				}
			}
		}
	}
	
	/**
	 * Computes the total from the fare and the active tip mode, writes it to txtTotalAmount, and
	 * sets finalTipAmount for the payment tasks.
	 */
	private void setTotalAmount() {
		// Either field holding a number is enough to compute a total; if neither does, the total
		// falls back to DEFAULT_TOTAL.
		if ((BookingMapActivity.isNumeric(fareAmount.getText().toString())) || (BookingMapActivity.isNumeric(tipAmount.getText().toString()))) {

			BigDecimal totalFare;
			BigDecimal enteredFare;
			BigDecimal enteredTip;
			if ((fareAmount.getText() != null) && !(fareAmount.getText().toString().equalsIgnoreCase(""))) {
				// Commas are turned into dots because the watchers format with the locale's
				// separator, and BigDecimal only reads a dot.
				enteredFare = new BigDecimal(fareAmount.getText().toString().replace(",", "."));
			} else {
				enteredFare = new BigDecimal("0.00");
			}
			
			if (rbPercentageTip.isChecked()) {
				Log.e(TAG, "enteredFare: " + enteredFare + "tipPercentage: " + tipPercentage);
				
				// Total = fare + fare * rate, e.g. 10.05 at 0.15 gives 10.05 + 1.5075 = 11.5575,
				// shown as 11.56 after rounding up.
				totalFare = enteredFare.add(enteredFare.multiply(tipPercentage));
				// The tip is rounded up on its own: 10.05 × 0.15 = 1.5075 gives 1.51.
				finalTipAmount = enteredFare.multiply(tipPercentage).setScale(2, RoundingMode.CEILING).toString();
			} else if (rbAmountTip.isChecked()) {
				// In amount mode an unreadable tip counts as none: total is the fare and the tip
				// is empty.
				if (BookingMapActivity.isNumeric(tipAmount.getText().toString())) {
					enteredTip = new BigDecimal(tipAmount.getText().toString().replace(",", "."));
					totalFare = enteredFare.add(enteredTip);
					// The tip is kept as raw text; the payment tasks turn any comma into a dot
					// before sending.
					finalTipAmount = tipAmount.getText().toString();
				} else {
					totalFare = enteredFare;
					finalTipAmount = "";
				}
			} else {
				// With neither tip mode checked the total is zero.
				totalFare = BigDecimal.valueOf(0.00);
				finalTipAmount = "";
			}
			

			// The total is always shown with two decimals and rounded up, so it can differ by a
			// cent from fare plus the separately rounded tip.
			txtTotalAmount.setText(totalFare.setScale(2, RoundingMode.CEILING).toString());
		} else {
			txtTotalAmount.setText(DEFAULT_TOTAL);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Log.e(TAG, "onItemSelected");
		String[] percentList = getResources().getStringArray(R.array.tip_percentage_list);
		// The entry minus its last character must parse as an integer; an entry such as "15%"
		// gives 15, then 0.15. Dividing by 100 always ends in a finite decimal, so the unrounded
		// divide cannot throw.
		tipPercentage = (new BigDecimal(Integer.parseInt(percentList[position].substring(0, percentList[position].length() - 1)))).divide(BigDecimal.valueOf(100));
		Log.e(TAG, "tipPercentage: " + tipPercentage);
		setTotalAmount();
	}

	/**
	 * Shows a non-cancellable "payment not approved" dialog with the given message resource.
	 */
	private void notApproveAlert(int msgID) {
		new AlertDialog.Builder(PaymentActivity.this).setTitle(R.string.payment_not_approve).setMessage(msgID)
				.setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
	}
}
