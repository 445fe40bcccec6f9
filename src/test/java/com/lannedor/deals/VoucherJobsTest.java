/*
 * Drives the app under Robolectric against the local deals server. The tests cover signing in and
 * listing vouchers, opening a voucher's PDF with and without a viewer installed, and refreshing
 * while the server is down. They also set and remove a reminder alarm, check the notification the
 * alarm raises, and follow a push message to a deal. myVouchers signs in and opens the list that
 * the other helpers read rows from. The tests rely on the server data giving alice two vouchers,
 * one of them order 9001 for product 101, and giving bob none.
 */
package com.lannedor.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.urbanairship.push.PushManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubs.server.DealsServer;

public class VoucherJobsTest extends AppTest {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in on the Account tab and opens My Vouchers from the profile panel. */
	static VouchersListActivity myVouchers(String mail, String pass) throws Exception {
		AllDealsAsiaActivity tabs = launch();
		// Index 4 is expected to be the Account tab; the cast below fails if it is not.
		tabs.tabHost.setCurrentTab(4);
		settle();
		AccountActivity account = (AccountActivity) currentTab(tabs);
		account.login_address.setText(mail);
		account.login_pwd.setText(pass);
		account.findViewById(R.id.account_signin_btn).performClick();
		settle();
		// The profile panel is expected only after a sign-in the server accepts, so this checks
		// the credentials before the list is opened.
		assertEquals(View.VISIBLE, account.profilePanel.getVisibility());
		ArrayList<View> found = new ArrayList<View>();
		// The entry is found by its visible text, so changing that label breaks every test that
		// uses this helper.
		account.profilePanel.findViewsWithText(found, "My Vouchers", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return next(VouchersListActivity.class);
	}

	static View row(VouchersListActivity list, int i) {
		// Robolectric does not lay the list out by itself; populateItems builds the child rows
		// from the adapter so getChildAt can reach them.
		shadowOf(list.listVouchersView).populateItems();
		return list.listVouchersView.getChildAt(i);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The intent of the PDF viewer the app opened last, with the file it shows. */
	static Intent pdfShown() throws Exception {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each activity
		// start can be checked only once.
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The file named by the intent is read and must begin with the PDF header, so the download
		// has to be written before the viewer starts.
		assertTrue(new String(Files.readAllBytes(Paths.get(view.getData().getPath()))).startsWith("%PDF"));
		return view;
	}

	static void installPdfViewer() {
		// Any component name works; the filter registered for it below is what lets the view
		// intent resolve.
		ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			// addDataType throws its checked exception only for a malformed MIME type; it is
			// rethrown unchecked so the helper needs no throws clause.
			filter.addDataType("application/pdf");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException(e);
		}
		// With the file scheme the filter matches only file: URIs, so the viewer is found only
		// when the voucher is opened from a file.
		filter.addDataScheme("file");
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/** Picks a reminder date in the screen's date dialog. */
	static void pickDate(ReminderActivity reminder, int year, int month, int day) {
		reminder.findViewById(R.id.reminder_me_date).performClick();
		// getLatestDialog returns the last dialog shown, so the click above must open the date
		// picker first.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, as in Calendar, so callers pass Calendar.MARCH and the like.
		date.updateDate(year, month, day);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void myVouchersListAndOpenPdf() throws Exception {
		VouchersListActivity list = myVouchers("alice@mail.example", "alice123");
		assertEquals(View.VISIBLE, list.listVouchers_panel.getVisibility());
		// alice's account is expected to hold two vouchers in the server data file.
		assertEquals(2, list.listVouchersView.getCount());
		View first = row(list, 0);
		assertEquals("Steak Dinner for Two", text(first, R.id.voucher_title));
		assertEquals("Expiry date: Dec 29, 2030", text(first, R.id.voucher_time));
		// The second voucher is expired, so its time reads not available and its reminder box is
		// disabled.
		assertEquals("not available", text(row(list, 1), R.id.voucher_time));
		assertFalse(row(list, 1).findViewById(R.id.voucher_check).isEnabled());
		// This settle lets the row image finish loading; a width of 64 matches the 64 by 48 PNG
		// the local server draws for any .png or .jpg path.
		settle();
		ImageView image = first.findViewById(R.id.vouch_image);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// With this, starting an activity that nothing handles throws ActivityNotFoundException as
		// on a device, and the app is expected to show the install-a-viewer alert.
		shadowOf(app()).checkActivities(true);
		list.listVouchersView.performItemClick(first, 0, 0);
		settle();
		assertEquals("You need to install a PDF viewer to open the vourcher.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		installPdfViewer();
		list.listVouchersView.performItemClick(first, 0, 0);
		settle();
		// The saved file name carries the voucher's order id, 9001.
		assertTrue(pdfShown().getData().getPath().endsWith("voucher_9001.pdf"));
	}

	@Test
	public void noVouchersMessage() throws Exception {
		VouchersListActivity list = myVouchers("bob@mail.example", "bob123");
		assertEquals(View.VISIBLE, list.noVoucher_panel.getVisibility());
		assertEquals(View.INVISIBLE, list.listVouchers_panel.getVisibility());
		assertEquals(ADAHandler.systemVar.novouch_msg, list.noVoucher_tv.getText().toString());
	}

	@Test
	public void refreshReloadsAndReportsServerDown() throws Exception {
		VouchersListActivity list = myVouchers("alice@mail.example", "alice123");
		// Emptying the shared list first shows that the refresh button fills it again from the
		// server.
		ADAHandler.myVouchers.clear();
		list.findViewById(R.id.nav_action_Ibtn).performClick();
		settle();
		assertEquals(2, ADAHandler.myVouchers.size());
		// Stopping the server closes its port, so the next refresh cannot connect.
		DealsServer.stop();
		list.findViewById(R.id.nav_action_Ibtn).performClick();
		settle();
		assertEquals(ADAHandler.systemVar.network_error_msg,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The list keeps the two rows it loaded before the failed refresh.
		assertEquals(2, list.listVouchersView.getCount());
	}

	@Test
	public void reminderSchedulesAndUncheckRemoves() throws Exception {
		VouchersListActivity list = myVouchers("alice@mail.example", "alice123");
		// Checking the box of a voucher that has not expired is expected to open the reminder
		// screen.
		row(list, 0).findViewById(R.id.voucher_check).performClick();
		ReminderActivity reminder = next(ReminderActivity.class);
		pickDate(reminder, 2030, Calendar.MARCH, 14);
		reminder.findViewById(R.id.reminder_me_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Mar 14, 2030", ((TextView) reminder.findViewById(R.id.reminder_me_date)).getText().toString());
		reminder.findViewById(R.id.nav_action_btn).performClick();
		settle();
		assertTrue(reminder.isFinishing());
		assertEquals("Created a reminder for voucher", ShadowToast.getTextOfLatestToast());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The trigger time is formatted in the same default time zone the picked date and time
		// were set in, so 09:30 on 14 March comes back unchanged.
		assertEquals("2030-03-14 09:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alarm.getTriggerAtMs())));
		// The alarm's PendingIntent is expected to target OnReminderAlarm with the voucher and
		// product ids as string extras; the next test sends that broadcast by hand.
		Intent fire = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(OnReminderAlarm.class.getName(), fire.getComponent().getClassName());
		assertEquals("9001", fire.getStringExtra("reminder_voucher_id"));
		assertEquals("101", fire.getStringExtra("reminder_product_id"));

		// After a pause and resume the box is expected to show checked for the voucher that now
		// has a reminder, and unchecking it is expected to cancel the alarm.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(list);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(list);
		settle();
		CheckBox check = row(list, 0).findViewById(R.id.voucher_check);
		assertTrue(check.isChecked());
		check.performClick();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void reminderAlarmNotifiesAndOpensPdf() throws Exception {
		launch();
		installPdfViewer();
		Intent fire = new Intent(app(), OnReminderAlarm.class);
		fire.putExtra("reminder_voucher_id", "9001");
		fire.putExtra("reminder_product_id", "101");
		app().sendBroadcast(fire);
		settle();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up with the voucher id as its tag and 0 as its id.
		Notification n = shadowOf(nm).getNotification("9001", 0);
		assertEquals("Shopnest Voucher Reminder", n.tickerText.toString());
		// The content intent is launched as an activity to follow what a tap on the notification
		// does.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		Robolectric.buildActivity(AllDealsAsiaActivity.class, open).setup();
		settle();
		assertTrue(pdfShown().getData().getPath().endsWith("voucher_9001.pdf"));
	}

	@Test
	public void pushMessageOpensDeal() throws Exception {
		AllDealsAsiaActivity tabs = launch();
		// This is the intent the push library sends when a notification is opened; the stub
		// PushManager keeps the receiver class the app registered.
		Intent push = new Intent(PushManager.ACTION_NOTIFICATION_OPENED);
		push.putExtra("com.urbanairship.push.ALERT", "Half price steak today");
		push.putExtra("alert_title", "Deal of the day");
		push.putExtra("deal_id", "101");
		// newInstance creates the app's registered receiver, and onReceive is called directly in
		// place of a real broadcast.
		PushManager.shared().getIntentReceiver().newInstance().onReceive(app(), push);
		Intent up = shadowOf(app()).getNextStartedActivity();
		assertEquals(AllDealsAsiaActivity.class.getName(), up.getComponent().getClassName());
		// Pause, new intent and resume are the calls Android makes when an intent reaches an
		// activity that is already running.
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		system.callActivityOnPause(tabs);
		system.callActivityOnNewIntent(tabs, up);
		system.callActivityOnResume(tabs);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Half price steak today", shadowOf(dialog).getMessage().toString());
		assertEquals("Deal of the day", shadowOf(dialog).getTitle().toString());
		// Accepting the dialog is expected to open the deal's detail screen with the deal id 101
		// from the push extras.
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		DealDetailActivity detail = next(DealDetailActivity.class);
		assertEquals("101", detail.getIntent().getStringExtra("deals_nid"));
	}
}
