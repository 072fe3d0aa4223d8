/*
 * Settings screen built from an XML preference resource. Toggling the lock checkbox starts or
 * stops LockMoniterService, and clicks on the gesture, background and preview entries open the
 * matching activities. After each launch one of two interstitial ads is shown if it has already
 * loaded: the AdMob ad is created and loaded once in onCreate and reloaded each time it closes,
 * while the Facebook ad is rebuilt on every onResume and destroyed in onDestroy. pContext,
 * captured in onCreateView, is the context behind every intent and service call.
 */
package garrerel.signaturelock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class SettingFragment extends PreferenceFragment
        implements Preference.OnPreferenceClickListener {
    Preference btnChangeGesture;
    Preference btnPreview;
    CheckBoxPreference chkIsLockEnabled;
    Preference btnSePassword;
    Preference btnSetTheme;
    Preference btnPrivacy;
    /**
     * Set from the inflater in onCreateView; the click and change listeners registered in onCreate
     * read it, so they rely on the view existing before any click arrives.
     */
    Context pContext;
    private InterstitialAd interstitialAdFB;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findPreference calls, which look up keys defined in this resource
        // and return null for keys it lacks.
        addPreferencesFromResource(R.xml.setting_layout);

        //create and load admob interstitial
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        btnChangeGesture = findPreference("keyChangeGesture");
        btnPreview = findPreference("preview");
        chkIsLockEnabled = (CheckBoxPreference) findPreference("keyEnableLock");
        btnSePassword = findPreference("keySetPassword");
        btnSetTheme = findPreference("keySetBackground");
        btnPrivacy = findPreference("keyPrivacy");

        chkIsLockEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the checkbox's new state; returning true lets the preference store
                // it, so the saved flag and the running service follow the same toggle.
                if ((Boolean) newValue) {
                    pContext.startService(new Intent(pContext, LockMoniterService.class));
                } else {
                    pContext.stopService(new Intent(pContext, LockMoniterService.class));
                }
                return true;
            }
        });
        // Only these three entries get this fragment as click listener; btnSePassword and
        // btnPrivacy are looked up but get no listener here.
        btnChangeGesture.setOnPreferenceClickListener(this);
        btnSetTheme.setOnPreferenceClickListener(this);
        btnPreview.setOnPreferenceClickListener(this);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pContext = inflater.getContext();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Created on every click but used only by the two gesture cases, which differ only in the
        // IS_NEW_GESTURE value they put.
        Intent i = new Intent(pContext, GestureActivity.class);
        // A key with no case does nothing, yet true is still returned, marking the click as
        // handled.
        switch (preference.getKey()) {
            case "keyNewGesture":
                i.putExtra(GestureActivity.IS_NEW_GESTURE, true);
                startActivity(i);
                // The ad is shown right after startActivity; AdMob or Facebook is fixed per case,
                // and an ad that has not finished loading is simply not shown.
                showAdmobInterstitial();
                break;
            case "keyChangeGesture":
                i.putExtra(GestureActivity.IS_NEW_GESTURE, false);
                startActivity(i);
                showFBInterstitial();
                break;
            case "keySetBackground":
                startActivity(new Intent(pContext, SetBackgroundActvity.class));
                showAdmobInterstitial();
                break;
            case "preview":
                startActivity(new Intent(pContext, LockScreenActivity.class));
                showFBInterstitial();
                break;
        }
        return true;
    }


    /**
     * Called from every onResume, so each resume destroys the previous interstitialAdFB and
     * replaces it with a fresh ad.
     */
    private void loadFBInterstitialAd() {
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
        }
        // The placement id comes from the fb_interstitial string resource; getActivity must be
        // attached, which holds while onResume runs.
        interstitialAdFB = new InterstitialAd(getActivity(), getActivity().getString(R.string.fb_interstitial));

        // Every callback is empty: errors and dismissals trigger nothing, so a fresh ad arrives
        // only with the next onResume.
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });

        interstitialAdFB.loadAd();
    }

    /**
     * Show the Facebook ad if one has been loaded.
     */
    private void showFBInterstitial() {

        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first display, since onResume follows onCreate, so a Facebook ad starts
        // loading every time the screen returns to the foreground.
        loadFBInterstitialAd();
    }

    @Override
    public void onDestroy() {
        // Releases the last ad built by loadFBInterstitialAd; the field is null if onResume never
        // ran.
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
        }
        super.onDestroy();
    }

    // Create the full screen interstitial.
    private com.google.android.gms.ads.InterstitialAd createAdmobFullAd() {
        // Loading happens in loadAdmobAd and showing happens in showAdmobInterstitial.
        com.google.android.gms.ads.InterstitialAd tmpAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
        tmpAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        // One AdMob object is kept for the fragment's life; each close loads a new request into
        // the same object, so the next click can show it.
        tmpAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        return tmpAd;
    }

    // Load the full screen interstitial.
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // mInterstitialAdMob must already be assigned, so this is called after createAdmobFullAd in
        // onCreate.
        mInterstitialAdMob.loadAd(adRequest);
    }

    // Show the full screen interstitial.
    private void showAdmobInterstitial() {
        // isLoaded is false while a request is pending or after it failed, so nothing is shown in
        // those cases.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

}
