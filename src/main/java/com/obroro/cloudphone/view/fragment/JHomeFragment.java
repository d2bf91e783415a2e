/*
 * Builds the Home tab's WebView each time the view is created. It enables JavaScript and DOM
 * storage and keeps navigation inside the view. It answers every page request for media capture
 * and location with a grant. It clears the cache once when the cleanCache flag in default shared
 * preferences is 1, then loads the service URL read from JURLBusiness.
 */
package com.obroro.cloudphone.view.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.obroro.cloudphone.R;
import com.obroro.cloudphone.business.JURLBusiness;

/**
 * Home tab: opens the service URL in a WebView that may use the camera, microphone and location
 * granted on the intro screens.
 */
public class JHomeFragment extends Fragment {

    public static JHomeFragment getInstance() {
        return new JHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        WebView webView = view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Without a WebViewClient, a clicked link would be handed to another app; this plain
        // client keeps it loading in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Grants every resource the page asked for, whatever its origin, so camera and
                // microphone capture need no further prompt.
                request.grant(request.getResources());
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // allow is true and retain is false, so location is granted for this request only
                // and the prompt callback runs again next time.
                callback.invoke(origin, true, false);
            }
        });

        // JAboutActivity.newService stores cleanCache=1 so the next service starts without the old one's cache.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        if (preferences.getInt("cleanCache", 0) == 1) {
            webView.clearCache(true);
            // The flag is reset right after clearing, so only the first Home view built after it
            // was set pays for a cleared cache.
            preferences.edit().putInt("cleanCache", 0).apply();
        }

        // The URL is read on every view creation, so a service stored since the last time is
        // picked up when the tab is rebuilt.
        webView.loadUrl(JURLBusiness.getInstance(getActivity().getApplicationContext()).getServiceUrl());

        return view;
    }
}
