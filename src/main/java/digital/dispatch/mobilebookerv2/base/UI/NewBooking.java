/*
 * Shows the new-booking screen: a book-taxi button, an info dialog, an optional rates view and a
 * list of favourite routes read from the database. createViewFromDatabase loads every favourite
 * route and its pickup address into two parallel lists. CreateFavouriteView turns them into a
 * vertical stack of buttons whose view id is the route id. That id links the parts: a tap passes
 * it to goToBooking, and the long-press menu item carries it, so the chosen route can be deleted
 * and the list rebuilt. goToBooking swaps this fragment for a new BookTaxi fragment in the
 * MainActivity container, and onResume can redirect there or to tracking at once, based on
 * MainActivity's flags.
 */
package digital.dispatch.mobilebookerv2.base.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBAddress;
import com.solletor.dispatch.mbsqldatabasev2.MBAddressDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBRoute;
import com.solletor.dispatch.mbsqldatabasev2.MBRouteDBHandling;

import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;

import java.util.ArrayList;
import java.util.List;

public class NewBooking extends Fragment {
    private DatabaseHandler mDb = null;
    /**
     * Set only by createViewFromDatabase; onContextItemSelected skips the delete while it is still
     * null.
     */
    private MBRouteDBHandling mRouteDb = null;
    private MBAddressDBHandling mAddrDb = null;
    private View fragmentView;
    private Activity mOwnerActivity;
    private static String TAG="NewBooking";

