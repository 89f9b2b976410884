/*
 * Splash screen that shows the logo animation, the app version and an optional background image
 * from the session, then decides which screen comes next. From Android M on, it first checks five
 * runtime permissions; if any is missing, it requests all of them and leaves the decision to
 * onRequestPermissionsResult. With permissions granted, a stored login state of "login" and a
 * usable IP make it send an automatic login, and onResult routes on the reply. Otherwise
 * splashTask, scheduled on splashTimer, moves to login after ApiConstants.timeoutMillis. onCreate
 * creates the timer and task before any path uses them, and onDestroy cancels the timer.
 */
package com.calrero.splash;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrero.R;
import com.calrero.activity.CustomActivity;
import com.calrero.activity.LoginActivity;
import com.calrero.activity.OTPActivity;
import com.calrero.activity.ProfileActivity;
import com.calrero.font.RobotoTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AccountApi;
import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.ImageLoader;
import unnamed.LookupHelper;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.UserSession;

public class SplashActivity extends BaseActivity implements ResponseListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "SplashActivity";

    private CoordinatorLayout rootLayout;
    private Context           context;

    /**
     * ivLogo receives the slide-in animation; kenBurnsImage shows the optional background image.
     */
    ImageView ivLogo, kenBurnsImage;
    ResponseListener                  callback;
    /**
     * Replaced each time a fade starts; both fade methods assign it.
     */
    ObjectAnimator fadeLabelAnimator;

    private Timer                     spareTimer          = new Timer();
    TextView loadingView;
    private RobotoTextView            versionView;
    private UserSession               session;
    /**
     * Supplies the device id that onCreate appends to the user id to build the stored IP value.
     */
    private LookupHelper          deviceInfo;
    /**
     * Runs splashTask on the timeout path, and is cancelled in onDestroy and when the task fires.
     */
    private Timer                     splashTimer;
    private SplashTimerTask           splashTask;

    /**
     * Used on the timer path. playIntroAnimations, used on the auto-login path, starts the same
     * logo animation and the same label fade.
     */
    private void runIntroAnimation() {

        try {
            animateLogo();
            fadeInLoading();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void animateLogo() {
        try {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_center);
            ivLogo.startAnimation(animation);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void fadeInLoading() {
        try {
            // Fades the loading label from invisible to opaque after a 1700 ms delay over 500 ms,
            // so it is fully visible about 2200 ms after start.
            fadeLabelAnimator = ObjectAnimator.ofFloat(loadingView, "alpha", new float[]{0f, 1f});
            fadeLabelAnimator.setStartDelay(1700);
            fadeLabelAnimator.setDuration(500);
            fadeLabelAnimator.start();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }



    private void playIntroAnimations                (){
        try {
            slideLogoIn();
            fadeInLoadingLabel();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void slideLogoIn() {
        try {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_center);
            ivLogo.startAnimation(animation);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void fadeInLoadingLabel() {
        try {
            fadeLabelAnimator = ObjectAnimator.ofFloat(loadingView, "alpha", new float[]{0f, 1f});
            fadeLabelAnimator.setStartDelay(1700);
            fadeLabelAnimator.setDuration(500);
            fadeLabelAnimator.start();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Public so that the timer task and onResult can both call it. context is this activity, so
     * the casts hold. The splash finishes, so back does not return to it.
     */
    public void goToLogin()                             {
        try                                             {
            startActivity(new Intent(this.getApplicationContext(), LoginActivity.class));
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
        }                                               catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Automatic login with stored credentials. The reply comes to onResult, which decides
     * the next screen.
     */
    private void    submitLoginData                 ()                         {
        try                                         {
            // Without a connection it shows an error and schedules the timeout, so the screen
            // still moves on to login.
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext()))          {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyUid, session.getUserId());
                params.put(ApiConstants.keyPwd, session.getPassword());
                params.put(ApiConstants.keyIp, session.getIp());
                params.put(ApiConstants.keyRegId, session.getRegId());
                params.put(ApiConstants.keyRegId, session.getRegId());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The reply is delivered to onResult because callback holds this activity.
                AccountApi.getInstance(getApplicationContext()).sendLoginRequest(this.callback,
                        session.getUserId(),
                        session.getPassword(),
                        true,
                        ApiConstants.loginUrl, params);
            } else {
                new MessageDialog(this.context, 3).
                        setTitleText(getString(R.string.oops)).
                        setContentText(getString(R.string.network_conn)).
                        show();
                splashTimer.schedule(splashTask, ApiConstants.timeoutMillis);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Routes the login reply. "SUCCESS" goes to the main screen, or to the profile screen when PAN
     * details are needed. "LOGINOTP" goes to OTP entry. "FAILED" and "ERROR" go to login. Any
     * other type leaves the splash screen showing, because no timer was scheduled on this path
     * (only a missing connection schedules it).
     */
    @Override
    public void     onResult    (String type, String response)          {
        try                                             {
            if (type.equals("SUCCESS"))   {
                // These values are compared as strings. A null from the session would throw, and
                // the catch below then sends the user to login.
                if (session.getPanEnabled().equals("true") && session.getPanRequired().equals("true"))      {
                    if (session.getStrictPanCheck().equals("true"))    {
                        // With the strict check on, the profile screen opens if either the PAN
                        // number or the Aadhaar number (getPanName) is empty.
                        if (session.getPanNumber().equals("") || session.getPanNumber().length() < 1 || session.getPanName().length() < 1 || session.getPanName().equals(""))   {
                            Intent myIntent = new Intent(this.context, ProfileActivity.class);
                            myIntent.putExtra(ApiConstants.keyPanCard, true);
                            ((Activity) this.context).startActivity(myIntent);
                            // The splash finishes after starting the next screen, and the return
                            // skips the finish call below.
                            finish();
                            ((Activity)this.context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            return;
                        } else  startActivity(new Intent(this, CustomActivity.class));
                    } else {
                        // With the strict check off, the profile screen opens only when every
                        // condition holds, that is when both the PAN and the Aadhaar number are empty.
                        if (session.getPanNumber().equals("") && session.getPanNumber().length() < 1 && session.getPanName().length() < 1 && session.getPanName().equals(""))    {
                            Intent myIntent = new Intent(this.context, ProfileActivity.class);
                            myIntent.putExtra(ApiConstants.keyPanCard, true);
                            ((Activity) this.context).startActivity(myIntent);
                            finish();
                            ((Activity)this.context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            return;
                        } else  startActivity(new Intent(this, CustomActivity.class));
                    }
                } else startActivity(new Intent(this, CustomActivity.class));
                // Reached by every SUCCESS path that did not return early, so the splash is closed
                // behind CustomActivity.
                finish();
            } else  if(type.equals("LOGINOTP"))     {
                startActivity(new Intent(this, OTPActivity.class));
                finish();
                overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
            } else if(type.equals("FAILED") || type.equals("ERROR")) {
                goToLogin();
            }
        } catch (Exception e)                                       {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
            // Any exception while routing falls back to the login screen.
            goToLogin();
        }
    }

    /**
     * Fires once after the timeout and posts its work to the UI thread, because run() executes on
     * the Timer's own thread.
     */
    class SplashTimerTask                   extends TimerTask        {

        @Override
        public void     run                 ()                    {
            runOnUiThread        (new Runnable()   {
                @Override
                public void run             ()     {
                    // Cancelling ends the Timer thread, and a cancelled Timer accepts no new
                    // schedules.
                    splashTimer.cancel();
                    goToLogin();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this comes ahead of
        // setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_android_loading);
        this.context =                                      this;
        this.callback =                                     this;
        this.session =                                      new UserSession(getApplicationContext());
        this.deviceInfo =                                   new LookupHelper(getApplicationContext());
        this.rootLayout = (CoordinatorLayout)               findViewById(R.id.coordinator1);
        kenBurnsImage = (ImageView)                         findViewById(R.id.ken_burns_images);
        try  {
            // Loads the image only when the background is enabled with "true" and the stored name
            // is non-null, non-empty and not "NO". The path is rootUrl followed by the stored
            // name.
            if (session.getBackgroundEnabled().equals("true") && session.getBackgroundImage()!=null && !session.getBackgroundImage().equals("") && !session.getBackgroundImage().equals("NO") && session.getBackgroundImage() != null)   {
                String imgPath =                            ApiConstants.rootUrl + session.getBackgroundImage();
                ImageLoader.load(kenBurnsImage, imgPath, null);
            }
        } catch (Exception e)   {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
        ivLogo =                                (ImageView) findViewById(R.id.logo);
        loadingView =                           (TextView) findViewById(R.id.loading);
        this.versionView =                      (RobotoTextView) findViewById(R.id.splash_version);
        try                                     {
            // If reading the package info fails, the version view keeps its layout text.
            PackageInfo                         packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            this.versionView.setText(ApiConstants.labelVersion + packageInfo.versionName);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
        // Created before the permission checks, because several paths below schedule the task.
        this.splashTimer = new Timer();
        this.splashTask = new SplashTimerTask();
        try {
            // Below M, runtime permissions are not requested, so the else branch skips straight to
            // the login decision.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
                // any missing permission requests the whole set under request code 1
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(this.rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                            Manifest.permission.CALL_PHONE}, 1);
                    // Returns without scheduling the timer or starting animations, so leaving the
                    // screen depends on onRequestPermissionsResult.
                    return;
                } else if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(this.rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                            Manifest.permission.CALL_PHONE}, 1);
                    return;
                } else if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(this.rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                            Manifest.permission.CALL_PHONE}, 1);
                    return;
                } else if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(this.rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                            Manifest.permission.CALL_PHONE}, 1);
                    return;
                } else if(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(this.rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                            Manifest.permission.CALL_PHONE}, 1);
                    return;
                } else if (session.getIp() != null && !session.getIp().equals("0") && session.getLoginState() != null && session.getLoginState().length() > 0 && session.getLoginState().equals("login")) {
                    String id =                              session.getUserId();
                    // The stored IP becomes the user id followed by the device id, for example
                    // "u1" and "d9" give "u1d9". This is set before submitLoginData reads it for
                    // the request.
                    session.setIp(id + deviceInfo.readDeviceId(this.context));
                    submitLoginData();
                    // No timer is scheduled on this path unless there is no connection, so leaving
                    // the screen depends on the login reply.
                    this.playIntroAnimations();
                    return;
                } else  splashTimer.schedule(splashTask, ApiConstants.timeoutMillis);
                this.runIntroAnimation();
            } else {
                // Same auto-login rule as the M branch, applied without any permission checks.
                if (session.getIp() != null && !session.getIp().equals("0") && session.getLoginState() != null && session.getLoginState().length() > 0 && session.getLoginState().equals("login")) {
                    String id =                              session.getUserId();
                    session.setIp(id + deviceInfo.readDeviceId(this.context));
                    submitLoginData();
                    this.playIntroAnimations();
                    return;
                } else  splashTimer.schedule(splashTask, ApiConstants.timeoutMillis);
                this.runIntroAnimation();
            }
        } catch (Exception e) {
            // After any exception the screen still times out to login and still animates.
            splashTimer.schedule(splashTask, ApiConstants.timeoutMillis);
            this.runIntroAnimation();
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending task from calling goToLogin after this activity is destroyed.
        splashTimer.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                try{
                    // Every permission starts as granted and is then overwritten by the actual
                    // results. A permission missing from the reply therefore counts as granted,
                    // and an empty reply leads straight to login.
                    Map<String, Integer>        states = new HashMap<>();
                    states.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                    states.put(Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED);
                    states.put(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);
                    states.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                    states.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                    for(int i =                                 0; i < permissions.length; i++) states.put(permissions[i], grantResults[i]);
                    // Only when all five are granted does the flow continue to login; auto-login
                    // is not attempted on this path.
                    if      (states.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                            states.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED &&
                            states.get(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED &&
                            states.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                            states.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                        goToLogin();
                    else    {
                        Snackbar.make(this.rootLayout, getString(R.string.deny), Snackbar.LENGTH_INDEFINITE).
                        setAction("Show", new View.OnClickListener() {
                            @Override
                            public void         onClick                     (View view) {
                                startActivity       (new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                            }
                        }).show();
                    }
                } catch (Exception e)       {
                    Logger.log(TAG);
                    Logger.logException(e);
                    e.printStackTrace();
                }
                // Only request code 1, used in onCreate, is handled; any other code is ignored.
                break;
        }
    }
}
