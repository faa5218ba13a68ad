/*
 * Keeps app settings in the default SharedPreferences file behind one shared object, which callers
 * reach through getmInstance. initialize must run before any getter or setter, because it is the
 * only place the preferences handle is assigned. Each getter reads one fixed key and returns a
 * hard-coded default when that key has never been written. Each setter opens a fresh editor,
 * writes its one key and commits it at once. Values are stored as strings, ints or a boolean, and
 * each key is written with only one type, by its own setter.
 */
package com.prilevia.prayerminder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceSingleTon {

    /**
     * Created on the first getmInstance call and kept for the life of the process, since nothing
     * here ever clears it.
     */
    private static SharedPreferenceSingleTon mInstance = null;


    /**
     * Holds the context from the latest initialize call, which is the only place it is read, to
     * look up the preferences.
     */
    private Context mContext;
    /**
     * Stays null until initialize runs, so calling any getter or setter before that throws a
     * NullPointerException.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Each setter overwrites this with a new editor from edit(), so it only ever holds the editor
     * used by the most recent write.
     */
    private SharedPreferences.Editor editor;


    /**
     * Private, so getmInstance is the only way to obtain an instance.
     */
    private SharedPreferenceSingleTon() {
    }

    /**
     * Returns the same object on every call after the first, and that object still needs
     * initialize before its accessors can be used.
     */
    public static SharedPreferenceSingleTon getmInstance() {

        if (mInstance == null) {
            mInstance = new SharedPreferenceSingleTon();
        }
        return mInstance;
    }

    /**
     * Calling this again swaps in the preferences for the new context. Every context of the app
     * resolves to the same default file, so values already stored stay readable.
     */
    public void initialize(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

    }

    /**
     * The key strings are the names stored on disk. Changing one makes any value saved under the
     * old name read back as the default, which is "0" here.
     */
    public String getIntroTip() {
        return mSharedPreferences.getString("IntroTip", "0");
    }

    public void setIntroTip(String value) {
        editor = mSharedPreferences.edit();
        editor.putString("IntroTip", value);
        // commit writes to storage before returning, so a getter called right after sees the new
        // value. Its boolean success result is not passed back to the caller.
        editor.commit();
    }


    public String getSensorAvailability() {
        return mSharedPreferences.getString("SensorAvailability", "0");
    }

    public void setSensorAvailability(String value) {
        editor = mSharedPreferences.edit();
        editor.putString("SensorAvailability", value);
        editor.commit();
    }

    public int getTheme() {
        // getInt throws ClassCastException if this key ever holds another type. The matching
        // setter stores only ints, so the two stay consistent as long as no other code writes this
        // key.
        return mSharedPreferences.getInt("DialTheme", 0);
    }

    public void setTheme(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("DialTheme", value);
        editor.commit();
    }

    public int getIntensity() {
        return mSharedPreferences.getInt("HighIntensity", 0);
    }

    public void setIntensity(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("HighIntensity", value);
        editor.commit();
    }

    public int getWindowinDialogue() {
        return mSharedPreferences.getInt("UIinWindow", 0);
    }

    public void setWindowinDialogue(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("UIinWindow", value);
        editor.commit();
    }

    public int getWindowinDialogueSensor() {
        return mSharedPreferences.getInt("UIinWindowSensor", 0);
    }

    public void setWindowinDialogueSensor(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("UIinWindowSensor", value);
        editor.commit();
    }

    //Pray time Preferences
    public int getcalculationMethod() {
        // Returns 2 until setcalculationMethod stores a value. Whatever int is stored comes back
        // unchanged, because the setter does no range check.
        return mSharedPreferences.getInt("calculationMethod", 2);
    }

    public void setcalculationMethod(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("calculationMethod", value);
        editor.commit();
    }


    public int getJuristic() {
        return mSharedPreferences.getInt("Juristic", 0);
    }

    public void setJuristic(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("Juristic", value);
        editor.commit();
    }

    public int getHighLats() {
        // Defaults to 3, unlike most int settings in this class, which default to 0.
        return mSharedPreferences.getInt("HighLats", 3);
    }

    public void setHighLats(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("HighLats", value);
        editor.commit();
    }

    public int getTimeFormat() {
        // Defaults to 1 when no format has been saved.
        return mSharedPreferences.getInt("TimeFormat", 1);
    }

    public void setTimeFormat(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("TimeFormat", value);
        editor.commit();
    }

    public int getIsPrayerAdjusted() {
        return mSharedPreferences.getInt("isPrayerAdjusted", 0);
    }

    public void setIsPrayerAdjusted(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("isPrayerAdjusted", value);
        editor.commit();
    }

    /**
     * The prayer adjustments are kept as text and default to "0". Their setters accept any string
     * without checking that it is numeric, so stored values may not parse as numbers.
     */
    public String getAdjustFajr() {
        return mSharedPreferences.getString("AdjustFajr", "0");
    }

    public void setAdjustFajr(String value) {
        editor = mSharedPreferences.edit();
        editor.putString("AdjustFajr", value);
        editor.commit();
    }


    public String getAdjustDuhr() {
        return mSharedPreferences.getString("AdjustDuhr", "0");
    }

    public void setAdjustDuhr(String value) {
        editor = mSharedPreferences.edit();
        editor.putString("AdjustDuhr", value);
        editor.commit();
    }


    public String getAdjustAsr() {
        return mSharedPreferences.getString("AdjustAsr", "0");
    }

    public void setAdjustAsr(String value) {
        editor = mSharedPreferences.edit();
        editor.putString("AdjustAsr", value);
        editor.commit();
    }

    public String getTutShown() {
        return mSharedPreferences.getString("TutShown", "0");
    }

    public void setTutShown(String value) {
        editor = mSharedPreferences.edit();
        editor.putString("TutShown", value);
        editor.commit();
    }

    public String getAdjustMagrib() {
        return mSharedPreferences.getString("AdjustMagrib", "0");
    }

    public void setAdjustMagrib(String value) {
        editor = mSharedPreferences.edit();
        editor.putString("AdjustMagrib", value);
        editor.commit();
    }

    public String getAdjustIshah() {
        return mSharedPreferences.getString("AdjustIshah", "0");
    }

    public void setAdjustIshah(String value) {
        editor = mSharedPreferences.edit();
        editor.putString("AdjustIshah", value);
        editor.commit();
    }


    public int getNotifyPrayers() {
        return mSharedPreferences.getInt("NotifyPrayers", 0);
    }

    public void setNotifyPrayers(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("NotifyPrayers", value);
        editor.commit();
    }

    public int getNotifyPrayerAsar() {
        return mSharedPreferences.getInt("NotifyPrayerAsar", 0);
    }

    public void setNotifyPrayerAsar(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("NotifyPrayerAsar", value);
        editor.commit();
    }

    public int getNotifyPrayerMagrib() {
        return mSharedPreferences.getInt("NotifyPrayerMagrib", 0);
    }

    public void setNotifyPrayerMagrib(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("NotifyPrayerMagrib", value);
        editor.commit();
    }

    public int getNotifyPrayerIsha() {
        return mSharedPreferences.getInt("NotifyPrayerIsha", 0);
    }

    public void setNotifyPrayerIsha(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("NotifyPrayerIsha", value);
        editor.commit();
    }

    public int getNotifyPrayerDuhar() {
        return mSharedPreferences.getInt("NotifyPrayerDuhar", 0);
    }

    public void setNotifyPrayerDuhar(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("NotifyPrayerDuhar", value);
        editor.commit();
    }


    public int getNotifyPrayerFajr() {
        return mSharedPreferences.getInt("NotifyPrayerFajr", 0);
    }

    public void setNotifyPrayerFajr(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("NotifyPrayerFajr", value);
        editor.commit();
    }


    /**
     * Coordinates are also stored as text, so an unset latitude or longitude reads back as the
     * string "0" rather than null.
     */
    public String getLatitude() {
        return mSharedPreferences.getString("Latitude", "0");
    }

    public void setLatitude(String value) {
        editor = mSharedPreferences.edit();
        editor.putString("Latitude", value);
        editor.commit();
    }

    public String getLongitude() {
        return mSharedPreferences.getString("Longitude", "0");
    }

    public void setLongitude(String value) {
        editor = mSharedPreferences.edit();
        editor.putString("Longitude", value);
        editor.commit();
    }

    public int getNotificationSheduled() {
        return mSharedPreferences.getInt("NotificationSheduled", 0);
    }

    public void setNotificationSheduled(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("NotificationSheduled", value);
        editor.commit();
    }

    public int getPrayerID() {
        // Defaults to 6 until setPrayerID stores a value.
        return mSharedPreferences.getInt("PrayerID", 6);
    }

    public void setPrayerID(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("PrayerID", value);
        editor.commit();
    }

    public int getisTutorialShowing() {
        return mSharedPreferences.getInt("TutorialShowing", 0);
    }

    public void setisTutorialShowing(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("TutorialShowing", value);
        editor.commit();
    }


    public String getcurrentPlace() {
        // Unlike the other string settings, the default here is a readable placeholder, and it is
        // returned until a place name is saved.
        return mSharedPreferences.getString("currentPlace", "Select a location");
    }

    public void setcurrentPlace(String value) {
        editor = mSharedPreferences.edit();
        editor.putString("currentPlace", value);
        editor.commit();
    }


    public boolean getUseCurrentLocation() {
        // The only boolean setting. A fresh install reads true until setUseCurrentLocation(false)
        // is stored.
        return mSharedPreferences.getBoolean("UseCurrentLocation", true);
    }

    public void setUseCurrentLocation(boolean value) {
        editor = mSharedPreferences.edit();
        editor.putBoolean("UseCurrentLocation", value);
        editor.commit();
    }

}
