/*
 * Keeps the scanned service URL and the time it was saved in the app's default shared preferences,
 * so both survive restarts and are reloaded by the constructor. One instance is shared through
 * getInstance. getServiceUrl is the gate: it clears the URL once the saved time is a full day or
 * more in the past, unless the URL's suffix marks it as non-expiring. The remaining helpers check
 * and normalise raw scanned text before it is stored, and format the remaining time and the
 * service code for display.
 */
package com.obroro.cloudphone.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Seconds;

public class JURLBusiness {

    /**
     * Created lazily by getInstance and then reused, so the context of the first caller is the one
     * kept.
     */
    private static JURLBusiness instance = null;
    private String serviceUrl = null;
    private Context context = null;
    private SharedPreferences preferences = null;
    private long dateTimeUrlRead = 0;

    public JURLBusiness(Context context){
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // These two keys are the same ones setServiceUrl writes, which is how a value survives a
        // restart.
        serviceUrl = preferences.getString("serviceUrl", null);
        dateTimeUrlRead = preferences.getLong("dateTimeUrlRead", 0);
    }

    public String getServiceUrl() {
        // Reading can change state: an expired URL is replaced by null, and that also stamps a new
        // save time.
        if(!isServiceUpdated()){

            setServiceUrl(null);
        }

        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
        // Every call resets the clock, including the null written on expiry.
        dateTimeUrlRead = new DateTime().now().getMillis();

        preferences.edit().putString("serviceUrl", this.serviceUrl).apply();
        preferences.edit().putLong("dateTimeUrlRead", dateTimeUrlRead).apply();
    }

    public static JURLBusiness getInstance(Context context){

        if(instance == null){
            instance = new JURLBusiness(context);
        }

        return instance;
    }

    private boolean isServiceUpdated(){
        // daysBetween truncates toward zero, so a URL saved 23 hours ago gives 0 and is kept,
        // while one saved 25 hours ago gives -1 and is dropped unless serviceNotExpires holds.
        if ((getDaysUntilNow(dateTimeUrlRead) >= 0) || serviceNotExpires()) {
            return true;
        }
        return false;
    }

    private int getDaysUntilNow(long dateTimeMilis){

        DateTime dtOther = new DateTime();

        //whole days from now until the given time (negative when it lies in the past)
        return Days.daysBetween(dtOther.now(), new DateTime(dateTimeMilis)).getDays();
    }

    public String getDuration() {

        // Remaining time is counted to the save time plus one day, the same window
        // isServiceUpdated allows.
        DateTime dateTimeUrlReadReal = new DateTime(dateTimeUrlRead).plusDays(1);

        DateTime dateTime = new DateTime();
        dateTime = dateTime.now();

        return getDurationString(Seconds.secondsBetween(dateTime, dateTimeUrlReadReal).getSeconds());
    }

    public String getService() {
        String service = "Desconhecido";

        if ((serviceUrl != null) && (serviceUrl.contains("bit.ly"))) {
            // A URL containing "bit.ly" is at least six characters long, so this index is never
            // negative; the last five characters are returned as the service code.
            int secondToLastIndex = serviceUrl.length() - 5;
            service = serviceUrl.substring(secondToLastIndex);
        }

        return service;
    }

    private String getDurationString(long seconds) {
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, formatted as "01:02:05".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        StringBuilder time = new StringBuilder();
        time.append(hours < 10 ? "0" : "");
        time.append(hours);
        time.append(":");
        time.append(minutes < 10 ? "0" : "");
        time.append(minutes);
        time.append(":");
        time.append(secs < 10 ? "0" : "");
        time.append(secs);

        return time.toString();
    }

    public boolean isServiceUrlValid(String url) {
        boolean retorno = false;

        // Accepts the URL if any one of these four substrings appears anywhere in it.
        if (url.contains(".pbxvendor.example")   || url.contains("cloudphone")
                                                || url.contains("clicktocall")
                                                || url.contains("bit.ly")){
            retorno = true;
        }

        return retorno;
    }

    public String checkCorrectUrl(String url) {
        String result = url;
        // The test looks for "http" anywhere, so an "https" address is also left as it is.
        if (!url.contains("http")) {
            result = "http://" + url;
        }
        return result;
    }

    public String checkDualUrl(String url) {
        String finalUrl = url;
        // For text that contains a store link, only the part from the last "bit.ly" onward is
        // kept.
        if (url.contains("play.google.com")) {
            int subStartIndex = finalUrl.lastIndexOf("bit.ly");
            finalUrl = finalUrl.substring(subStartIndex);

        }
        if (finalUrl == null || finalUrl.isEmpty() || finalUrl.equals("")) {
            // When the result is empty, it falls back to the last line of the original text.
            String[] parts = url.split("\n");
            if (parts.length > 0) {
                finalUrl = parts[parts.length - 1];
            }
        }
        finalUrl = checkCorrectUrl(finalUrl);
        return finalUrl;
    }

    public boolean serviceNotExpires() {
        boolean result = false;
        if ((serviceUrl != null) && (serviceUrl.contains("bit.ly"))) {
            int secondToLastIndex = serviceUrl.length() - 5;
            String lastNumbers = serviceUrl.substring(secondToLastIndex);
            // Example: a URL ending in "01234" has the code "01234", which starts with "0", so it
            // never expires.
            if (lastNumbers != null && lastNumbers.substring(0, 1).equals("0")) {
                result = true;
            }
        }
        return result;
    }

}
