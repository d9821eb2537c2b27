/*
 * Runs the start menu screen. It repeats the anonymous sign-in check, loads ads when a network is
 * present, and wires four images to open the main screen, share the app's store link, open its
 * store page, or open a developer listing. Google Mobile Ads supplies a banner and a full-screen
 * interstitial, and the Facebook ads library supplies a native ad that is rendered into a
 * container once it loads. Each interstitial shows itself as soon as it loads. A new one is
 * requested on creation and again on each start click while online.
 */
package com.miterex.androvpn.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miterex.androvpn.MainApp;
import com.miterex.androvpn.R;
import com.miterex.androvpn.dialogs.AlertDialogHelper;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.bradaza.caketube.AFClientService;
import com.bradaza.caketube.ApiException;
import com.bradaza.caketube.ResponseCallback;
import com.bradaza.caketube.pojo.LoginResponse;

public class StartActivity extends AppCompatActivity {
    /**
     * Package-private view references, filled in by onCreate from the activity_start layout.
     */
    ImageView startImage;
    ImageView rateImage;
    ImageView moreImage;
    ImageView shareImage;
    /**
     * Replaced with a new instance by every loadInterstitialAd call, and read by that instance's
     * load listener to show it.
     */
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    private com.google.android.gms.ads.AdView adView;
    /**
     * Kept as a field because the load listener renders this same instance.
     */
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        // Same anonymous sign-in as SplashActivity, run in case the shared service still reports
        // no login when this screen opens.
        AFClientService afClientService = ((MainApp) getApplication()).getAfClientService();
        if (!afClientService.isLoggedIn()) {
            afClientService.login(null, "anonymous", new ResponseCallback() {
           @Override
                public void success(Object response) {
                handleLoginResponse((LoginResponse) response);
            }

                public void handleLoginResponse(LoginResponse response) {
                    String result = response.getResult();
                    // Unmapped codes come back as app_error. In that case the raw result string is
                    // shown instead of a localized message.
                    if (!"OK".equalsIgnoreCase(result)) {
                        int errorResId = ErrorCodeMapper.getErrorResId(result);

                        String errorString;
                        if (errorResId == R.string.app_error) {
                            errorString = response.getResult();
                        } else {
                            errorString = getString(errorResId);
                        }

                        AlertDialogHelper.showDialog(getString(R.string.signin_error), errorString, StartActivity.this);
                        return;
                    }
                }

                @Override
              public void failure(ApiException error) {
                Log.e("loginUser", "unable to sign in " + error);
                AlertDialogHelper.showDialog(getString(R.string.signin_error), error.getMessage(),
                        StartActivity.this);
                 }
          });
        }

        // Without a network the banner is hidden, and neither the interstitial nor the native ad
        // is requested.
        adView = findViewById(R.id.adView);
        if (isNetworkAvailable()) {
            loadBannerAd();
            adView.setVisibility(View.VISIBLE);
            loadInterstitialAd();
            loadNativeAd();
        } else {
            adView.setVisibility(View.GONE);
        }

        startImage = findViewById(R.id.imgStart);
        shareImage = findViewById(R.id.imgShare);
        rateImage = findViewById(R.id.imgRate);
        moreImage = findViewById(R.id.imgMore);
        // While online, a new interstitial load starts alongside opening MainActivity. The ad is
        // shown from its own load listener, not from here.
        startImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    loadInterstitialAd();
                }
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });
        // Shares a store link built from this app's package name as plain text through the system
        // chooser.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Here is the share content body
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });
        rateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view intent is wrapped in a try because no installed app may handle it. That
                // failure is only logged.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed developer listing page in whichever app handles the view intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //check if the request code is same as what is passed  here it is 777
        if (resultCode == RESULT_OK && requestCode == 777) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as
     * unavailable. A network that is still connecting counts as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    private void loadNativeAd() {
        // The placement id comes from the fb_native string resource.
        nativeAd = new NativeAd(this, getString(R.string.fb_native));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                // Ad error callback
                Log.e("errror", ":" + adError.getErrorMessage());
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Render the native ad and add it to its container
                View adView = NativeAdView.render(StartActivity.this, nativeAd, NativeAdView.Type.HEIGHT_120);
                // native_ad_container must be a LinearLayout in activity_start, or this assignment
                // throws.
                LinearLayout nativeAdContainer = findViewById(R.id.native_ad_container);
                // Each successful load appends another view, and the container is not cleared
                // first.
                nativeAdContainer.addView(adView);

            }
        });
        nativeAd.loadAd();
    }


    private void loadInterstitialAd() {
        // Built with the application context. The ad unit id comes from a string resource.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        com.google.android.gms.ads.AdRequest adRequestIntertial = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestIntertial);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // Showing on load displays the interstitial without further user action. Only the
                // opened event is logged, and the other callbacks do nothing.
                interstitialAd.show();
            }
        });
    }

    /**
     * The layout's banner view loads a default request. Its visibility is set in onCreate.
     */
    private void loadBannerAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }
}
