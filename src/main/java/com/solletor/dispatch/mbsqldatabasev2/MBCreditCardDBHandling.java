/*
 * Maps MBCreditCard objects to rows of the credit_card table through a shared DatabaseHandler.
 * Every write goes through toValues, which leaves out id, so the database picks the id on insert
 * and an update is keyed on the card's existing id. Every read goes through query, which orders
 * rows by id and reads the columns by their position in COLUMNS.
 */
package com.solletor.dispatch.mbsqldatabasev2;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

/** Stores, reads and deletes the cards, oldest first. */
public class MBCreditCardDBHandling {
	private static final String TABLE = "credit_card";
	/**
	 * query reads these by index, so this order must match positions 0 to 7 there; adding a column
	 * means adding it here and in both query and toValues.
	 */
	private static final String[] COLUMNS = { "id", "card_number", "card_brand", "expiry", "zip", "email", "token",
			"nickname" };
	private final DatabaseHandler mDbHandler;

	public MBCreditCardDBHandling(DatabaseHandler dbHandler) {
		mDbHandler = dbHandler;
	}

	/** Returns the new row id, or -1 when the insert fails. */
	public int addCreditCard(MBCreditCard card) {
		// insert gives a long, and the cast keeps -1 as -1; the new id is not written back into
		// card, so a card must be read again before updateCreditCard can find its row.
		return (int) mDbHandler.getWritableDatabase().insert(TABLE, null, toValues(card));
	}

	public void updateCreditCard(MBCreditCard card) {
		mDbHandler.getWritableDatabase().update(TABLE, toValues(card), "id=?", DatabaseHandler.args(card.id));
	}

	/** Returns null for an unknown id. */
	public MBCreditCard getCreditCardByID(int id) {
		List<MBCreditCard> list = query("id=?", DatabaseHandler.args(id));
		return list.isEmpty() ? null : list.get(0);
	}

	public List<MBCreditCard> getAllCreditCards() {
		return query(null, null);
	}

	public int getCreditCardCount() {
		// Counts the rows in the database without loading any card.
		return (int) DatabaseUtils.queryNumEntries(mDbHandler.getReadableDatabase(), TABLE);
	}

	public void deleteCreditCardByID(int id) {
		mDbHandler.getWritableDatabase().delete(TABLE, "id=?", DatabaseHandler.args(id));
	}

	public void printAllCreditCards() {
		// Returns before any query when debug messages are off, so the table is not read at all.
		if (!DatabaseHandler.debugMsg)
			return;
		for (MBCreditCard card : getAllCreditCards())
			Log.v(DatabaseHandler.TAG, "MBCreditCard id=" + card.id + " number=..." + card.cardNumber + " brand="
					+ card.cardBrand + " expiry=" + card.expiry + " zip=" + card.zip + " email=" + card.email
					+ " nickname=" + card.nickname);
	}

	private List<MBCreditCard> query(String selection, String[] args) {
		List<MBCreditCard> list = new ArrayList<MBCreditCard>();
		// A null selection with null args returns every row, and ordering by "id" gives the
		// oldest-first order of getAllCreditCards.
		Cursor c = mDbHandler.getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "id");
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
			// Closed in finally so the cursor is released even when a getter throws part way
			// through.
			c.close();
		}
		return list;
	}

	private static ContentValues toValues(MBCreditCard card) {
		ContentValues values = new ContentValues();
		// id is left out on purpose: insert lets the database assign it, and update never changes
		// it.
		values.put("card_number", card.cardNumber);
		values.put("card_brand", card.cardBrand);
		values.put("expiry", card.expiry);
		values.put("zip", card.zip);
		values.put("email", card.email);
		values.put("token", card.token);
		values.put("nickname", card.nickname);
		return values;
	}
}
