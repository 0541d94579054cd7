package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Stands in for Google's APK-expansion zip library: finds the app's main and patch expansion files
 * in shared storage and opens them as one ZipResourceFile.
 */
public class APKExpansionSupport
{
	/** Null when storage is not mounted or neither file exists. */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		String packageName = ctx.getPackageName();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		ZipResourceFile zip = null;
		File main = new File(dir, "main." + mainVersion + "." + packageName + ".obb");
		if (mainVersion > 0 && main.isFile())
			zip = new ZipResourceFile(main.getPath());
		File patch = new File(dir, "patch." + patchVersion + "." + packageName + ".obb");
		if (patchVersion > 0 && patch.isFile())
		{
			if (zip == null)
				zip = new ZipResourceFile(patch.getPath());
			else
				zip.addPatchFile(patch.getPath());
		}
		return zip;
	}
}
