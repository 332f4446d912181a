/*
 * Tells whether a given version code is newer than the installed app's, which is read from
 * PackageManager for MainActivity.packageName. Only a strictly greater code counts, and if the
 * package cannot be found the installed code is taken as 1, so any new code above 1 is reported as
 * an update.
 */
package galmevel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import galmevel.player.society.MainActivity;

public final class VersionUtils {

	public static boolean isUpdateAvailable(Context context,
			long newVersionCode) {
		long currentVersionCode = getAppVersionCode(context);

		if (newVersionCode > currentVersionCode) {
			return true;
		}

		return false;
	}

	/**
	 * @return 当前应用的版本号
	 */
	private static long getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(MainActivity.packageName, 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return 1;
	}

}
