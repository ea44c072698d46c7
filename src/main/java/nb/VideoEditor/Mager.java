/*
 * Stores a handful of app settings in one private preference file, through a typed getter and
 * setter pair for each key. A getter returns a fixed default when its key is absent: 0, 1, 3,
 * "english" and 1 in declaration order. One editor is made in the constructor and reused by every
 * setter.
 */
package nb.VideoEditor;

import android.content.Context;
import android.content.SharedPreferences;

public class Mager {

	private final SharedPreferences.Editor editor;
	private final SharedPreferences prefs;

	private static final String PREFS_NAME = "nb_vedit";

	/**
	 * File "nb_vedit" is opened private. Each setter uses commit(), which writes
	 * synchronously before returning.
	 */
	public Mager(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public int getBackCount() {
		return prefs.getInt("ntm", 0);
	}

	public void setBackCount(int val) {
		editor.putInt("ntm", val);
		editor.commit();
	}

	public int getPermission() {
		return prefs.getInt("ntmtt", 1);
	}

	public void setPermission(int val) {
		editor.putInt("ntmtt", val);
		editor.commit();
	}

	/**
	 * MainPage compares the back counter with this limit, and actRate raises it to 5.
	 */
	public int getBackLimit() {
		return prefs.getInt("firstt", 3);
	}

	public void setBackLimit(int val) {
		editor.putInt("firstt", val);
		editor.commit();
	}

	public String getLanguage() {
		return prefs.getString("spik", "english");
	}

	public void setLanguage(String val) {
		editor.putString("spik", val);
		editor.commit();
	}

	public int getFirstTime1() {
		return prefs.getInt("firstt1", 1);
	}


	public void setFirstTime1(int val) {
		editor.putInt("firstt1", val);
		editor.commit();
	}

}
