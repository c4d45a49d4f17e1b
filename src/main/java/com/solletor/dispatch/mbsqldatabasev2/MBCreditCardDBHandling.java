package com.solletor.dispatch.mbsqldatabasev2;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

/** Reads and deletes the stored cards, oldest first. */
public class MBCreditCardDBHandling {
	private static final String TABLE = "credit_card";
	private static final String[] COLUMNS = { "id", "card_number", "card_brand", "expiry", "zip", "email", "token",
			"nickname" };
	private final DatabaseHandler mDbHandler;

	public MBCreditCardDBHandling(DatabaseHandler dbHandler) {
		mDbHandler = dbHandler;
	}

	public List<MBCreditCard> getAllCreditCards() {
		List<MBCreditCard> list = new ArrayList<MBCreditCard>();
		Cursor c = mDbHandler.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "id");
		try {
			while (c.moveToNext()) {
				MBCreditCard card = new MBCreditCard();
				card.id = c.getInt(0);
				card.cardNumber = c.getString(1);
				card.cardBrand = c.getString(2);
				card.expiry = c.getString(3);
				card.zip = c.getString(4);
				card.email = c.getString(5);
				card.token = c.getString(6);
				card.nickname = c.getString(7);
				list.add(card);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public int getCreditCardCount() {
		return (int) DatabaseUtils.queryNumEntries(mDbHandler.getReadableDatabase(), TABLE);
	}

	public void deleteCreditCardByID(int id) {
		mDbHandler.getWritableDatabase().delete(TABLE, "id=?", DatabaseHandler.args(id));
	}

	public void printAllCreditCards() {
		if (!DatabaseHandler.debugMsg)
			return;
		for (MBCreditCard card : getAllCreditCards())
			Log.v(DatabaseHandler.TAG, "MBCreditCard id=" + card.id + " number=..." + card.cardNumber + " brand="
					+ card.cardBrand + " expiry=" + card.expiry + " zip=" + card.zip + " email=" + card.email
					+ " nickname=" + card.nickname);
	}
}
