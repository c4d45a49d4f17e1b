/*
 * Shows the payment cards saved in the app's local database as tappable rows, and lets the user
 * add, edit or delete them and set up a card PIN. onCreate wires the buttons and registers a local
 * broadcast receiver for push messages. onResume rebuilds every row from the database each time
 * the screen comes back, so changes made in CreditCardInfoActivity appear. Tapping a row opens a
 * details dialog. Deleting asks for confirmation, sends a DeleteCard tokenization request in the
 * background through DeleteCreditCardTask, removes the local record and the row, and clears the
 * stored PIN once no card is left.
 */
package digital.dispatch.mobilebookerv2.base.UI.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.requests.TokenizationRequest;
import com.solletor.dispatch.Soapv2.responses.TokenizationResponse;
import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCard;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;
import com.markupartist.android.widget.ActionBar;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;
import digital.dispatch.mobilebookerv2.base.Installation;
import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.UserAccount;

import java.util.List;

public class CreditCardListActivity extends Activity {

	private static String TAG = "CREDIT CARD LIST Activity";
	/**
	 * Checked when Add is tapped: with three cards stored, a count of 3 is >= 3, so the limit
	 * dialog appears instead of the entry screen.
	 */
	private static int MAX_CREDIT_CARD_NUM = 3;
	private DatabaseHandler mDb;
	private MBCreditCardDBHandling mCCDb;
	/**
	 * Kept as a field so that onDestroy can unregister the same instance that onCreate registered.
	 */
	private BroadcastReceiver bcReceiver;
	
	private LinearLayout llCCList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keep the orientation from following the sensor
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		// The layout must be set before the findViewById calls below, or they would find no views.
		super.setContentView(R.layout.page_credit_list);