    /**
     * Create a new instance of NewBooking.
     */
    public static NewBooking newInstance() {
    	NewBooking fragment = new NewBooking();

        return fragment;
    }
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView ( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {

        final View v = inflater.inflate ( R.layout.page_new_booking, container, false );

        Button btnBookTaxi = (Button)v.findViewById(R.id.btn_book_taxi);
        Button btnInfo = (Button)v.findViewById(R.id.btn_new_book_info);
        btnBookTaxi.setOnClickListener ( new View.OnClickListener () {
            public void onClick ( final View v ) {
                // Starts a booking with both routeID and taxiRideID set to 0.
                goToBooking (0,false);
            }
        } );
        btnInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
                .setTitle(R.string.information)
                .setMessage(R.string.new_booking_info)
                .setCancelable(true)
                .setPositiveButton(R.string.positive_button, null)
                .create()
                .show();
			}
        });
        fragmentView= v;
        // The list is built only after fragmentView is set, because it fills that view. On failure
        // a non-cancelable error dialog appears, but the screen is still returned.
        if(!createViewFromDatabase()){
            new AlertDialog.Builder(getActivity())
            .setTitle(R.string.err)
            .setMessage(R.string.new_booking_err_database)
            .setCancelable(false)
            .setPositiveButton(R.string.positive_button, null)
            .show();
        }
		// The rates view is shown only when the rates string resource has text.
		if(getActivity().getString(R.string.rates).length() == 0){
	        v.findViewById (R.id.rates).setVisibility(View.GONE);
		}
		else{
	        v.findViewById (R.id.rates).setVisibility(View.VISIBLE);
		}
        return v;
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      // The header is the remove string followed by the button's label and a question mark. The
      // single item takes the button's id, which is the route id.
      menu.setHeaderTitle(this.getString(R.string.remove)+ ((Button) v).getText() + "?");
      menu.add(0, v.getId(), 0, this.getString(R.string.delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;

        // The item is matched by its title because its id holds the route id, not a fixed menu id.
        // Other items return false so normal menu handling continues.
        if (item.getTitle().toString().equalsIgnoreCase(this.getString(R.string.delete))) {
            if(mRouteDb!=null){
                mRouteDb.deleteRouteById(item.getItemId());
            }
            if(!createViewFromDatabase()){
                new AlertDialog.Builder(getActivity())
                .setTitle(R.string.err)
                .setMessage(R.string.new_booking_err_database)
                .setCancelable(false)
                .setPositiveButton(R.string.positive_button, null)
                .show();
            }
            result = true;
        }
        return result;
    }

    private enum position{single,top, middle, bottom};

    /**
     * numOfFav is the size of addrList, so ids and addrList share indexes. Zero gives one
     * placeholder button with no click action, one gives a single row, two give top and bottom
     * rows, and more give top, middle rows and bottom.
     */
    private void CreateFavouriteView(int numOfFav, View v, List<MBAddress> addrList, List<Integer> ids){
    	LinearLayout llFav = (LinearLayout) v.findViewById(R.id.ll_fav);
    	// Clears earlier buttons so rebuilding after a delete does not duplicate rows.
    	llFav.removeAllViewsInLayout();
    	if(numOfFav<=0){
    	    LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		Button btnSingle = (Button) inflater.inflate(R.layout.btn_row_single, null);
    		btnSingle.setText(this.getResources().getString(R.string.no_favourite));
    		llFav.addView(btnSingle);
    	}
    	else if(numOfFav ==1) {
    		createButtonView(position.single,ids.get(0), llFav, addrList.get(0));
    	}
    	else if(numOfFav ==2){
    		createButtonView(position.top,ids.get(0), llFav, addrList.get(0));
    		createButtonView(position.bottom,ids.get(1), llFav, addrList.get(1));
    	}
    	else{
    		createButtonView(position.top,ids.get(0), llFav, addrList.get(0));
    		int i = 1;
    		// With four favourites, index 0 is the top row, the loop makes rows 1 and 2 middle
    		// rows and stops at i = 3, which becomes the bottom row.
    		for(i = 1; i < addrList.size()-1 ; i++){
        		createButtonView(position.middle, ids.get(i), llFav, addrList.get(i));
    		}
    		createButtonView(position.bottom,ids.get(i), llFav, addrList.get(i));
    	}
    }
    private void createButtonView(position pos, final int id, LinearLayout ll, MBAddress address){
	    LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Button btn;
		switch(pos){
		case single:
			btn = (Button) inflater.inflate(R.layout.btn_row_single, null);
			break;
		case top:
    		btn = (Button) inflater.inflate(R.layout.btn_row_top, null);
			break;
		case middle:
    		btn = (Button) inflater.inflate(R.layout.btn_row_mid, null);
			break;
		case bottom:
    		btn = (Button) inflater.inflate(R.layout.btn_row_bot, null);
			break;
		default:
    		btn = (Button) inflater.inflate(R.layout.btn_row_single, null);
    		break;
		}
    	// The landmark name is preferred as the label; without one, the address's own string form
    	// is shown.
    	if(address.getLandmark() != null){
    		btn.setText(address.getLandmark());
    	}else{
    		btn.setText(address.toString());
    	}
    		
    	// The route id doubles as the view id so the click handler and the context menu can
    	// recover it.
    	btn.setId(id);
    	btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToBooking(id,false);
            }
        });
    	ll.addView(btn);
    	// Enables the long-press delete menu; the empty-list placeholder is never registered, so
    	// it has no such menu.
    	registerForContextMenu(btn);
    }
    

    /**
     * Returns true only after the database was reached and the buttons were rebuilt. A missing
     * activity, application or database returns false and logs the cause when the enable_log
     * resource is 1.
     */
    private boolean createViewFromDatabase(){

    	boolean result = false;
    	
    	List<Integer> ids = new ArrayList<Integer>();
    	List<MBAddress> addrList = new ArrayList<MBAddress>(); 
    	MobileBookerApp mbApp;
    	mOwnerActivity = getActivity();
    	if(mOwnerActivity!=null){
        	mbApp = (MobileBookerApp)mOwnerActivity.getApplication();
			if(mbApp!=null){
				mDb = mbApp.getDatabase();
	    		if(mDb!=null){
	    			// New handlers are built on each call, so they wrap the database handler just
	    			// fetched.
	    			mRouteDb = new MBRouteDBHandling(mDb);
	    			mAddrDb = new MBAddressDBHandling(mDb);
	        		List<MBRoute> routeList= mRouteDb.getAllFavoriteRoutes();
	        		for(int i=0;i<routeList.size();i++){
	        			ids.add(routeList.get(i).getId());
	        			// Each route adds its pickup address, looked up by the route's link, at
	        			// the same index as its id.
	        			addrList.add(mAddrDb.getAddressById(routeList.get(i).getPickupAddrLink()));
	        		}
	        		CreateFavouriteView(addrList.size(), fragmentView, addrList, ids);
	        		result = true;
	    		}
	    		else{
	    			if(Integer.parseInt(this.getResources().getString(R.string.enable_log))==1){Log.e(TAG, "NewTaxi-Favorite:Cannot get database");}
	    		}
			}else{
				if(Integer.parseInt(this.getResources().getString(R.string.enable_log))==1){Log.e(TAG, "NewTaxi-Favorite:Cannot get application");}
			}
    	}			    	
    	else{
    		if(Integer.parseInt(this.getResources().getString(R.string.enable_log))==1){Log.e(TAG, "NewTaxi-Favorite:Cannot get activity");}
    	}
    	return result;
    }


    
    @Override
    public void onResume(){
    	super.onResume();
    	MainActivity act = (MainActivity) this.getActivity();
    	act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	// MainActivity's flags can redirect straight away. Tracking is checked first; otherwise a
    	// pending booking reopens with mBookID as a taxi ride id.
    	if(act.isSwitchToTracking()){
    		act.switchToTrackingView();
    	}else if(act.isSwitchToBooking()){
    		goToBooking(act.mBookID,true);
    	}
    }
    private void goToBooking (int id, boolean isJob) {
        final MainActivity act = (MainActivity)getActivity ();
    	final Bundle arguments = new Bundle();
    	// A job reopens an existing ride: routeID is 0 and taxiRideID carries the id. Otherwise
    	// the id is a favourite route and taxiRideID is 0, so goToBooking(17,false) sends routeID
    	// 17 and taxiRideID 0.
    	if(isJob==true){
            arguments.putInt ( "routeID", 0 );
            arguments.putInt ( "taxiRideID", id);
    	}else{
            arguments.putInt ( "routeID", id);
            arguments.putInt ( "taxiRideID", 0 );
    	}

        final FragmentTransaction ft = getFragmentManager ().beginTransaction ();
        // A "book_taxi" fragment the manager still holds is active, so it can take no new
        // arguments and cannot be added again: it is removed, and a new one is created.
        Fragment newFragment = getFragmentManager ().findFragmentByTag ( "book_taxi" ),
                 currentFragment = act.getSupportFragmentManager ().findFragmentById ( R.id.simple_fragment );
        if(newFragment!=null){
            ft.remove ( newFragment );
        }
        newFragment = BookTaxi.newInstance ( );
        act.backStackPush ( "book", ft );
        newFragment.setArguments(arguments);
        // The current fragment is detached rather than removed, so the fragment manager keeps it
        // and it can be reattached later instead of recreated.
        ft.detach ( currentFragment );
        ft.add ( R.id.simple_fragment, newFragment, "book_taxi" );
        ft.commit ( );
    }


}
