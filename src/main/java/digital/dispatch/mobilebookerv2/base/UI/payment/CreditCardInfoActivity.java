/*
 * Collects card details, checks them on the device and sends them through the dispatch server's
 * tokenization request, then keeps the card in the local card table. onCreate loads the card to
 * edit, if any, and prefills the fields it keeps; Save runs checkFields, then a connectivity
 * check, then a Tokenization request built from the trimmed field values. The success callback
 * adds a new card with the returned token or updates the edited card in place, then confirms and
 * returns through done, while refusals are turned into messages by tokenizationError. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, and notInScreen
 * suppresses dialogs after destroy.
 */
package digital.dispatch.mobilebookerv2.base.UI.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.requests.TokenizationRequest;
import com.solletor.dispatch.Soapv2.responses.TokenizationResponse;
import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCard;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;
import com.markupartist.android.widget.ActionBar;

import java.util.Calendar;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;
import digital.dispatch.mobilebookerv2.base.Installation;
import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;

/**
 * Adds a card, or edits the stored card that the "CREDITCARDBDL" bundle names by "CREDITCARDID",
 * through the payment processor's tokenization. The phone keeps the token, the brand, the last
 * four digits, the expiry (MM/YY), zip, e-mail and nickname; holder name and CVV are only sent.
 * When editing, an empty card number keeps the card's number. Started for result with the
 * "PAYMENTBDL" bundle, it returns RESULT_OK with that bundle once the card is kept.
 */
public class CreditCardInfoActivity extends Activity {

	private static String TAG = "Credit Card Info";
	/**
	 * Inclusive bounds on trimmed length: 13 to 19 characters for the card number, 3 to 4 for the
	 * CVV.
	 */
	private static final int MIN_CARD_LENGTH = 13, MAX_CARD_LENGTH = 19, MIN_CVV_LENGTH = 3, MAX_CVV_LENGTH = 4;
	/** A card expiring more years ahead than this is taken as a wrong year. */
	private static final int MAX_YEARS_AHEAD = 20;

