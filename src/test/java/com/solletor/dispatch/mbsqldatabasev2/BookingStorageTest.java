/*
 * Robolectric tests for the SQLite handlers that store bookings, routes, addresses, attributes and
 * credit cards, all sharing one DatabaseHandler that setUp installs on the app and tearDown
 * closes. The helpers draft and book build rows the way the booking flow does: draft inserts a
 * type-1 booking, then a route and its addresses, and links booking and route both ways; book
 * copies a draft into a type-3 booking with a trip id. The tests then check read-back defaults,
 * that copies get their own route and address rows, and which deletes also remove the linked route
 * and addresses.
 */
package com.solletor.dispatch.mbsqldatabasev2;

import static org.junit.Assert.*;

import java.util.List;

import android.content.ContentValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import digital.dispatch.mobilebookerv2.base.MobileBookerApp;

@RunWith(RobolectricTestRunner.class)
public class BookingStorageTest {
	/**
	 * Every handler below wraps this same object, so a row written through one is read back
	 * through another.
	 */
	private DatabaseHandler db;
	private MBBookingJobDBHandling bkDb;
	private MBRouteDBHandling rtDb;
	private MBAddressDBHandling addrDb;
	private MBAttributeDBHandling attrDb;

	@Before
	public void setUp() {
		MobileBookerApp app = (MobileBookerApp) RuntimeEnvironment.getApplication();
		DatabaseHandler.enableDebugMsg(true);
		// A new handler is set on the app before getDatabase is called, so db is the object the
		// app itself hands out during the test.
		app.setDatabase(new DatabaseHandler(app));
		db = app.getDatabase();
		bkDb = new MBBookingJobDBHandling(db);
		rtDb = new MBRouteDBHandling(db);
		addrDb = new MBAddressDBHandling(db);
		attrDb = new MBAttributeDBHandling(db);
	}

	@After
	public void tearDown() {
		// Closes the shared handler after each test; the last test shows a second handler can be
		// closed on its own without affecting this one.
		db.close();
	}

	/**
	 * Inserts an address with fixed coordinates and returns the id from addAddress, which callers
	 * store as a route's address link.
	 */
	private int address(String house, String street) {
		MBAddress addr = new MBAddress();
		addr.setHouseNumber(house);
		addr.setStreetName(street);
		addr.setLatitude("49.28");
		addr.setLongitude("-123.12");
		return addrDb.addAddress(addr);
	}

	/** BookTaxi's draft: a type-1 job whose route (made on the first address choice) links back to it. */
	private MBBooking draft(String pickupHouse, String dropoffStreet) {
		MBBooking draft = new MBBooking();
		draft.setBookingType(1);
		// The booking is inserted first so that draft.getId() holds its row id when the route is
		// linked back to it.
		bkDb.addBookingJob(draft);
		MBRoute route = new MBRoute();
		// The id returned by addRoute is put on the object so the later updateRoute writes to that
		// row.
		route.setId(rtDb.addRoute(route));
		route.setPickupAddrLink(address(pickupHouse, "Main St"));
		// With a null street the route gets no dropoff link at all.
		if (dropoffStreet != null)
			route.setDropoffAddrLink(address(null, dropoffStreet));
		route.setRouteBookingLink(draft.getId());
		draft.setRouteLink(route.getId());
		// Both updates are needed: the booking row stores the route link and the route row stores
		// the booking link.
		bkDb.updateBookingJob(draft);
		rtDb.updateRoute(route);
		return draft;
	}

	/** BookTaxi.startBookRequest and the server's answer: the draft's copy becomes type 3 with the trip id. */
	private MBBooking book(MBBooking draft, int tripId) {
		// The copy is a new row with its own route, so deleting the draft afterwards leaves it
		// whole.
		MBBooking booked = bkDb.copyBookingJob(draft.getId());
		booked.setBookingType(3);
		booked.setTaxiRideID(tripId);
		// Status 11 is the value the first test expects to read back by trip id.
		booked.setTripStatus(11);
		booked.setTripCreationTime("" + System.currentTimeMillis());
		bkDb.updateBookingJob(booked);
		return booked;
	}

