/*
 * Shows a screen with one button; each tap posts a notification with a ticker text, an icon and a
 * custom layout, and tapping that notification reopens this same activity.
 */
package com.torvoza.android.test;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;

import com.torvoza.android.R;

public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notificaiton);

		Button setButton = (Button) findViewById(R.id.set);
		setButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				// Fields are set directly on a bare Notification, and the RemoteViews layout
				// supplies the notification's visible content.
				Notification notification = new Notification();
				notification.tickerText = "Backup finished";
				notification.icon = R.drawable.torvoza;
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
				notification.contentView = contentView;

				Intent notificationIntent = new Intent(NotificationActivity.this, NotificationActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(NotificationActivity.this, 0,
						notificationIntent, 0);
				notification.contentIntent = contentIntent;

				// Every tap uses the layout resource id as the notification id, so each new
				// notification replaces the previous one instead of stacking.
				final int HELLO_ID = R.layout.notificaiton;

				mNotificationManager.notify(HELLO_ID, notification);

			}
		});
	}
}
