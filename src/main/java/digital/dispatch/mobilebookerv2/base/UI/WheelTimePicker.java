/*
 * Lets the user pick a pickup date and time on scrolling wheels and hands it back to the calling
 * activity. The start time arrives as a long in the intent bundle and is held in selectedTime.
 * Each switch of the hour format rebuilds the wheels from selectedTime, and the wheel listeners
 * write the wheel positions back into it. The date menu must be built in onResume or
 * onRestoreInstanceState before the hour-format radio group builds the wheels. On Set,
 * getWheelTime combines date, hour, minute and AM/PM; a past time shows an error dialog, otherwise
 * the millis go back under the same bundle keys with RESULT_OK.
 */
package digital.dispatch.mobilebookerv2.base.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.markupartist.android.widget.ActionBar;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.UserConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelTimePicker extends Activity implements View.OnClickListener
{
	private String[] wheelDateMenu;
	private String[] wheelHourMenu;
	/**
	 * Index equals minute: entry i is i zero-padded (filled in onCreate), so getWheelTime can
	 * parse the label back to the minute.
	 */
	private String[] wheelMinuteMenu = new String[60];
	/**
	 * Order matches Calendar.AM (0) and Calendar.PM (1), so the AM_PM field is used directly as
	 * this wheel's index.
	 */
	private String[] wheelAmPmMenu = new String[]
	{ "AM", "PM" };
	/**
	 * Parallel to wheelDateMenu: index 0 is now and index i is i days later; getWheelTime takes
	 * only year, month and day from the entry.
	 */
	private ArrayList<Calendar> wheelDate;

	private RadioGroup rdgHourFormat;
	private Button btnCancel;
	private Button btnSetTime;

	/**
	 * True when the hour wheel shows 12-hour labels beside an AM/PM wheel; set by the two format
	 * methods and read by getWheelTime.
	 */
	private boolean isAmPm;
	/**
	 * Set while a drag runs so changedListener skips per-item updates; the scroll-finished
	 * callback then makes one update.
	 */
	private boolean wheelScrolled = false;
	
	/**
	 * Source for rebuilding the wheels when the format changes, kept in step with the wheels by
	 * the listeners.
	 */
	private Calendar selectedTime = Calendar.getInstance();
	
	/**
	 * Days after today offered on the date wheel, giving 15 entries in all.
	 */
	private static final int FUTURE_BOOKING_RANGE = 14;
	private BroadcastReceiver bcReceiver;
	private DatabaseHandler mDb;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_time_wheel_picker);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		final MobileBookerApp app = (MobileBookerApp)getApplication();
		mDb = app.getDatabase();
		// Falls back to a handler created for this activity when the application holds none.
		if(mDb == null)
			mDb = new DatabaseHandler(this);
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.time_actionbar);
		actionBar.setTitle(R.string.pick_up_time);

		isAmPm = UserConfig.isAmPM(this);

		rdgHourFormat = (RadioGroup) findViewById(R.id.rdg_hour_format);
		rdgHourFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == R.id.rdb_12hr)
				{
					UserConfig.setIsAmPm(WheelTimePicker.this, true);
					changeToAmPmFormat();
				}
				else if (checkedId == R.id.rdb_24hr)
				{
					UserConfig.setIsAmPm(WheelTimePicker.this, false);
					changeToHourFormat();
				}
			}
		});
		
		// The caller must pass a bundle under TIMEBDL holding SELECTEDTIME; without it
		// getBundleExtra returns null and the next line throws.
		Bundle dataBundle = getIntent().getBundleExtra("TIMEBDL");
		selectedTime.setTimeInMillis(dataBundle.getLong("SELECTEDTIME"));

		btnCancel = (Button) findViewById(R.id.btn_time_cancel);
		btnSetTime = (Button) findViewById(R.id.btn_time_set);

		btnCancel.setOnClickListener(this);
		btnSetTime.setOnClickListener(this);

		for (int i = 0; i < 60; i++)
		{
			wheelMinuteMenu[i] = String.format("%02d", i);
		}
		
		//Register the generic receiver for GCM messages.
		bcReceiver = CommonUtilities.getGenericReceiver(this,mDb);
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(
			      bcReceiver, new IntentFilter(CommonUtilities.gcmType.message.toString()));
	}

	@Override
	public void onResume()
	{
		// Rebuilt on every resume so index 0 and the labels follow the current day; the first
		// entry shows the today string instead of a formatted date.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd");
		wheelDate = new ArrayList<Calendar>();
		ArrayList<String> wheelDateMenuArrayList = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		wheelDate.add(cal);
		wheelDateMenuArrayList.add(getResources().getString(R.string.today));
		for (int i = 1; i <= FUTURE_BOOKING_RANGE; i++)
		{
			Calendar tempCal = Calendar.getInstance();
			tempCal.add(Calendar.DAY_OF_MONTH, i);
			Date tempDate = tempCal.getTime();
			wheelDate.add(tempCal);
			wheelDateMenuArrayList.add(sdf.format(tempDate));
		}
		wheelDateMenu = wheelDateMenuArrayList.toArray(new String[wheelDateMenuArrayList
				.size()]);

		// When this changes the checked button, the radio group listener stores the format and
		// builds the wheels from selectedTime, so the date menu above must already exist.
		if (rdgHourFormat != null)
		{
			if (isAmPm)
			{
				rdgHourFormat.check(R.id.rdb_12hr);
			}
			else
			{
				rdgHourFormat.check(R.id.rdb_24hr);
			}
		}
		CommonUtilities.checkLateTrip(this, mDb, -1);
		super.onResume();

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd");
		wheelDate = new ArrayList<Calendar>();
		ArrayList<String> wheelDateMenuArrayList = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		wheelDate.add(cal);
		wheelDateMenuArrayList.add(getResources().getString(R.string.today));
		for (int i = 1; i <= FUTURE_BOOKING_RANGE; i++)
		{
			Calendar tempCal = Calendar.getInstance();
			tempCal.add(Calendar.DAY_OF_MONTH, i);
			Date tempDate = tempCal.getTime();
			wheelDate.add(tempCal);
			wheelDateMenuArrayList.add(sdf.format(tempDate));
		}
		wheelDateMenu = wheelDateMenuArrayList.toArray(new String[wheelDateMenuArrayList
				.size()]);
		
		// Built before super so the date menu is ready if restoring view state fires the format
		// listener and rebuilds the wheels.
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
			      bcReceiver);
		super.onDestroy();
	}

	private void updateStatus()
	{
		// A format change rebuilds the wheels from selectedTime, so it follows the wheels.
		selectedTime.setTimeInMillis(getWheelTime());
	}

	/**
	 * One listener is shared by every wheel, so any wheel's drag sets and clears the same flag.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener()
	{
		@Override
		public void onScrollingStarted(WheelView wheel)
		{
			wheelScrolled = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel)
		{
			wheelScrolled = false;
			updateStatus();
		}
	};

	private final OnWheelChangedListener changedListener = new OnWheelChangedListener()
	{
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue)
		{
			// During a drag only the final position counts; onScrollingFinished records it.
			if (!wheelScrolled)
			{
				updateStatus();
			}
		}
	};

	/**
	 * Starts from the current time, so seconds and milliseconds carry over from now; only date,
	 * hour and minute are replaced, the date taken from the date wheel's entry and hour and minute
	 * parsed from the labels.
	 */
	private long getWheelTime()
	{
		Calendar selectedDate = wheelDate.get(getWheelValue(R.id.wheel_date));
		Calendar cal = Calendar.getInstance();
		int hour = Integer.parseInt(wheelHourMenu[getWheelValue(R.id.wheel_hour)]);
		int min = Integer.parseInt(wheelMinuteMenu[getWheelValue(R.id.wheel_minute)]);
		
		// Convert the 12-hour wheel value to hour of day
		if(isAmPm)
		{
			// Example: "12" AM gives 0, "12" PM gives 12, "03" PM gives 15.
			if(hour == 12)
				hour = 0;
			if(wheelAmPmMenu[getWheelValue(R.id.wheel_ampm)].equalsIgnoreCase("PM"))
				hour += 12;
		}
		cal.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH), hour, min);

		return cal.getTimeInMillis();
	}

	private void changeToHourFormat()
	{
		wheelHourMenu = new String[24];
		for (int i = 0; i < 24; i++)
		{
			wheelHourMenu[i] = String.format("%02d", i);
		}
		
		Calendar now = Calendar.getInstance();
		// Day offset from today is used directly as the date wheel index (0 = today, 1..14 ahead).
		// DAY_OF_YEAR restarts at 1, so a day in the next year counts this year's days in.
		int date = selectedTime.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
		// Example: now is day 364 of a 365-day year and the selected day is day 2 of next year: 2
		// - 364 + 365 = 3, the fourth date entry.
		if (selectedTime.get(Calendar.YEAR) > now.get(Calendar.YEAR))
			date += now.getActualMaximum(Calendar.DAY_OF_YEAR);
		// HOUR is 0 to 11; adding 12 for PM gives the 0 to 23 index into the 24-entry menu, e.g. 3
		// PM becomes 15.
		int hr = selectedTime.get(Calendar.HOUR);
		int min = selectedTime.get(Calendar.MINUTE);
		int amPm = selectedTime.get(Calendar.AM_PM);
		
		if(amPm == Calendar.PM)
			hr += 12;
		
		// Tells getWheelTime to read the hour label as hour of day with no AM/PM wheel.
		isAmPm = false;

		showHoursWheel(date, hr, min);
	}

	private void changeToAmPmFormat()
	{
		// Index i still matches Calendar.HOUR (0 to 11); only label 0 becomes "12", so midnight
		// and noon both sit at index 0.
		wheelHourMenu = new String[12];
		for (int i = 0; i < 12; i++)
		{
			wheelHourMenu[i] = String.format("%02d", i);
		}
		wheelHourMenu[0] = "12";
		
		Calendar now = Calendar.getInstance();
		// Same day-offset rule as in changeToHourFormat.
		int date = selectedTime.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
		if (selectedTime.get(Calendar.YEAR) > now.get(Calendar.YEAR))
			date += now.getActualMaximum(Calendar.DAY_OF_YEAR);
		int hr = selectedTime.get(Calendar.HOUR);
		int min = selectedTime.get(Calendar.MINUTE);
		int amPm = selectedTime.get(Calendar.AM_PM);


		isAmPm = true;
		showAmPmWheel(date, hr, min, amPm);
	}

	private void showHoursWheel(int date, int hr, int min)
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_time_wheel);
		LayoutInflater inflater = (LayoutInflater) getSystemService(
		      Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout wheel = (LinearLayout) inflater
		      .inflate(R.layout.layout_wheel_hours, ll, false);
		// Replaces whichever wheel layout was shown; the wheels must be in the view hierarchy
		// before the init calls, which find them by id on the activity.
		ll.removeAllViews();
		ll.addView(wheel);
		initDateWheel(R.id.wheel_date, date);
		initHourWheel(R.id.wheel_hour, hr);
		initMinuteWheel(R.id.wheel_minute, min);
	}

	private void showAmPmWheel(int date, int hr, int min, int amPm)
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_time_wheel);
		LayoutInflater inflater = (LayoutInflater) getSystemService(
		      Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout wheel = (LinearLayout) inflater
		      .inflate(R.layout.layout_wheel_am_pm, ll, false);
		// Same replacement as showHoursWheel, with the layout that carries the AM/PM wheel.
		ll.removeAllViews();
		ll.addView(wheel);
		initDateWheel(R.id.wheel_date, date);
		initHourWheel(R.id.wheel_hour, hr);
		initMinuteWheel(R.id.wheel_minute, min);
		initAmPmWheel(R.id.wheel_ampm,amPm);
	}

	private void initDateWheel(int id, int date)
	{
		WheelView wheel = (WheelView) findViewById(id);
		// wheelDateMenu must already be built by onResume or onRestoreInstanceState.
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(this, wheelDateMenu));
		wheel.setVisibleItems(5);
		// The position is set before the listeners are added, so this initial placement does not
		// call updateStatus; the other init methods keep the same order.
		wheel.setCurrentItem(date);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
	}

	private void initHourWheel(int id, int hr)
	{
		WheelView wheel = (WheelView) findViewById(id);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(this, wheelHourMenu));
		wheel.setVisibleItems(5);
		wheel.setCurrentItem(hr);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
	}

	private void initMinuteWheel(int id, int min)
	{
		WheelView wheel = (WheelView) findViewById(id);
		wheel.setViewAdapter(
		      new ArrayWheelAdapter<String>(this, wheelMinuteMenu));
		wheel.setVisibleItems(5);
		wheel.setCurrentItem(min);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
	}
	
	private void initAmPmWheel(int id, int amPm)
	{
		WheelView wheel = (WheelView) findViewById(id);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(this, wheelAmPmMenu));
		wheel.setVisibleItems(5);
		wheel.setCurrentItem(amPm);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
	}

	private WheelView getWheel(int id)
	{
		return (WheelView) findViewById(id);
	}

	private int getWheelValue(int id)
	{
		// Index of the shown item, which getWheelTime uses to look up the label or the date entry.
		return getWheel(id).getCurrentItem();
	}

	@Override
	public void onClick(View v)
	{
		Intent timeIntent = new Intent();
		Bundle timeBundle = new Bundle();

		if (v.getId() == R.id.btn_time_cancel)
		{
			// No setResult call, so the caller gets the default cancelled result.
			finish();
		}
		else if (v.getId() == R.id.btn_time_set)
		{
			// Shadows the field; this value is read straight from the wheels, not from the stored
			// selectedTime.
			long selectedTime = getWheelTime();
			if(selectedTime < System.currentTimeMillis())
			{
				// With a null listener the button only closes the dialog and the picker stays open
				// for another choice.
				new AlertDialog.Builder(this)
				.setTitle(R.string.err)
				.setMessage(R.string.wheel_time_past_time_invalid)
				.setCancelable(false)
				.setPositiveButton(R.string.positive_button, null)
				.show();
			}
			else
			{
				// Same keys as the incoming bundle, so the caller reads the result the way it
				// wrote the input.
				timeBundle.putLong("SELECTEDTIME", selectedTime);
				timeIntent.putExtra("TIMEBDL", timeBundle);

				setResult(RESULT_OK, timeIntent);
				finish();
			}
		}
	}
}