	@Test
	public void bookingIsSavedWithRouteAndAddressesAndReadBackByTripId() {
		attrDb.addAttribute(new MBAttribute("WAGON", "W_1"));
		MBBooking draft = draft("12", "Airport");
		draft.setPhoneNumber("6045550100");
		draft.setRemarks("gate 3");
		bkDb.updateBookingJob(draft);
		// The catalogue holds only WAGON at this point, so index 0 is its id.
		attrDb.linkAttributeToBookingJob(attrDb.getRawAttributes().get(0).getId(), draft.getId());
		MBBooking booked = book(draft, 4711);
		// the draft goes away, as on the next BookTaxi start; the booking keeps its own route
		bkDb.deleteBookingJobById(draft.getId());

		MBBooking found = bkDb.getBookingJobByTripID(4711);
		assertEquals(booked.getId(), found.getId());
		assertEquals(11, found.getTripStatus());
		assertEquals("6045550100", found.getPhoneNumber());
		assertEquals("gate 3", found.getRemarks());
		// Fields never set come back as their stored defaults: null pickup time, asap 1, one taxi,
		// empty dispatched car.
		assertNull(found.getPickupTime());
		assertEquals(1, found.getAsap());
		assertEquals(1, found.getNumTaxis());
		assertEquals("", found.getDispatchedCar());
		MBRoute route = rtDb.getRouteById(found.getRouteLink());
		assertEquals(found.getId(), route.getRouteBookingLink());
		MBAddress pickup = addrDb.getAddressById(route.getPickupAddrLink());
		// toString joins house number and street with a space: "12" and "Main St" give "12 Main
		// St"; unit and landmark were never set.
		assertEquals("12 Main St", pickup.toString());
		assertNull(pickup.getUnit());
		assertNull(pickup.getLandmark());
		assertEquals("Airport", addrDb.getAddressById(route.getDropoffAddrLink()).getStreetName());
		// The attribute was linked to the draft only, so finding it on the booked copy shows
		// copyBookingJob carries attribute links over.
		assertEquals("W_1", attrDb.getAttributesByBookingJobID(found.getId()).get(0).getAttrShortName());
	}

	@Test
	public void favouritesAreListedAndKeptApartFromTheDraftsMadeFromThem() {
		MBBooking draft = draft("12", null);
		MBRoute draftRoute = rtDb.getRouteById(draft.getRouteLink());
		// No favourite exists yet, so the draft's route is not a duplicate.
		assertFalse(rtDb.isRouteDuplicateInFavorite(draftRoute));
		// BookTaxi.favoritRouteAdd
		MBRoute fav = rtDb.copyRoute(draft.getRouteLink());
		// A favourite has no booking link (0) and favourite flag 1; the duplicate check then
		// matches the draft's route by content, since the favourite has its own address rows.
		fav.setRouteBookingLink(0);
		fav.setFavorite(1);
		rtDb.updateRoute(fav);
		assertTrue(rtDb.isRouteDuplicateInFavorite(draftRoute));
		bkDb.deleteBookingJobById(draft.getId());

		List<MBRoute> favourites = rtDb.getAllFavoriteRoutes();
		assertEquals(1, favourites.size());
		assertEquals(fav.getId(), favourites.get(0).getId());
		assertEquals("12 Main St", addrDb.getAddressById(favourites.get(0).getPickupAddrLink()).toString());

		// a draft started from the favourite edits its own pickup in place (BookingMapActivity)
		MBRoute copy = rtDb.copyRoute(fav.getId());
		copy.setFavorite(0);
		rtDb.updateRoute(copy);
		MBAddress pickup = addrDb.getAddressById(copy.getPickupAddrLink());
		pickup.setHouseNumber("99");
		addrDb.updateAddress(pickup);
		// Editing the copy's pickup leaves the favourite's unchanged, showing copyRoute duplicates
		// the address rows.
		assertEquals("12 Main St", addrDb.getAddressById(fav.getPickupAddrLink()).toString());

		// NewBooking's delete
		rtDb.deleteRouteById(fav.getId());
		assertTrue(rtDb.getAllFavoriteRoutes().isEmpty());
		// Deleting the route also deleted its pickup address.
		assertNull(addrDb.getAddressById(fav.getPickupAddrLink()));
	}

	@Test
	public void cardIsDeleted() {
		MBCreditCardDBHandling ccDb = new MBCreditCardDBHandling(db);
		for (String number : new String[] { "1111", "2222" }) {
			ContentValues card = new ContentValues();
			card.put("card_number", number);
			card.put("token", "tok" + number);
			// Cards are inserted as raw rows with only number and token, so the nickname reads
			// back as an empty string.
			db.getWritableDatabase().insert("credit_card", null, card);
		}
		List<MBCreditCard> cards = ccDb.getAllCreditCards();
		assertEquals(2, ccDb.getCreditCardCount());
		assertEquals("", cards.get(0).getNickname());
		ccDb.printAllCreditCards();

		// Deleting the first listed card leaves "2222", so the list is in insertion order here.
		ccDb.deleteCreditCardByID(cards.get(0).getId());
		assertEquals(1, ccDb.getCreditCardCount());
		assertEquals("tok2222", ccDb.getAllCreditCards().get(0).getToken());
	}

	@Test
	public void missingRowsGiveNullAndEmptyLists() {
		// Id 0 and trip 999 never exist, so each lookup returns null and each list lookup an empty
		// list.
		assertNull(rtDb.getRouteById(0));
		assertNull(addrDb.getAddressById(0));
		assertNull(bkDb.getBookingJobByTripID(999));
		assertNull(bkDb.copyBookingJobByTripID(999));
		assertNull(bkDb.copyBookingJob(999));
		assertTrue(bkDb.getBookingJobByBookingType(3).isEmpty());
		assertTrue(attrDb.getAttributesByBookingJobID(1).isEmpty());
		assertTrue(new MBCreditCardDBHandling(db).getAllCreditCards().isEmpty());
	}

