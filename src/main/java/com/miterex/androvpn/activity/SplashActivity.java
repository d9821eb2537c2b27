/*
 * Shows a full-screen splash layout and starts an anonymous sign-in when the shared client service
 * reports no login. After a fixed delay it hands over to StartActivity. The delayed hand-over is
 * scheduled whether or not a login was started, and it does not wait for the login callback.
 */
package com.miterex.androvpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.miterex.androvpn.MainApp;
import com.miterex.androvpn.R;
import com.miterex.androvpn.dialogs.AlertDialogHelper;
import com.bradaza.caketube.AFClientService;
import com.bradaza.caketube.ApiException;
import com.bradaza.caketube.ResponseCallback;
import com.bradaza.caketube.pojo.LoginResponse;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // The client service comes from the application object, so login state is shared with
        // StartActivity, which repeats this same check.
        AFClientService afClientService = ((MainApp) getApplication()).getAfClientService();
        if (!afClientService.isLoggedIn()) {
            afClientService.login(null, "anonymous", new ResponseCallback() {
                @Override
                public void success(Object response) {
                    handleLoginResponse((LoginResponse) response);
                }

                public void handleLoginResponse(LoginResponse response) {
                    String result = response.getResult();
                    // The result comparison ignores case. A successful result needs no further
                    // action here.
                    if (!"OK".equalsIgnoreCase(result)) {
                        int errorResId = ErrorCodeMapper.getErrorResId(result);
                        String errorString;
                        // An app_error result means the mapper does not know the code, so the raw
                        // server result is shown instead of a localized message.
                        if (errorResId == R.string.app_error) {
                            errorString = response.getResult();
                        } else {
                            errorString = getString(errorResId);
                        }
                        AlertDialogHelper.showDialog(getString(R.string.signin_error), errorString, SplashActivity.this);
                        return;
                    }

                }

                @Override
                public void failure(ApiException error) {
                    // Request failures show the exception message under the same sign-in error
                    // title.
                    Log.e("loginUser", "unable to sign in " + error);
                    AlertDialogHelper.showDialog(getString(R.string.signin_error), error.getMessage(),
                            SplashActivity.this);
                }
            });
        }

        // The Handler is created on the main thread in onCreate, so the runnable runs there after
        // 1500 ms. Calling finish keeps Back from StartActivity from returning to the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                Intent i = new Intent(getApplicationContext(), StartActivity.class);
                startActivity(i);

                // close this activity
                finish();
            }
        }, 1500);
    }
}
