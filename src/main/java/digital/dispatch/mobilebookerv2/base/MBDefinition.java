/*
 * Gathers app-wide constants: payment and account-password levels, two separate trip status
 * numberings, intent bundle keys, activity request codes, fragment and tab tags, text truncation
 * settings, and card request types whose string form is a numeric code. The int and String fields
 * are compile-time constants, so Java copies their values into the classes that use them, and
 * changing one means those classes must be recompiled.
 */
package digital.dispatch.mobilebookerv2.base;

public class MBDefinition {
	/**
	 * Requirement levels 0 to 2; MBConfig.mandatoryCC returns PAYMENT_NOT_REQUIRE when nothing is
	 * stored.
	 */
	public static final int PAYMENT_NOT_REQUIRE = 0;
	public static final int PAYMENT_CC_REQUIRE = 1;
	public static final int PAYMENT_REQUIRE = 2;
	/**
	 * These two payment codes, 1051 and 1052, are a separate numbering from the 0 to 2 requirement
	 * levels above.
	 */
	public static final int PAYMENT_ACCOUNT = 1052;
	public static final int PAYMENT_CREDIT_CARD = 1051;
	
	/**
	 * The TRIP_STATUS values run 1 to 5 and the MB_STATUS values 11 to 16, so the two sets never
	 * share a number.
	 */
	public static final int TRIP_STATUS_BOOKED = 1;
	public static final int TRIP_STATUS_DISPATCHING = 2;
	public static final int TRIP_STATUS_ACCEPTED = 3;
	public static final int TRIP_STATUS_ARRIVED = 4;
	public static final int TRIP_STATUS_COMPLETE = 5;
	
	public static final int MDT_MAX_SEQUENCE_NUM = 255;
	public static final long QUERY_SERVER_TIME_INTERVAL = 180000L;
	public static final long MAX_TIME_INTERVAL = 600000L;
	
	public static final String CREDIT_CARD_BUNDLE = "CREDITCARDBDL";
	public static final String CREDIT_CARD_ID 		= "CREDITCARDID";
	
	public static final int MB_STATUS_BOOKED = 11;
	public static final int MB_STATUS_ACCEPTED = 12;
	public static final int MB_STATUS_ARRIVED = 13;
	public static final int MB_STATUS_IN_SERVICE = 14;
	public static final int MB_STATUS_COMPLETED = 15;
	/**
	 * CancelJobTask stores this status on the local booking once the server reports the trip
	 * cancelled.
	 */
	public static final int MB_STATUS_CANCELLED = 16;
	
	// constants for the favourite table
	public static final int MB_IS_FAVORITE = 1;
	public static final int MB_NOT_FAVORITE = 0;
	
	public static final String MB_FGMT_TAG_NEW_BOOK = "new_booking";
	public static final String MB_FGMT_TAG_SETTING = "settings";
	public static final String MB_FGMT_TAG_TRACK = "track_bookings";
	public static final String MB_FGMG_TAG_BOOKING = "book_taxi";
	
	public static final boolean MB_TAXIRIDE_ID = true;
	/**
	 * Defined as the negation of MB_TAXIRIDE_ID, so the two flags always differ.
	 */
	public static final boolean MB_NORMAL_ID = !MB_TAXIRIDE_ID;
	
	// There might be multiple job booked at the same time, so there should be some indicators to show the 
	// current booking progress.
	public static final int MB_JOB_BOOKED = 2;
	/**
	 * Together with MB_JOB_BOOKEDWITHTRIPID (3), the three booking-progress values 1, 2 and 3 are
	 * distinct.
	 */
	public static final int MB_JOB_BOOKING = 1;
		
	public static final String MB_TRANSFER_JOB = "taxiRideID";
	public static final String MB_TRANSFER_ROUTE = "routeID";
	
	public static final int MB_JOB_BOOKEDWITHTRIPID = 3;
	
