/*
 * Checks for a network connection when the app opens and, once one is found, opens SplashActivity
 * and closes this screen. A one-shot timer runs the first check off the main thread and then moves
 * onto the UI thread. If the device is offline, the no-network layout is shown and a repeating
 * poll rechecks every two seconds, also on the UI thread through a Handler. The first check, each
 * poll tick and the refresh button all end in proceedIfConnected, which cancels polling before
 * navigating. onCreate also sets up the image loader, analytics and a shared config flag before
 * the first check starts.
 */
package com.calrero.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrero.R;
import com.calrero.splash.SplashActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiConstants;
import unnamed.AppConfig;
import unnamed.Analytics;
import unnamed.Logger;

/*
 * Initial Splash Screen activity
 */
public class SplashScreenActivity extends Activity {
    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    static {
        // Runs once when the class loads, before any instance exists, so vector drawables can be
        // inflated from resources for every view this screen creates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Only pollTimer is created here; checkTimer stays null until startNetworkCheck makes a new
     * one. pollTimer lasts for the whole activity and is cancelled by proceedIfConnected before
     * navigating and again in onDestroy.
     */
    private Timer checkTimer, pollTimer = new Timer();
    private NetworkCheckTask task;
    private TextView settingText;
    private Context context;
    private ImageView refreshButton;
    private RelativeLayout noNetLayout;

    /**
     * Schedules NetworkCheckTask with zero delay on a new Timer, so the first check starts on the
     * timer's background thread right after onCreate.
     */
    private void startNetworkCheck() {
        try {
            checkTimer = new Timer();
            this.task = new NetworkCheckTask();
            this.checkTimer.schedule(this.task, 0L);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Starts SplashActivity with a custom slide animation and then finishes this activity, so
     * pressing back on the next screen does not return here. overridePendingTransition comes after
     * startActivity so that it applies to this transition.
     */
    private void goToSplash() {
        try {
            Intent intent = new Intent(this.context, SplashActivity.class);
            startActivity(intent);
            ((Activity) this.context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            finish();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. No active
     * network, a disconnected one, or any exception while querying all give false.
     */
    private boolean isNetworkAvailable(SplashScreenActivity splashScreenActivity) {
        boolean isConnected = false;
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null) {
                if (!networkInfo.isConnected()) {
                    return false;
                }
                isConnected = true;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
        return isConnected;
    }

    /**
     * Shared end point of the first check, each poll tick and the refresh button. When online it
     * cancels pollTimer first, so no later tick can start SplashActivity a second time, and then
     * navigates. When offline it only keeps the no-network layout visible.
     */
    private void proceedIfConnected() {
        try {
            if (isNetworkAvailable(this)) {
                this.pollTimer.cancel();
                goToSplash();
                return;
            }
            this.noNetLayout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * One-shot task: it cancels its own timer so the timer's background thread ends after this
     * single run. It then moves the connectivity check onto the UI thread, because the check
     * changes views and starts an activity.
     */
    class NetworkCheckTask extends TimerTask {
        public void run() {
            try {
                checkTimer.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isNetworkAvailable(SplashScreenActivity.this)) {
                            proceedIfConnected();
                            return;
                        }
                        // Offline on the first check: show the no-network layout and start the
                        // two-second poll.
                        noNetLayout.setVisibility(View.VISIBLE);
                        startPolling();
                    }
                });
            } catch (Exception e) {
                Logger.log(TAG);
                Logger.log(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a dialog whose only button dismisses it and opens the system settings screen. When the
     * user comes back, a running poll picks up any new connection on its next tick.
     */
    private void showSettingsDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getApplicationContext().getResources().getString(R.string.setting));
            alertDialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.setting_enable));
            alertDialogBuilder.setPositiveButton(getApplicationContext().getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
            alertDialogBuilder.show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /*
     * Re-checks the connection every two seconds
     */
    public void startPolling() {
        try {
            // The Handler binds to the thread that calls startPolling, which is the UI thread when
            // reached from NetworkCheckTask. Each tick's check therefore runs on the main thread
            // rather than the timer thread.
            final Handler handler = new Handler();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                proceedIfConnected();
                            } catch (Exception e) {
                                Logger.log(TAG);
                                Logger.log(e);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // Delay 0 and period 2000 ms: the first poll runs at once, then at about 2 s, 4 s and
            // so on, until pollTimer is cancelled.
            pollTimer.schedule(timerTask, 0, 2000);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Refresh button handler. When online it goes through proceedIfConnected just like a poll
     * tick. Otherwise it shows a short toast centred on the screen and leaves polling as it is.
     */
    public void retryConnection() {
        try {
            if (isNetworkAvailable(this)) {
                proceedIfConnected();
                return;
            } else {
                Toast toast = Toast.makeText(context, getApplicationContext().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling so that a closed screen does not open the next one.
        pollTimer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Copies a string resource into a shared static field on ApiConstants so other code can
        // read it.
        ApiConstants.zeroText = getApplicationContext().getResources().getString(R.string.logkey);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so init runs only once even when this activity
        // is created again.
        if (!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // AppConfig and Analytics both take the same ApiConstants.enabled flag, so they start in
        // matching states.
        AppConfig.enabled = ApiConstants.enabled;

        Analytics.init(ApiConstants.enabled);

        setContentView(R.layout.activity_splash);
        this.context = this;

        // noNetLayout is looked up before the check starts because the check's UI callbacks show
        // it.
        this.noNetLayout = (RelativeLayout) findViewById(R.id.no_net_connection_view);
        startNetworkCheck();
        settingText = (TextView) findViewById(R.id.setting_internet);
        settingText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSettingsDialog();
            }
        });

        // The refresh image lets the user retry the check on demand through retryConnection.
        this.refreshButton = (ImageView) findViewById(R.id.refersh);
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                retryConnection();
            }
        });

    }

    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