	@Test
	public void bookedJobsAreListedNewestFirstAndDeletedByTripIdWithTheirRoute() {
		MBBooking older = book(draft("1", null), 100);
		MBBooking newer = book(draft("2", null), 200);
		List<MBBooking> booked = bkDb.getBookingJobByBookingType(3);
		// The booking made second comes first in the list.
		assertEquals(newer.getId(), booked.get(0).getId());
		assertEquals(older.getId(), booked.get(1).getId());

		// The pickup id is read before the delete, because the route is gone afterwards.
		int pickupId = rtDb.getRouteById(older.getRouteLink()).getPickupAddrLink();
		// Removes the job, its route and the route's pickup address, while trip 200 stays.
		bkDb.deleteBookingJobByTripId(100);
		assertNull(bkDb.getBookingJobByTripID(100));
		assertNull(rtDb.getRouteById(older.getRouteLink()));
		assertNull(addrDb.getAddressById(pickupId));
		assertNotNull(bkDb.getBookingJobByTripID(200));
	}

	@Test
	public void rebookCopiesTheRequestButNotTheTripState() {
		MBBooking done = book(draft("12", "Airport"), 300);
		done.setTripStatus(15);
		done.setDispatchedCar("77");
		done.setIsUnknown(1);
		done.setPaidAmount("25.00");
		done.setAlready_paid(1);
		bkDb.updateBookingJob(done);

		// The rebook keeps the request but resets trip id, unknown flag, paid flag, paid amount
		// and dispatched car, and gets a new route linked to the new booking.
		MBBooking rebook = bkDb.copyBookingJobByTripID(300);
		assertEquals(0, rebook.getTaxiRideID());
		assertEquals(0, rebook.getIsUnknown());
		assertEquals(0, rebook.getAlready_paid());
		assertNull(rebook.getPaidAmount());
		assertEquals("", rebook.getDispatchedCar());
		MBRoute route = rtDb.getRouteById(rebook.getRouteLink());
		assertNotEquals(done.getRouteLink(), route.getId());
		assertEquals(rebook.getId(), route.getRouteBookingLink());

		// BookTaxi.handleNewBooking drops that draft again: the trip in history keeps its route
		bkDb.deleteBookingJobById(rebook.getId());
		MBRoute kept = rtDb.getRouteById(bkDb.getBookingJobByTripID(300).getRouteLink());
		assertEquals("12 Main St", addrDb.getAddressById(kept.getPickupAddrLink()).toString());
	}

	@Test
	public void catalogueRefreshKeepsBookingLinksAndUnlinkingKeepsTheCatalogue() {
		attrDb.addAttribute(new MBAttribute("WAGON", "W_1"));
		attrDb.addAttribute(new MBAttribute("ANIMALS", "D_1"));
		MBBooking draft = draft("12", null);
		int wagon = attrDb.getRawAttributes().get(0).getId();
		attrDb.linkAttributeToBookingJob(wagon, draft.getId());

		// BookTaxi's GetAttributeInfoTask: delete everything by content, insert the server's list
		for (MBAttribute attr : attrDb.getAllAttributes())
			attrDb.deleteAttributeByContent(attr.getAttrLongName(), attr.getAttrShortName());
		attrDb.addAttribute(new MBAttribute("WAGON", "W_1"));
		assertEquals(1, attrDb.getRawAttributes().size());
		List<MBAttribute> linked = attrDb.getAttributesByBookingJobID(draft.getId());
		assertEquals("WAGON", linked.get(0).getAttrLongName());

		// Deleting a linked attribute removes it from the booking but leaves the one catalogue
		// row.
		attrDb.deleteAttribute(linked.get(0));
		assertTrue(attrDb.getAttributesByBookingJobID(draft.getId()).isEmpty());
		assertEquals(1, attrDb.getRawAttributes().size());
	}

	@Test
	public void aSecondHandlerWritesAndClosesWhileTheAppsStaysOpen() {
		book(draft("12", null), 400);
		// GCMIntentService: its own handler re-keys the trip, then closes
		DatabaseHandler service = new DatabaseHandler(RuntimeEnvironment.getApplication());
		MBBookingJobDBHandling serviceDb = new MBBookingJobDBHandling(service);
		MBBooking job = serviceDb.getBookingJobByTripID(400);
		job.setTaxiRideID(401);
		serviceDb.updateBookingJob(job);
		service.close();

		assertNull(bkDb.getBookingJobByTripID(400));
		assertEquals(job.getId(), bkDb.getBookingJobByTripID(401).getId());
	}
}