	/**
	 * The backslash is written escaped, so the array holds six one-character strings.
	 */
	public static final String[] SPECIAL_CHAR_TO_REMOVE = {"%", "[", "]", 
															"<", ">", "\\"};
	/**
	 * With 13 pixels per character, the 55-pixel allowance works out to about four characters.
	 */
	public static final int TRUNCATE_ALLOWED_WIDTH_DIFFERENCE = 55;
	public static final int TRUNCATE_APPROXIMATE_PIXEL_PER_CHARACTER = 13;
	public static final int TRUNCATE_NUMBER_OF_REPLACE_CHARACTER = 3;	
	
	// Bundle key
	public static final String TIME_BUNDLE = "TIMEBDL";
	public static final String ADDRESS_BUNDLE = "ADDRESSBDL";
	public static final String PAYMENT_BUNDLE = "PAYMENTBDL";
	public static final String ADDITIONAL_INFO_BUNDLE = "ADDITIONBDL";
	
	public static final String TIME_SELECTED = "SELECTEDTIME";
	public static final String ADDRESS_TYPE = "ADDRESSTYPE";
	public static final String ADDITIONAL_INFO_TEXT = "ADDITIONTEXT";
	public static final String ADDRESS_FORMAT = "ADDRESSFORMAT";
	public static final String PAYMENT_TRID = "PAYMENTTRID";
	public static final String ADDRESS_ID			= "ADDRESSID";
	public static final String ADDRESS_RETURN_ID	= "ADDRESSRETURNID";
	
	public static final int ADDRESS_TYPE_PICKUP = 1;
	public static final int ADDRESS_TYPE_DROPOFF = 2;
		
	// Request code
	public static final int ADDRESS_MAP_REQUEST = 101;
	public static final int TIME_REQUEST = 102;
	public static final int ADDITIONAL_INFO_REQUEST = 103;
	public static final int CREDIT_CARD_REQUEST = 104;
	public static final int PAYMENT_REQUEST = 105;
	
	public static final int MB_BOOK_SUCCESS = 0;
	public static final int MB_BOOK_FAILED = 1;
	
	// confirm and edit trip details constants
	public static final int DETAIL_STATUS_IN_SERVICE = 1;
	public static final int DETAIL_STATUS_COMPLETE = 2;
	public static final int DETAIL_STATUS_CANCEL = 3;
	public static final int DETAIL_STATUS_NO_SHOW = 4;
	public static final int DETAIL_STATUS_FORCE_COMPLETE = 5;
	public static final int DETAIL_OTHER_IGNORE = 6;
	
	// customer account password 
	public static final int ACC_NO_PASSWORD = 0;
	public static final int ACC_PASSWORD_OPTIONAL = 1;
	public static final int ACC_ALWAYS_PASSWORD = 2;
	public static final int ACC_NO_ACCOUNT = 3;
	
	// register service constants
	public static final String REGISTER_DONE = "REGISTER_DONE";
	public static final String REGISTER_WAITING = "REGISTER_WAITING";
	
	// tab constants
	public static final String MB_TAB_TRACK = "track";
	public static final String MB_TAB_BOOK = "book";
	public static final String MB_TAB_SETTING = "setting";
	
	// map address edit dialog constants
	public static final int MAP_ADDRESS_EDIT_REQUEST = 1;
	public static final String MAP_ADDRESS_EDIT_BUNDLE = "MAPADDRESSEDITBUNDLE";
	public static final String MAP_ADDRESS_TYPE = "ADDRESSTYEP";
	
	// map address show bundle
	public static final String MAP_ADDRESS_BUNDLE 	= "MAPADDRESSBUNDLE";
	public static final String MAP_ADDRESS_DETAIL	= "ADDRESSDETAIL";
	public static final String MAP_ADDRESS_UNIT_NUM = "UNITNUM";
	
	/**
	 * toString returns the code rather than the constant name, so DeleteCard prints as "3"; name()
	 * still returns "DeleteCard".
	 */
	public enum ccRequestType {
		AddCard("2"),
		DeleteCard("3"),
		EditCard("4");
		
		private final String typeID;
		ccRequestType(String tID) {
			typeID = tID;
		}
		public String toString() {
			return typeID;
		}
	}
}
