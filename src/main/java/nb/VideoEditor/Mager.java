package nb.VideoEditor;

import android.content.Context;
import android.content.SharedPreferences;

public class Mager {

	private final SharedPreferences.Editor edt;
	private final SharedPreferences pref;

	private static final String refs = "nb_vedit";

	/**
	 * File "nb_vedit" is opened with mode 0 (private). Each setter uses commit(), which writes
	 * synchronously before returning.
	 */
	public Mager(Context context) {
		pref = context.getSharedPreferences(refs, 0);
		edt = pref.edit();
	}

	public int getFonction1() {
		return pref.getInt("ntm", 0);
	}

	public void setFonction1(int val) {
		edt.putInt("ntm", val);
		edt.commit();
	}

	public int getPerm1st() {
		return pref.getInt("ntmtt", 1);
	}

	public void setPerm1st(int val) {
		edt.putInt("ntmtt", val);
		edt.commit();
	}

	/**
	 * With the default 3, the back-press counter in MainPage wraps after reaching 3.
	 */
	public int getFirstTime() {
		return pref.getInt("firstt", 3);
	}

	public void setFirstTime(int val) {
		edt.putInt("firstt", val);
		edt.commit();
	}

	public String getLangage() {
		return pref.getString("spik", "english");
	}

	public void setLangage(String val) {
		edt.putString("spik", val);
		edt.commit();
	}

	public int getFirstTime1() {
		return pref.getInt("firstt1", 1);
	}


	public void getFirstTime1(int val) {
		edt.putInt("firstt1", val);
		edt.commit();
	}

}
