package dk.torlatro.skeleton.ipsp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the local notification that PMiPSP.scheduleLocalNotification set an alarm for. Tapping it
 * opens the launcher activity with the "notif" extra that MainLifeCycleHook.onNewIntent looks for;
 * SINGLE_TOP hands it to the running game's onNewIntent instead of only bringing its task forward.
 */
public final class LocalNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtra("notif", true).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent content = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26)
		{
			manager.createNotificationChannel(new NotificationChannel("park", label, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "park");
		}
		else
		{
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_more).setContentTitle(label).setContentIntent(content).setAutoCancel(true);
		manager.notify(0, builder.build());
	}
}
