/*
 * Fragment form of the saved-card list. It inflates the same page layout and lists cards from the
 * local database as rows with edit and delete dialogs. onCreate gets the database from the
 * application and throws if it is absent. onCreateView wires Add and Cancel, and onResume rebuilds
 * the rows whenever cards exist. Deleting here removes only the local record and its row, and no
 * server request is sent.
 */
package digital.dispatch.mobilebookerv2.base.UI.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCard;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;

import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;

import java.util.List;

public class CreditCardListFragment extends Fragment{

	private static String TAG = "CREDIT CARD LIST FRAGMENT";
	private MBCreditCardDBHandling mCCDb;

	private LinearLayout llCCList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The database is reached through the hosting activity's application, so the fragment must
		// already be attached here.
		DatabaseHandler mDb = ((MobileBookerApp) getActivity().getApplication()).getDatabase();
		if (mDb != null) {
			mCCDb = new MBCreditCardDBHandling(mDb);
			super.onCreate(savedInstanceState);
		}else{
			if(Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.e(TAG, "mDb = null ???");
			// The log line depends on enable_log parsing to 1. The exception itself is always
			// thrown when the database is missing.
			throw new RuntimeException();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// No containing frame, so there is no view hierarchy to create
			return null;
		}

		View v = inflater.inflate(R.layout.page_credit_list, container, false);
		llCCList = (LinearLayout) v.findViewById(R.id.ll_credit_card_list);

		Button btnAdd = (Button) v.findViewById(R.id.btn_add_credit_card);
		Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);

		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCreditCard();
			}

		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel finishes the whole hosting activity, not just this fragment.
				getActivity().finish();
			}

		});

		return v;
	}

	@Override
	public void onResume(){
		// Rows are rebuilt only when at least one card exists. The card number is shown as stored,
		// without the "..." prefix the activity adds.
		if(mCCDb.getCreditCardCount() > 0){
			List<MBCreditCard> ccList = mCCDb.getAllCreditCards();
			llCCList.removeAllViews();
			mCCDb.printAllCreditCards();

			for(MBCreditCard cc : ccList)
				generateCCButton(cc.getId(), cc.getCardNumber(), cc.getExpiry(), cc.getZip(), cc.getEmail(), cc.getNickname());
		}else{
			Log.e(TAG, "credit card count is 0");
		}
		super.onResume();
	}

	/**
	 * Builds one row per card as the activity does, but uses a plain-text message and always takes
	 * the nickname as the dialog title.
	 */
	private void generateCCButton(int cID, String cardNum, String ex, String zip, String email, String nickname) 
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout rlButton = (LinearLayout) inflater.inflate(R.layout.layout_credit_card_list, null);
		final TextView txvNickname = (TextView) rlButton.findViewById(R.id.address);
		final TextView txvCardNum = (TextView) rlButton.findViewById(R.id.status);

		Resources res = getActivity().getResources();

		// Each label is followed directly by its value with no separator. Every pair ends in a
		// newline except the final email pair.
		final String msg = res.getString(R.string.card_number) + cardNum + "\n" +
				res.getString(R.string.card_expiry) + ex + "\n" +
				res.getString(R.string.card_zip_code) + zip + "\n" +
				res.getString(R.string.email_for_card) + email ;

		txvCardNum.setText(cardNum);
		txvNickname.setText(nickname);

		rlButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				new AlertDialog.Builder(CreditCardListFragment.this.getActivity())
				.setTitle(nickname)
				.setMessage(msg)
				.setCancelable(true)
				.setPositiveButton(R.string.edit_credit_card, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) 
					{
						Intent editCardIntent = new Intent(getActivity(), CreditCardInfoActivity.class);
						Bundle editCardBundle = new Bundle();
						// Uses the same bundle and id keys as the activity, so
						// CreditCardInfoActivity gets the card id the same way from both screens.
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
						new AlertDialog.Builder(CreditCardListFragment.this.getActivity())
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
									// The record and the row are removed together, so the list
									// matches the database without waiting for the next onResume.
									mCCDb.deleteCreditCardByID(cID);
									llCCList.removeView(rlButton);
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
		// The margin is in pixels, so each row has a 20-pixel gap below it.
		layoutParams.setMargins(0, 0, 0, 20);
		llCCList.addView(rlButton, layoutParams); 
	}

	private void addCreditCard(){
		Intent ccInfoIntent = new Intent(getActivity(), CreditCardInfoActivity.class);
		startActivity(ccInfoIntent);
	}
}
