package com.lannedor.deals;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnReminderAlarm extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The voucher id must parse as an integer; it is used as the PendingIntent request code.
		String order_id = intent.getStringExtra("reminder_voucher_id");
		String product_id = intent.getStringExtra("reminder_product_id");
		CharSequence from = "Shopnest";
		CharSequence message = "Shopnest Voucher Reminder";
		 				
		// Where to go when the user clicks the notification text in the drop down menu
		// ...starts the application activity
		Intent newintent = new Intent(context, AllDealsAsiaActivity.class );
		newintent.putExtra("reminder_voucher_id", order_id);
		newintent.putExtra("reminder_product_id", product_id);
		int id = new Integer(order_id);
		// A distinct request code per voucher keeps each reminder's PendingIntent and extras
		// separate; FLAG_UPDATE_CURRENT refreshes extras for the same voucher.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, newintent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The ticker text
		String tickerText = message.toString();

		// construct the Notification object.
		Notification notif = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());

		// Set the info for the views that show in the notification panel.
		notif.setLatestEventInfo(context, from, message, contentIntent);
		
		// After a 100ms delay, vibrate for 250ms, pause for 100 ms and
		// then vibrate for 500ms.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		notif.vibrate = new long[] { 100, 250, 100, 500};
		
		// order_id serves as the notification tag.
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the tag set to order_id and id 0, a second reminder for the same voucher replaces
		// the first.
		mNM.notify(order_id, 0, notif);	
	}

}