		// The database comes from the application object. Without it the screen has nothing to
		// list, so the else branch throws.
		mDb = ((MobileBookerApp) getApplication()).getDatabase();
		if (mDb != null) 
		{
			mCCDb = new MBCreditCardDBHandling(mDb);

			ActionBar actionBar = (ActionBar) findViewById(R.id.credit_list_actionbar);
			actionBar.removeAllActions();
			// The info action opens the help dialog built by onActionBarInfoClickListerner.
			actionBar.addAction(new ActionBar.IntentAction(this, null, R.layout.btn_info, true, null),onActionBarInfoClickListerner());
			actionBar.setTitle(R.string.credit_card_list);

			llCCList = (LinearLayout) findViewById(R.id.ll_credit_card_list);
			
			Button btnAdd = (Button) this.findViewById(R.id.btn_add_credit_card);
			Button btnCancel = (Button) this.findViewById(R.id.btn_cancel);
			Button btnPIN = (Button) this.findViewById(R.id.btn_add_pin);

			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mCCDb.getCreditCardCount() >= MAX_CREDIT_CARD_NUM)
					{
						new AlertDialog.Builder(CreditCardListActivity.this)
							.setTitle(R.string.max_reach_title)
							.setMessage(R.string.credit_card_max_num_reach)
							.setCancelable(false)
							.setPositiveButton(R.string.positive_button, null)
							.show();
					}else{
						addCreditCard();
					}
				}

			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}

			});
			btnPIN.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Setting a PIN needs at least one saved card. With none, an explanation
					// dialog is shown instead of opening PINProtectionActivity.
					if(mCCDb.getCreditCardCount() > 0)
					{
						Intent pinIntent = new Intent(CreditCardListActivity.this, PINProtectionActivity.class);
						startActivity(pinIntent);
					}else{
						new AlertDialog.Builder(CreditCardListActivity.this)
							.setTitle(R.string.no_credit_card_setup)
							.setMessage(R.string.pin_no_credit_card_yet)
							.setCancelable(false)
							.setPositiveButton(R.string.positive_button, null)
							.show();
					}
				}
			});
			
			// The receiver comes from CommonUtilities and only gets local broadcasts whose action
			// is the name of the gcmType message constant.
			bcReceiver = CommonUtilities.getGenericReceiver(this, mDb);
			LocalBroadcastManager
			.getInstance(this)
			.registerReceiver(bcReceiver,
					new IntentFilter(CommonUtilities.gcmType.message
							.toString()));
			
			super.onCreate(savedInstanceState);
		}else{
			if(mDb == null){
				if(Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
					Log.e(TAG, "mDb = null ???");
			}
			// The log line is written only when the enable_log string resource parses to 1. The
			// unchecked exception then stops the activity.
			throw new RuntimeException();
		}
	}
	
	@Override
	public void onResume(){
		
		Button btnPIN = (Button) this.findViewById(R.id.btn_add_pin);
		// An empty stored PIN means none has been set, so the button offers Add. Any other value
		// switches its label to Edit.
		if(!UserAccount.ccPIN(CreditCardListActivity.this).equalsIgnoreCase("")){
			btnPIN.setText(R.string.edit_pin);
		}
		else{
			btnPIN.setText(R.string.add_pin);
		}
		
		// onResume runs again after returning from the add or edit screen; clearing first keeps
		// rows from being duplicated, and drops the rows of cards deleted elsewhere.
		llCCList.removeAllViews();
		// Rows are built only when cards exist. Each card number is shown with a "..." prefix, so
		// a stored 1234 appears as ...1234.
		if(mCCDb.getCreditCardCount() > 0){
			List<MBCreditCard> ccList = mCCDb.getAllCreditCards();
			mCCDb.printAllCreditCards();
			
			for(MBCreditCard cc : ccList)
				generateCCButton(cc.getId(), "..." + cc.getCardNumber(), cc.getExpiry(), cc.getZip(), cc.getEmail(), cc.getToken(), cc.getNickname());
		}
		
		CommonUtilities.checkLateTrip(this, mDb, -1);
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver stops getting messages once the
		// activity is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				bcReceiver);
		
		super.onDestroy();
	}
	
	/**
	 * The info dialog is cancelable, so the back key dismisses it as well as the OK button.
	 */
	private View.OnClickListener onActionBarInfoClickListerner(){
		return new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(CreditCardListActivity.this)
					.setTitle(R.string.information)
					.setMessage(R.string.credit_card_list_info_button)
					.setCancelable(true)
					.setPositiveButton(R.string.positive_button, null).create().show();
			}
		};
	}

	/**
	 * Inflates one row for a card and adds it to llCCList. The card id and token are captured by
	 * the click handlers: the id for the edit intent and the local delete, the token for the
	 * server delete.
	 */
	private void generateCCButton(int cID, String cardNum, String ex, String zip, String email, String token, String nickname) 
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout rlButton = (LinearLayout) inflater.inflate(R.layout.layout_credit_card_list, null);
		final TextView txvNickname = (TextView) rlButton.findViewById(R.id.address);
		final TextView txvCardNum = (TextView) rlButton.findViewById(R.id.status);

		Resources res = getResources();

		// Html.fromHtml turns the <b> tags into bold labels and each <br> into a line break in the
		// dialog message.
		Spanned msg = Html.fromHtml("<b>" + res.getString(R.string.card_number) + " </b> " + cardNum + " <br>" +
									"<b>" + res.getString(R.string.card_expiry) + "</b> " + ex + "<br>" +
									"<b>" + res.getString(R.string.card_zip_code) + " </b>" + zip +"<br>" +
									"<b>" + res.getString(R.string.email_for_card) + " </b>" + email);

		txvCardNum.setText(cardNum);
		txvNickname.setText(nickname);

		// Falls back to the masked number when there is no nickname. For example, nickname "" with
		// number ...1234 gives the title ...1234.
		final String dialogTitle = nickname.equalsIgnoreCase("") ? cardNum : nickname;

		rlButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				new AlertDialog.Builder(CreditCardListActivity.this)
				.setTitle(dialogTitle)
				.setMessage(msg)
				.setCancelable(true)
				.setPositiveButton(R.string.edit_credit_card, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) 
					{
						Intent editCardIntent = new Intent(CreditCardListActivity.this, CreditCardInfoActivity.class);
						Bundle editCardBundle = new Bundle();
						// The card id is nested in a bundle stored under CREDITCARDBDL, which
						// marks this as an edit of an existing card.
						editCardBundle.putInt("CREDITCARDID", cID);
						editCardIntent.putExtra("CREDITCARDBDL", editCardBundle);
						startActivity(editCardIntent);
					}
				})
				.setNegativeButton(R.string.delete_credit_card, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which) 
					{
						new AlertDialog.Builder(CreditCardListActivity.this)
							.setTitle(R.string.delete_credit_card)
							.setMessage(R.string.credit_card_delete_confirmation)
							.setCancelable(false)
							.setPositiveButton(R.string.cancel_yes, new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which) 
								{
									if(mCCDb != null){
										// The token delete runs in the background while the local
										// record and its row are removed at once. The request's
										// outcome is only logged.
										new DeleteCreditCardTask().execute(token);
										mCCDb.deleteCreditCardByID(cID);
										llCCList.removeView(rlButton);
										
										// After the last card is gone the stored PIN is cleared,
										// so the next onResume labels the PIN button as Add again.
										if(mCCDb.getCreditCardCount() == 0)
										{
											UserAccount.setCreditCardPIN(CreditCardListActivity.this,"");
										}
									}else{
										if(Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
											Log.e(TAG, "mCCDb = null ???");
									}
								}
							})
							.setNegativeButton(R.string.cancel_no, null).show();
					}
				})
				.show();
			}
		});

		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 20);
		// setMargins takes pixels, so every row has a 20-pixel gap below it.
		llCCList.addView(rlButton, layoutParams);
	}

	private void addCreditCard(){
		Intent ccInfoIntent = new Intent(CreditCardListActivity.this, CreditCardInfoActivity.class);
		startActivity(ccInfoIntent);
	}
	
	/**
	 * Sends one DeleteCard tokenization request for the token passed to execute. The task is both
	 * the request's timer listener and its response listener, and all three callbacks only log.
	 */
	private class DeleteCreditCardTask extends AsyncTask<String, Integer, Void> implements Request.IRequestTimerListener, TokenizationRequest.ITokenizationResponseListener{

		TokenizationRequest tokenReq;

		@Override
		public void onProgressUpdate(int count){
		}

		@Override
		protected Void doInBackground(String... params) 
		{
			try{
				// Math.random() is below 1, so multiplying by 0x100 and truncating gives 0 to 255.
				// For example, 0.5 gives 128.
				Integer seqNum = (int)(Math.random()*0x100);

				tokenReq = new TokenizationRequest(this, this);
				tokenReq.setDeviceID(Installation.id(CreditCardListActivity.this));
				tokenReq.setSequenceNum(seqNum.toString());
				tokenReq.setReqType(MBDefinition.ccRequestType.DeleteCard.toString());
				// params[0] is the card token given to execute in the delete confirmation handler.
				tokenReq.setToken(params[0]);
				// The namespace and the endpoint URL both come from string resources.
				tokenReq.sendRequest(CreditCardListActivity.this.getResources().getString(R.string.name_space), CreditCardListActivity.this.getResources().getString(R.string.url));
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		public void onResponseReady(TokenizationResponse response) {
			// Like the two callbacks below, this logs only when enable_log parses to 1.
			if(Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "Deletion Successful: " + response.GetResponseCode() + " :: " + response.GetResponseMsg());
		}

		@Override
		public void onErrorResponse(TokenizationResponse res) {
			if(Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "response return error: " + res.GetResponseCode() + " - " + res.GetResponseMsg() + " :: " + res.getErrorString());
		}

		@Override
		public void onError() {
			if(Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "no response");
		}
	}
}
