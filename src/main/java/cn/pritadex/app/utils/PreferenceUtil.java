/*
 * Stores and reads typed values in one private SharedPreferences file named by PREFERENCE_NAME.
 * Each save opens an editor and commits before returning, and each getter supplies a fixed default
 * for missing keys. The class also holds helpers that do not use preferences: Wi-Fi state, the MAC
 * address, writing a text file to external storage, and date formatting, including sorting an
 * order time into a meal name.
 */
package cn.pritadex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PreferenceUtil {

	/**
	 * Every save and get method here uses this one file, so a key name means the same value
	 * everywhere.
	 */
	private final static String PREFERENCE_NAME = "wifi_hotspot";

	/**
	 * Key names for login state. They are plain static strings, and callers pass them as the
	 * preferenceKey or param argument.
	 */
	public static String PREFERENCE_IS_LOGIN = "preference_is_login";
	public static String PREFERENCE_USER_NAME = "preference_user_name";
	public static String PREFERENCE_LOGIN_DATE = "preference_login_date";
	public static String PREFERENCE_USER_ID = "preference_user_id";
	public static String PREFERENCE_USER_PHONE = "preference_phone_no";
	public static String PREFERENCE_IS_FIRST_LOGIN = "preference_is_first_logon";

	public static void savePreference(Context mContext, String preferenceKey,
			String preferenceValue) {
		SharedPreferences preference = mContext.getSharedPreferences(
				PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		edit.putString(preferenceKey, preferenceValue);
		// commit writes synchronously, so the value is on disk when this method returns.
		edit.commit();
	}

	public static void saveBoolPreference(Context mContext,
			String preferenceKey, boolean preferenceValue) {
		SharedPreferences preference = mContext.getSharedPreferences(
				PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		edit.putBoolean(preferenceKey, preferenceValue);
		edit.commit();
	}

	public static void saveIntPreference(Context mContext,
			String preferenceKey, int preferenceValue) {
		SharedPreferences preference = mContext.getSharedPreferences(
				PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		edit.putInt(preferenceKey, preferenceValue);
		edit.commit();
	}

	/**
	 * All pairs go into one editor and are written by a single commit. With duplicate-free map
	 * keys, each key is written once.
	 */
	public static void savePreference(Context mContext,
			Map<String, String> nameAndValues) {
		SharedPreferences preference = mContext.getSharedPreferences(
				PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		Set<String> set = nameAndValues.keySet();
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String val = nameAndValues.get(key);
			edit.putString(key, val);
		}
		edit.commit();
	}

	// 取出字符串内容
	public static String getPreferences(Context context, String param) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// A missing key reads as "", so a stored empty string and an absent key look the same.
		return prefs.getString(param, "");

	}

	// 取出整形内容
	public static int getIntPreferences(Context context, String param) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// A missing key reads as -1, which cannot be told apart from a stored -1.
		return prefs.getInt(param, -1);

	}

	// 取出bool内容
	public static boolean getBoolPreferences(Context context, String param) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(param, false);

	}

	// 取出Long内容
	public static Long getLongPreferences(Context context, String param) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// The primitive long result is boxed to Long. A missing key gives 0.
		return prefs.getLong(param, 0);

	}

	// 存储long型数据
	public static void saveLongPreference(Context mContext,
			String preferenceKey, Long preferenceValue) {
		SharedPreferences preference = mContext.getSharedPreferences(
				PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		// preferenceValue is unboxed here, so a null Long throws NullPointerException.
		edit.putLong(preferenceKey, preferenceValue);
		edit.commit();
	}

	public static boolean isWiFiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	public static String getMacAddress(Activity context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	public static void writeToFile(Activity context, String content) {
		FileOutputStream fos = null;
		try {
			// The path is the external storage root plus "ce", the activity's simple class name
			// and ".txt", so MainActivity gives ceMainActivity.txt.
			File file = new File(new StringBuilder()
					.append(Environment.getExternalStorageDirectory()
							.getAbsolutePath()).append(File.separator)
					.append("ce").append(context.getClass().getSimpleName())
					.append(".txt").toString());
			// The stream is not in append mode, so each call replaces the file's earlier content.
			fos = new FileOutputStream(file);
			if (!file.exists())
				file.createNewFile();
			// getBytes uses the platform default charset.
			byte[] contentInBytes = content.getBytes();
			fos.write(contentInBytes);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 格式化日期
	 * 
	 * */
	public static String formatDate(Date date) {
		// A new formatter is made for each call because SimpleDateFormat instances are not
		// thread-safe to share.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		return formatter.format(date);
	}

	/**
	 * 该订单属于早饭/中饭/晚饭
	 * 
	 * */
	public static String mealTimeOfDay(String createTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// If parsing fails, date keeps this current time, so a malformed createTime is classified
		// by the present hour.
		Date date = new Date();
		try {
			date = sdf.parse(createTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The hour is read in the device's default time zone, the same zone the parser used.
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(date);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String result = "晚餐";
		// Hours 6 to 10 give 早餐, for example 07:30 gives hour 7; hours 11 to 14 give 午餐;
		// otherwise the default 晚餐 is returned.
		if (hour > 5 && hour <= 10)
			result = "早餐";
		else if (hour > 10 && hour < 15)
			result = "午餐";
		return result;
	}

	/**
	 * 格式化时间显示
	 * 
	 * @return String dateTime
	 * */

	public static String formatDateTime(Date time) {
		if (time == null) {
			// A null date yields an empty string rather than an exception.
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return formatter.format(time);
	}

	public static String formatDateTime(long timeInMillis) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// timeInMillis counts milliseconds since the epoch and is shown in the default time zone.
		Date date = new Date(timeInMillis);
		return formatter.format(date);
	}
}