	private EditText edtNickname, edtHolderName, edtCardNum, edtMonth, edtYear, edtCVV, edtZip, edtEmail;
	private DatabaseHandler mDb;
	/**
	 * Card table access over the same database handle, used to load, add and update cards.
	 */
	private MBCreditCardDBHandling mCCDb;
	/** The card being edited; null when adding. */
	private MBCreditCard card;
	private BroadcastReceiver bcReceiver;
	private ProgressDialog progressDialog;
	private boolean notInScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.page_credit_card);

		mDb = ((MobileBookerApp) getApplication()).getDatabase();
		if (mDb == null) {
			mDb = new DatabaseHandler(this);
		}
		mCCDb = new MBCreditCardDBHandling(mDb);

		edtNickname = (EditText) findViewById(R.id.edt_nickname);
		edtHolderName = (EditText) findViewById(R.id.edt_holder_name);
		edtCardNum = (EditText) findViewById(R.id.edt_card_number);
		edtMonth = (EditText) findViewById(R.id.edt_card_expiry_month);
		edtYear = (EditText) findViewById(R.id.edt_card_expiry_year);
		edtCVV = (EditText) findViewById(R.id.edt_cvv);
		edtZip = (EditText) findViewById(R.id.edt_zip_code);
		edtEmail = (EditText) findViewById(R.id.edt_email_for_card);
		// At most two characters each, so the expiry is always entered as MM and YY.
		edtMonth.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		edtYear.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });

		Bundle cardBundle = getIntent().getBundleExtra(MBDefinition.CREDIT_CARD_BUNDLE);
		if (cardBundle != null) {
			// The screen edits only if this lookup yields a card; with no bundle or no match it
			// adds a new one.
			card = mCCDb.getCreditCardByID(cardBundle.getInt(MBDefinition.CREDIT_CARD_ID));
		}
		if (card != null) {
			edtNickname.setText(card.getNickname());
			// Only the last four digits are stored, so they appear as a hint and the field stays
			// empty; left empty, the card keeps that number.
			edtCardNum.setHint("..." + card.getCardNumber());
			// Expiry is stored as MM/YY, e.g. "07/29" gives month "07" and year "29"; without a
			// slash the year field is left empty.
			String[] expiry = card.getExpiry().split("/");
			edtMonth.setText(expiry[0]);
			edtYear.setText(expiry.length > 1 ? expiry[1] : "");
			edtZip.setText(card.getZip());
			edtEmail.setText(card.getEmail());
		}

		ActionBar actionBar = (ActionBar) findViewById(R.id.credit_info_actionbar);
		actionBar.setTitle(card == null ? R.string.add_credit_card : R.string.credit_card_info);

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCard();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bcReceiver = CommonUtilities.getGenericReceiver(this, mDb);
		LocalBroadcastManager.getInstance(this).registerReceiver(bcReceiver,
				new IntentFilter(CommonUtilities.gcmType.message.toString()));
	}

	@Override
	public void onResume() {
		// Runs on every return to the screen, before super.onResume.
		CommonUtilities.checkLateTrip(this, mDb, -1);
		notInScreen = false;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bcReceiver);
		notInScreen = true;
		super.onDestroy();
	}

	private void saveCard() {
		// Field errors are shown first, so they appear even when offline; the request goes out
		// only when all fields pass and a connection exists.
		if (!checkFields()) {
			return;
		}
		if (!MobileBookerApp.isInternetConnected()) {
			Toast.makeText(this, R.string.err_no_internet, Toast.LENGTH_LONG).show();
			return;
		}
		new Tokenization().send();
	}

	private static String text(EditText edt) {
		// Every value read from a field, for checking, sending and storing, is trimmed through
		// here.
		return edt.getText().toString().trim();
	}

	/** Shows msg on the field, or clears its error when msg is 0; true when the field is valid. */
	private boolean check(EditText edt, int msg) {
		edt.setError(msg == 0 ? null : getString(msg));
		return msg == 0;
	}

	/** Checks every field and marks each invalid one with its message. */
	private boolean checkFields() {
		String cardNum = text(edtCardNum), month = text(edtMonth), cvv = text(edtCVV), email = text(edtEmail);
		// The checks are joined with &=, which does not short-circuit, so every field is checked
		// and marked even after an earlier one fails.
		boolean valid = check(edtNickname, text(edtNickname).equals("") ? R.string.credit_card_empty_nickname : 0);
		valid &= check(edtHolderName, text(edtHolderName).equals("") ? R.string.credit_card_empty_holder_name : 0);
		// When editing, an empty number is valid and keeps the stored one; otherwise a
		// 12-character entry is too short and a 20-character one too long.
		valid &= check(edtCardNum, card != null && cardNum.equals("") ? 0
				: cardNum.length() < MIN_CARD_LENGTH ? R.string.credit_card_ccnum_too_short
				: cardNum.length() > MAX_CARD_LENGTH ? R.string.credit_card_ccnum_too_long : 0);
		// Exactly two characters from 01 to 12: "7" is too short, "13" or "1a" invalid.
		boolean monthValid = check(edtMonth, month.length() < 2 ? R.string.credit_card_month_too_short
				: !month.matches("0[1-9]|1[0-2]") ? R.string.credit_card_month_invalid : 0);
		valid &= monthValid;
		// The month is parsed only after the regex has matched two digits; an invalid month passes
		// 0, so the year is judged without the same-year month test.
		valid &= check(edtYear, yearError(monthValid ? Integer.parseInt(month) : 0, text(edtYear)));
		// The CVV is required on every save, editing included, since it is only sent and never
		// kept.
		valid &= check(edtCVV, cvv.equals("") ? R.string.credit_card_empty_cvv
				: cvv.length() < MIN_CVV_LENGTH ? R.string.credit_card_cvv_too_short
				: cvv.length() > MAX_CVV_LENGTH ? R.string.credit_card_cvv_too_long : 0);
		valid &= check(edtZip, text(edtZip).equals("") ? R.string.credit_card_empty_zip : 0);
		// The address must match Android's Patterns.EMAIL_ADDRESS in full.
		valid &= check(edtEmail, email.equals("") ? R.string.credit_card_empty_email
				: !Patterns.EMAIL_ADDRESS.matcher(email).matches() ? R.string.credit_card_email_invalid : 0);
		return valid;
	}

	/** The message for a two-digit year (with month 1-12, or 0 when the month is invalid), or 0. */
	private static int yearError(int month, String year) {
		// The length filter caps input at two characters, so fewer than two is the only length
		// error.
		if (year.length() < 2)
			return R.string.credit_card_year_too_short;
		if (!year.matches("\\d\\d"))
			return R.string.credit_card_year_invalid;
		Calendar now = Calendar.getInstance();
		// Puts YY in the current century and subtracts the current year: with the year ending in
		// 31, "29" gives -2 (expired), "45" gives 14 (accepted) and "55" gives 24 (over 20,
		// invalid).
		int yearsAhead = now.get(Calendar.YEAR) / 100 * 100 + Integer.parseInt(year) - now.get(Calendar.YEAR);
		if (yearsAhead > MAX_YEARS_AHEAD)
			return R.string.credit_card_year_invalid;
		// Calendar.MONTH counts from 0, hence the +1; in the current year an expiry month before
		// the present one is expired, while the present month itself still passes.
		if (yearsAhead < 0 || yearsAhead == 0 && month != 0 && month < now.get(Calendar.MONTH) + 1)
			return R.string.credit_card_expired_date;
		return 0;
	}

	private void showAlert(int title, int msg, DialogInterface.OnClickListener onOK) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.positive_button, onOK).show();
	}

	/** Hands the "PAYMENTBDL" bundle back to the caller that started this screen with it. */
	private void done() {
		Bundle paymentBundle = getIntent().getBundleExtra(MBDefinition.PAYMENT_BUNDLE);
		// Without the bundle the activity finishes with the default RESULT_CANCELED although the
		// card is stored.
		if (paymentBundle != null) {
			setResult(RESULT_OK, new Intent().putExtra(MBDefinition.PAYMENT_BUNDLE, paymentBundle));
		}
		finish();
	}

	/** The processor's response codes, grouped as for card payment. */
	private static int tokenizationError(int responseCode) {
		switch (responseCode) {
		case 12:
		case 23:
			return R.string.credit_card_err_duplicate;
		case 19:
			return R.string.credit_card_err_no_such_card;
		case 20:
		case 21:
		case 28:
			return R.string.credit_card_err_no_connect_processor;
		case 24:
			return R.string.credit_card_err_fraud_alert;
		case 22:
		case 26:
		case 27:
			return R.string.credit_card_err_merchant_account;
		case 29:
			return R.string.credit_card_err_invalid_card;
		case 30:
			return R.string.credit_card_err_not_authorized;
		case 31:
			return R.string.credit_card_err_incorrect_avs;
		// Every code not listed above falls back to the unknown-error message.
		default:
			return R.string.credit_card_err_unknown;
		}
	}

	/** Sends the fields as they are when Save is tapped, and keeps the card once the processor takes it. */
	private class Tokenization implements TokenizationRequest.ITokenizationResponseListener, Request.IRequestTimerListener {
		/**
		 * These initializers run when saveCard creates the request object, so the values stored on
		 * success are those sent; CVV and holder name are read in send and never kept.
		 */
		private final String nickname = text(edtNickname), cardNum = text(edtCardNum), month = text(edtMonth),
				year = text(edtYear), zip = text(edtZip), email = text(edtEmail);

		void send() {
			progressDialog = ProgressDialog.show(CreditCardInfoActivity.this, null,
					getString(card == null ? R.string.loadingRegisterCard : R.string.loadingEditingCard), true, false);
			TokenizationRequest req = new TokenizationRequest(this, this);
			req.setDeviceID(Installation.id(CreditCardInfoActivity.this));
			// A random value from 0 to 255 inclusive: Math.random() is below 1, so the product
			// stays under 256 before truncation.
			req.setSequenceNum(String.valueOf((int) (Math.random() * 0x100)));
			if (card == null) {
				req.setReqType(MBDefinition.ccRequestType.AddCard.toString());
			} else {
				req.setReqType(MBDefinition.ccRequestType.EditCard.toString());
				// Editing names the existing card by its stored token rather than by its number.
				req.setToken(card.getToken());
			}
			// Left out when editing with an empty number field, which keeps the number already on
			// file.
			if (!cardNum.equals("")) {
				req.setCardNum(cardNum);
			}
			// Sent without a separator, e.g. "07" and "29" give "0729"; on success it is stored as
			// "07/29".
			req.setExpiry(month + year);
			req.setCVV(text(edtCVV));
			req.setCardHolder(text(edtHolderName));
			req.setZip(zip);
			req.setEmail(email);
			req.sendRequest(getString(R.string.name_space), getString(R.string.url));
		}

		@Override
		public void onResponseReady(TokenizationResponse response) {
			progressDialog.dismiss();
			// Editing changes the loaded object in place, so its id and token carry over to the
			// update.
			MBCreditCard cc = card == null ? new MBCreditCard() : card;
			if (!cardNum.equals("")) {
				// Keeps only the last four characters; checkFields required at least 13 for a
				// non-empty number, so the substring always has room.
				cc.setCardNumber(cardNum.substring(cardNum.length() - 4));
			}
			// The brand is taken from the processor's reply on both add and edit.
			cc.setCardBrand(response.GetCardBrand());
			cc.setExpiry(month + "/" + year);
			cc.setZip(zip);
			cc.setEmail(email);
			cc.setNickname(nickname);
			if (card == null) {
				// Only a new card takes the returned token; an edited card keeps its own.
				cc.setToken(response.GetToken());
				mCCDb.addCreditCard(cc);
			} else {
				mCCDb.updateCreditCard(cc);
			}
			// The card is already stored when a destroyed screen skips the confirmation.
			if (!notInScreen) {
				showAlert(R.string.credit_card_info, card == null ? R.string.credit_card_registration_approved
						: R.string.register_success, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						done();
					}
				});
			}
		}

		@Override
		public void onErrorResponse(TokenizationResponse response) {
			progressDialog.dismiss();
			if (Integer.parseInt(getString(R.string.enable_log)) == 1)
				Log.v(TAG, "tokenization refused: " + response.GetResponseCode() + " - " + response.GetResponseMsg());
			if (!notInScreen) {
				// The title marks failure and the message follows the response code, e.g. 19 gives
				// the no-such-card text.
				showAlert(R.string.register_unsuccess, tokenizationError(response.GetResponseCode()), null);
			}
		}

		@Override
		public void onError() {
			progressDialog.dismiss();
			if (!notInScreen) {
				showAlert(R.string.err_no_response_error, R.string.err_msg_no_response, null);
			}
		}

		@Override
		public void onProgressUpdate(int progress) {
		}
	}
}
