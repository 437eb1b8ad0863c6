/*
 * Posts one notification whose title and text come from the starting intent's TITLE and CONTENT
 * extras and whose tap opens this app's store page. Each start reuses notification ID 0, so a new
 * start replaces the earlier notification, and onDestroy removes it.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class Notice extends Service {
	private static final int NOTIFY = 0;
	private NotificationManager manager;
	public Context context;
	int requestCode = 1;

	public Notice() {
	} 

	@Override
	public void onCreate() {
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle bundle = intent.getExtras();
		String title = bundle.getString("TITLE");
		String content = bundle.getString("CONTENT");

		Intent toMarketIntent = new Intent(Intent.ACTION_VIEW);
		toMarketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
		Intent[] intents = new Intent[]{toMarketIntent};
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_stat_announcement)
						.setContentTitle(title)
						.setContentText(content)
						.setAutoCancel(false)
						.setContentIntent(PendingIntent.getActivities(this,requestCode,intents, PendingIntent.FLAG_CANCEL_CURRENT));
		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		manager.notify(NOTIFY,builder.build());
		// If the system kills the service, it is restarted with this same intent, so the
		// notification is posted again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy(){
		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(NOTIFY);
		this.stopSelf();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
