package com.solletor.dispatch.mbsqldatabasev2;

import android.util.Log;

/** A taxi attribute: an entry of the server's catalogue, or a copy of one linked to a booking. */
public class MBAttribute {
	int id;
	String attrLongName;
	String attrShortName;
	/**
	 * 0 for a catalogue entry; otherwise the id of the booking that owns this copy.
	 */
	int bookingJobLink;

	public MBAttribute(String attrLongName, String attrShortName) {
		this.attrLongName = attrLongName;
		this.attrShortName = attrShortName;
	}

	public int getId() {
		return id;
	}

	public String getAttrLongName() {
		return attrLongName;
	}

	public String getAttrShortName() {
		return attrShortName;
	}

	public void print() {
		if (DatabaseHandler.debugMsg)
			Log.v(DatabaseHandler.TAG, "MBAttribute id=" + id + " long=" + attrLongName + " short=" + attrShortName
					+ " booking=" + bookingJobLink);
	}
}
