/*
 * Opens the live wallpaper chooser through the activity held in PMActivity.instance; launch(n)
 * takes its intent action from the actions table, whose only entry is at index 0, so any other
 * index throws.
 */
package dk.torlatro.skeleton.dynamicimages;

import android.content.Intent;

import dk.torlatro.android.PMActivity;

public final class WallpaperLauncher
{
	public static int selection = 0;
	private static String[] actions = {"android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"};

	public static void launch(int n)
	{
		Intent intent = new Intent();
		intent.setAction(actions[n]);
		PMActivity.instance.startActivity(intent);
	}
}
