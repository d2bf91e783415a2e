/*
 * Checks JURLBusiness on its own: which addresses count as service URLs, how a scheme is added,
 * how a service link is pulled out of a scanned text, how the service code is read, and the
 * one-day lifetime with its HH:MM:SS countdown. Each case writes the stored URL and its read time
 * into default shared preferences, then builds a fresh instance whose constructor reads them.
 */
package com.obroro.cloudphone.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The rules of the service URL that the start, the intro and the scanners rest on. */
@RunWith(RobolectricTestRunner.class)
public class JURLBusinessTest {

    /** A JURLBusiness that reads a service read the given time ago, as the app does at its start. */
    private static JURLBusiness storedAgo(String url, long millis) {
        // The read time is set millis before now; for example, day - 60000 leaves the service one
        // minute inside its limit, and day + 60000 puts it one minute past.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serviceUrl", url)
                .putLong("dateTimeUrlRead", System.currentTimeMillis() - millis).apply();
        // The constructor is called directly rather than getInstance, so no cached singleton hides
        // the values just written.
        return new JURLBusiness(RuntimeEnvironment.getApplication());
    }

    @Test
    public void onlyTheServiceDomainsAreValid() {
        JURLBusiness business = storedAgo(null, 0);
        assertTrue(business.isServiceUrlValid("https://a.pbxvendor.example/x"));
        assertTrue(business.isServiceUrlValid("cloudphone.example.com"));
        assertTrue(business.isServiceUrlValid("clicktocall.example.com"));
        assertTrue(business.isServiceUrlValid("bit.ly/ABCDE"));
        assertFalse(business.isServiceUrlValid("http://example.com"));
    }

    @Test
    public void urlsGetASchemeAndScannedTextsTheirServiceLink() {
        JURLBusiness business = storedAgo(null, 0);
        assertEquals("http://bit.ly/ABCDE", business.checkCorrectUrl("bit.ly/ABCDE"));
        assertEquals("https://cloudphone.example.com", business.checkCorrectUrl("https://cloudphone.example.com"));
        assertEquals("http://bit.ly/ABCDE",
                business.checkDualUrl("https://play.google.com/store/apps/details?id=x&referrer=bit.ly/ABCDE"));
    }

    @Test
    public void theServiceIsTheLinkCodeAndACodeStartingWithZeroNeverExpires() {
        assertEquals("ABCDE", storedAgo("http://bit.ly/ABCDE", 0).getService());
        assertEquals("Desconhecido", storedAgo("http://cloudphone.example.com/abcde", 0).getService());
        assertEquals("Desconhecido", storedAgo(null, 0).getService());
        // Only a short-link code that starts with 0 never expires; the same leading 0 on another
        // host does not count.
        assertTrue(storedAgo("http://bit.ly/0BCDE", 0).serviceNotExpires());
        assertFalse(storedAgo("http://bit.ly/ABCDE", 0).serviceNotExpires());
        assertFalse(storedAgo("http://cloudphone.example.com/0bcde", 0).serviceNotExpires());
    }

    @Test
    public void aServiceLastsOneDayUnlessItNeverExpires() {
        long day = TimeUnit.DAYS.toMillis(1);
        assertEquals("http://bit.ly/ABCDE", storedAgo("http://bit.ly/ABCDE", day - 60000).getServiceUrl());
        assertNull(storedAgo("http://bit.ly/ABCDE", day + 60000).getServiceUrl());
        // A never-expiring code still returns its URL three days after it was read.
        assertEquals("http://bit.ly/0BCDE", storedAgo("http://bit.ly/0BCDE", 3 * day).getServiceUrl());
    }

    @Test
    public void theTimeLeftReadsHoursMinutesAndSeconds() {
        long day = TimeUnit.DAYS.toMillis(1);
        // Worked case: the read was one day minus 3:59:59 minus 500 ms ago, so about 3:59:59.5
        // remains, and the display drops the part-second to read 03:59:59.
        assertEquals("03:59:59", storedAgo("http://bit.ly/ABCDE", day - TimeUnit.SECONDS.toMillis(3 * 3600 + 59 * 60 + 59) - 500).getDuration());
        assertEquals("10:05:07", storedAgo("http://bit.ly/ABCDE", day - TimeUnit.SECONDS.toMillis(10 * 3600 + 5 * 60 + 7) - 500).getDuration());
    }
}
