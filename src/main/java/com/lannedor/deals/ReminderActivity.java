/*
 * Lets the user set, change or remove a reminder for the one voucher named by the "voucher_nid"
 * intent extra. onCreate loads the voucher, its expiry and any saved reminder into
 * reminderCalendar. The date and time pickers write into the mYear..mMinute fields, updateReminder
 * copies those into the calendar, and updateDisplay copies them back so the next picker opens on
 * the current value. Save stores the reminder through ADAHandler only if it falls between now and
 * the expiry; otherwise it shows a toast and the screen stays open.
 */
package com.lannedor.deals;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class ReminderActivity extends ADAactivity {

	TextView expiry_date;
	CheckBox reminder_enable;
	Button reminder_date, reminder_time;
	EditText title;
	Voucher voucher;
	
	Calendar reminderCalendar;
	Calendar expiryCalendar;
	
	final int TIME_DIALOG_ID = 0;
	final int DATE_DIALOG_ID = 1;

	/**
	 * These picker fields mirror reminderCalendar; mMonth is zero-based like Calendar.MONTH, so
	 * January is 0.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateReminder();
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateReminder();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity_show = SHOW_REMINDER;
		super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_conf);
        
        title = (EditText) findViewById(R.id.reminder_title);
        expiry_date = (TextView) findViewById(R.id.remidner_expiry_date);
        reminder_enable = (CheckBox) findViewById(R.id.reminder_enable_check);
        reminder_date = (Button) findViewById(R.id.reminder_me_date);
        reminder_time = (Button) findViewById(R.id.reminder_me_time);
        
		String voucher_nid = getIntent().getStringExtra("voucher_nid");
		boolean changecheck = getIntent().getBooleanExtra("change_check", false);
		voucher = ADAHandler.allVouchers.get(voucher_nid);
		expiry_date.setText(voucher.myexpire_time);
		
		expiryCalendar = Calendar.getInstance();
	    expiryCalendar.setTime(voucher.expire_date);
	    
        reminderCalendar = Calendar.getInstance();
        // The default reminder is one week ahead: 7*24*60*60*1000 = 604,800,000 ms added to the
        // current time.
        long reminderTime = reminderCalendar.getTimeInMillis()+7*24*60*60*1000;
        reminderCalendar.set(Calendar.SECOND, 0);
        
        JSONObject remind_param = ADAHandler.allreminder.get(voucher.unique_id);
        // With no saved reminder, the checkbox follows the "change_check" extra (false if absent)
        // and the week-ahead default is used. With a saved reminder, the box is checked and its
        // "reminder_time" is used, falling back to the default if that key is missing.
        if(remind_param==null) {
        	reminder_enable.setChecked(changecheck);
        	reminderCalendar.setTimeInMillis(reminderTime);
        } else {
        	reminder_enable.setChecked(true);
        	long mytimestamp = remind_param.optLong("reminder_time", reminderTime);
            reminderCalendar.setTimeInMillis(mytimestamp);
        }
	    // Seconds are zeroed after the time is chosen, so 10:15:42 becomes 10:15:00.
	    reminderCalendar.set(Calendar.SECOND, 0);
		enableNavBackBtn();
        enableNavActionBtn("Save");
        setNavTitile("Reminder");
        
        initVoucher();
        // Passing null runs the enable logic once, which fills the buttons and the picker fields.
        onEnableReminder(null);
	}
	
	// applies the picked date and time to the reminder and refreshes the buttons
	private void updateReminder() {
		// Only year through minute are set, so the seconds zeroed in onCreate stay zero.
		reminderCalendar.set(mYear, mMonth, mDay, mHour, mMinute);
		updateDisplay();
	}

	// shows the reminder date and time on the buttons and syncs the picker fields
	private void updateDisplay() {
		if(reminder_enable.isChecked()) {
			reminder_date.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(reminderCalendar.getTime()));
			reminder_time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(reminderCalendar.getTime()));
		} else {
			reminder_date.setText("--");
			reminder_time.setText("--");
		}
		mYear = reminderCalendar.get(Calendar.YEAR);
		mMonth = reminderCalendar.get(Calendar.MONTH);
		mDay = reminderCalendar.get(Calendar.DAY_OF_MONTH);
		mHour = reminderCalendar.get(Calendar.HOUR_OF_DAY);
		mMinute = reminderCalendar.get(Calendar.MINUTE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	public void onReminderDate(View v) {
		// Picking a date or time turns the reminder on, so the box is checked and the fields are
		// refreshed before the dialog opens.
		reminder_enable.setChecked(true);
		updateDisplay();
		showDialog(DATE_DIALOG_ID);
	}

	public void onReminderTime(View v) {
		reminder_enable.setChecked(true);
		updateDisplay();
		showDialog(TIME_DIALOG_ID);
	}
	
	public void onEnableReminder(View v) {
		reminder_date.setEnabled(true);
		reminder_time.setEnabled(true);
		updateDisplay();
	}
	
	public void initVoucher() {
		title.setText(voucher.title);
		expiry_date.setText(voucher.myexpire_time);
	}
	
	public void onVoucher(View v) {
		ADAHandler.getInstance().showVoucherPdf(voucher.order_id, voucher.product_id);
	}
	
	public void onNavActionClick(View v) {
		
		if(reminder_enable.isChecked()) {
			// For example, with expiry at noon on some day, a reminder at 12:01 that day is after
			// expiryCalendar and is rejected, as is any time already past.
			if(reminderCalendar.before(Calendar.getInstance()) || reminderCalendar.after(expiryCalendar)) { 
				ADAHandler.getInstance().showToast("The reminder date is not available");
				return;
			}
	        ADAHandler.getInstance().addReminder(voucher.unique_id, reminderCalendar);
		} else {
			// An unchecked box removes any saved reminder for this voucher.
			ADAHandler.getInstance().removeReminder(voucher.unique_id);
		}
		finish();
	}
	
}
