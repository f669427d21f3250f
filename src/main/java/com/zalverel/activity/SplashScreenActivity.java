/*
 * Launch screen that sets up crash reporting and push handling, then loads data and hands off to
 * the homepage. In onCreate it registers as a push-open listener with both push handlers, merges
 * pending OneSignal data and the logout and plugin_url extras into its own state, then either
 * shows a login dialog that cannot be cancelled or starts AllDataLoadingTask. Push data travels
 * through this activity's own launch intent: listener callbacks and addOneSignalParamsToIntent
 * write extras into getIntent(), and loadGoodHomepage reads them later. After the background load,
 * onPostExecute starts the homepage, sometimes followed by a welcome screen, and finishes the
 * splash.
 */
package com.zalverel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.zalverel.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.DownloadedCategoryPage;
import com.zalverel.object.DownloadedPosts;
import com.zalverel.push.Device;
import com.zalverel.push.OneSignalNotificationOpenedHandler;
import com.zalverel.push.PushBotsNotificationOpenedHandler;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.utils.CacheUtils;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;
import com.pushbots.push.Pushbots;

import io.fabric.sdk.android.Fabric;

/**
 * Receives push-open callbacks through OpenedFromPushListener, so a push opened while the splash
 * is running is passed on to the homepage.
 */
public class SplashScreenActivity extends BaseFragmentActivity implements OneSignalNotificationOpenedHandler.OpenedFromPushListener {

    /**
     * Boolean extra, read in onCreate and in onNewIntent; when it is true, the stored subscription
     * login is cleared before anything else runs.
     */
    public static final String EXTRA_LOGOUT = "performLogout";
    public static boolean nothing_to_display = false;
    /**
     * Set in onCreate before the login dialog can be built, because the dialog fills its fields
     * from it.
     */
    private MySharedPreferences preferences;

    public ProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Crashlytics is set up before any other step so the login task's Crashlytics.logException
        // calls have an initialized kit.
        Fabric.with(this, new Crashlytics());
        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.splashscreen);

        ImageView splash_image = findViewById(R.id.splash_image);
        splash_image.setImageResource(R.drawable.splash);

        // Init shared preferences
        preferences = new MySharedPreferences(getApplicationContext());

        // Registration must be matched by the removals in onDestroy, otherwise the static handlers
        // keep a reference to a destroyed activity.
        OneSignalNotificationOpenedHandler.addListener(this);

        // The custom handler is set before registerForRemoteNotifications so opens after
        // registration go to PushBotsNotificationOpenedHandler.
        Pushbots.sharedInstance().setCustomHandler(PushBotsNotificationOpenedHandler.class);
        PushBotsNotificationOpenedHandler.addListener(this);
        Pushbots.sharedInstance().registerForRemoteNotifications();

        Device.getInstance().updateTags();

        // Copy the OneSignal push info into the launch intent so the GUI handles it like other pushes
        addOneSignalParamsToIntent();

        // A missing extra defaults to false, so a normal launch never logs out.
        boolean performLogout = getIntent().getBooleanExtra(EXTRA_LOGOUT, false);
        if (performLogout) {
            CommonFunctions.subscriptionLogout();
        }

        // The "plugin_url" value is stored under the key "appetizer_url" after the cache is
        // cleaned; a missing key reads as "" and is skipped.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String apptizer_url = bundle.getString("plugin_url", "");
            if (apptizer_url.length() > 0) {
                Utils.cleanCache();
                SharedPreferences mPrefs = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("appetizer_url", apptizer_url);
                editor.apply();
            }
        }

        progress = findViewById(R.id.splash_progress);

        // Loading only starts after a successful login when credentials are required; otherwise it
        // starts at once.
        if (needsSubscriptionsLoginDialog()) {
            showSubscriptionsLoginDialog();
        } else {
            // We run this in background
            manageCorrectLoaders();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OneSignalNotificationOpenedHandler.removeListener(this);
        PushBotsNotificationOpenedHandler.removeListener(this);
    }

    @Override
    public void onOpenedFromPush(int postId, String postUrl) {
        getIntent().putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
        getIntent().putExtra(HomepageActivity.EXTRA_POST_ID, postId);
        getIntent().putExtra(HomepageActivity.EXTRA_URL, postUrl);
    }

    /**
     * Builds the homepage intent, forwarding push extras only when EXTRA_IS_FROM_PUSH is set. A
     * missing post id is skipped rather than sent as 0. It then finishes the splash so Back does
     * not return to it.
     */
    public void loadGoodHomepage() {
        Intent i = new Intent(getApplicationContext(), HomepageActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        if (getIntent().hasExtra(HomepageActivity.EXTRA_IS_FROM_PUSH)) {
            if (getIntent().hasExtra(HomepageActivity.EXTRA_POST_ID)) {
                i.putExtra(HomepageActivity.EXTRA_POST_ID, getIntent().getIntExtra(HomepageActivity.EXTRA_POST_ID, 0));
            }

            if (getIntent().hasExtra(HomepageActivity.EXTRA_URL)) {
                i.putExtra(HomepageActivity.EXTRA_URL, getIntent().getStringExtra(HomepageActivity.EXTRA_URL));
            }
            i.putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
        }

        startActivity(i);

        // The welcome screen starts after the homepage, so it sits above it. It is shown only
        // while its URL is non-empty and the user has not pressed confirm.
        String welcomeScreenUrl = CommonFunctions.getWelcomeScreenUrl();
        MySharedPreferences sharedPreferences = new MySharedPreferences(getBaseContext());

        if (!welcomeScreenUrl.isEmpty() && !sharedPreferences.getPreferenceWelcomeScreenConfirmPressed()) {
            Intent welcomeScreenIntent = new Intent(getApplicationContext(), WelcomeScreenActivity.class);
            welcomeScreenIntent.putExtra("welcome_screen_url", welcomeScreenUrl);
            startActivity(welcomeScreenIntent);
        }

        // Passing 0,0 right before finish suppresses the exit transition, in line with
        // FLAG_ACTIVITY_NO_ANIMATION on the homepage intent.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * A path beginning with '/' drops that slash and is appended to root_url, so "/about" becomes
     * root_url plus "about"; anything else is parsed as a full URI. The path must be non-empty
     * because charAt(0) is read first.
     */
    public Uri getURI(String path) {
        if (path.charAt(0) == '/') {
            return Uri.withAppendedPath(Uri.parse(getResources().getString(R.string.root_url)), path.substring(1));
        } else {
            return Uri.parse(path);
        }
    }

    /**
     * Login dialog with no cancel: the user either logs in, which starts loading, or presses Back,
     * which finishes the activity.
     */
    public void showSubscriptionsLoginDialog() {
        AlertDialog.Builder dialog_login = new AlertDialog.Builder(this);

        final View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);

        final EditText txt_username = alertDialogView.findViewById(R.id.login_username);
        final EditText txt_password = alertDialogView.findViewById(R.id.login_password);
        final CheckBox showPasswordCheck = alertDialogView.findViewById(R.id.login_show_password);
        final View showPasswordLabel = alertDialogView.findViewById(R.id.login_show_password_label);
        final Button btn_register = alertDialogView.findViewById(R.id.btn_register);
        final Button btn_forgot = alertDialogView.findViewById(R.id.btn_forgetpassword);

        // Fields are filled with any stored credentials, so after a failed attempt the user can
        // correct them rather than retype them.
        setupPasswordShowListeners(showPasswordCheck, showPasswordLabel, txt_password);
        txt_username.setText(preferences.getSubscriptionUsername());
        txt_password.setText(preferences.getSubscriptionPassword());

        // One listener serves both link buttons and tells them apart by identity; each opens its
        // URL through getURI in a browser.
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View view) {

                if (view == btn_register) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, getURI(getResources().getString(R.string.url_customer_about)));
                    startActivity(browserIntent);
                } else if (view == btn_forgot) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, getURI(getResources().getString(R.string.url_forget_password)));
                    startActivity(browserIntent);
                }
            }
        };

        btn_register.setOnClickListener(clickListener);
        btn_forgot.setOnClickListener(clickListener);

        dialog_login.setView(alertDialogView);
        dialog_login.setTitle(getString(R.string.action_login));
        dialog_login.setCancelable(false);
        // The listener is empty on purpose. The button must exist for getButton, but AlertDialog's
        // own handler would dismiss the dialog on click, so the real handler is attached in
        // onShow.
        dialog_login.setPositiveButton(getString(R.string.action_login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = dialog_login.create();
        // getButton returns the button only once the dialog is shown, which is why the override is
        // installed here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabling the button blocks a second submit while a login is in flight;
                        // only the failure path enables it again.
                        view.setEnabled(false);
                        dialog.setTitle(getString(R.string.loading));
                        subscriptionLogin(dialog);
                    }
                });
            }

            // Reads the fields on the UI thread, then runs the blocking login in an AsyncTask;
            // every dialog change is posted back with runOnUiThread.
            private void subscriptionLogin(final AlertDialog dialog) {
                final String username = txt_username.getText().toString();
                final String password = txt_password.getText().toString();

                final Button loginButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            Log.i("subscriptions", "start");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.setTitle(getString(R.string.loading));
                                    loginButton.setText(getString(R.string.loading));
                                }
                            });
                            // The network login runs on the background thread; its boolean result
                            // picks the success or failure branch.
                            if (CommonFunctions.subscriptionLogin(username, password)) {

                                Log.d("subscriptions", "Login OK");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The dialog is dismissed before loading starts so the
                                        // splash shows while AllDataLoadingTask runs.
                                        dialog.dismiss();
                                        manageCorrectLoaders();
                                    }
                                });

                            } else {

                                Log.e("subscriptions", "Login ERROR");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure the title shows the error and the button is
                                        // restored, so the user can retry without reopening the
                                        // dialog.
                                        dialog.setTitle(getString(R.string.error_try_again));
                                        loginButton.setText(getString(R.string.action_login));
                                        loginButton.setEnabled(true);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // An exception here only logs; the dialog is left as it was.
                            Crashlytics.logException(e);
                            e.printStackTrace();
                            Log.e("subscriptionLogin", "e: " + e);
                        }

                        return null;
                    }
                };

                t.execute();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Acting only on ACTION_UP of a press that was not cancelled gives one finish per
                // Back press, the only way out of the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    SplashScreenActivity.this.finish();
                    handled = true;
                }
                return handled;
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logout is handled here; getIntent() is not replaced, so push extras carried by the
        // new intent are not forwarded.
        boolean performLogout = intent.getBooleanExtra(EXTRA_LOGOUT, false);
        if (performLogout) {
            CommonFunctions.subscriptionLogout();
        }
    }

    private void manageCorrectLoaders() {
        // SERIAL_EXECUTOR runs queued AsyncTasks one at a time in submission order, so this load
        // does not overlap other serial tasks.
        new AllDataLoadingTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Loads settings when needed, the left-menu categories and all posts in the background, stores
     * them, then moves to the homepage on the UI thread.
     */
    private class AllDataLoadingTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set in doInBackground and read in onPostExecute; if an exception is thrown before it is
         * assigned, it keeps its default false.
         */
        private boolean shouldLoadInterstitial;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isErrorOccured;
            try {
                // On a first install, or when settings were never cached, settings are fetched
                // synchronously and the cache timer reset, and no interstitial is loaded;
                // otherwise the fetch is skipped and an interstitial is allowed.
                if (isFirstInstall() || !CacheUtils.isSettingPreviouslyLoaded()) {
                    shouldLoadInterstitial = false;
                    CommonFunctions.getSettings(BaseApplication.getContext());
                    CacheUtils.refreshCacheTimer("settings_update_time");
                } else {
                    shouldLoadInterstitial = true;
                }
                DownloadedCategoryPage downloadedCategoryPage = CommonFunctions.getAllForLeftMenu(SplashScreenActivity.this);
                DownloadedPosts downloadedPosts = CommonFunctions.downloadPosts(SplashScreenActivity.this, Config.ALL_POSTS, null);

                // Both downloads must succeed before either is stored, so a partial failure leaves
                // the database as it was.
                if (!downloadedCategoryPage.isFailed() && !downloadedPosts.isFailed()) {
                    CommonFunctions.storeCatPageInDb(downloadedCategoryPage.getCategoryPage(), SplashScreenActivity.this);
                    CommonFunctions.storePostInDb(SplashScreenActivity.this, downloadedPosts.getPostList(), Config.ALL_POSTS);
                }
                isErrorOccured = false;
            } catch (Exception ex) {
                // Any exception returns true, but onPostExecute moves to the homepage whatever
                // value it receives.
                isErrorOccured = true;
            }
            return isErrorOccured;
        }

        @Override
        protected void onPostExecute(Boolean isErrorOccured) {
            super.onPostExecute(isErrorOccured);

            // Runs on the UI thread after the background work, so analytics and the interstitial
            // start only once the data load is over.
            EventsTracker.getTracker().activateAnalytics();
            if (shouldLoadInterstitial) {
                InterstitialAdsController.getInstance().loadInterstitial();
            }

            loadGoodHomepage();
        }
    }

    /**
     * True only when the subscriptions flag is on and a stored username or password is null; empty
     * strings count as present.
     */
    private boolean needsSubscriptionsLoginDialog() {
        boolean subscriptions_enable = getApplicationContext().getResources().getBoolean(R.bool.subscriptions);
        MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
        return subscriptions_enable && (preferences.getSubscriptionUsername() == null || preferences.getSubscriptionPassword() == null);
    }

    private void setupPasswordShowListeners(final CheckBox showPasswordCheck, View showPasswordLabel, final EditText txt_password) {
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // TYPE_CLASS_TEXT is combined with each variation because a variation flag on
                    // its own does not set an input class.
                    txt_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    txt_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Moves the cursor back to the end of the text after the input type changes.
                txt_password.setSelection(txt_password.length());
            }
        });

        showPasswordLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the checkbox and fires its change listener, so tapping the
                // label acts like tapping the box.
                showPasswordCheck.performClick();
            }
        });
    }

    /**
     * Equal install and update times mean the app has not been updated since install. Installed at
     * time T and never updated, both times are T, so this is true on every launch until the first
     * update; if the package lookup fails it returns false.
     */
    private boolean isFirstInstall() {
        boolean firstInstall = false;
        try {
            String package_name = BaseApplication.getContext().getPackageName();
            firstInstall = (BaseApplication.getContext().getPackageManager().getPackageInfo(package_name, 0).firstInstallTime
                    == BaseApplication.getContext().getPackageManager().getPackageInfo(package_name, 0).lastUpdateTime);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return firstInstall;
    }

    private void addOneSignalParamsToIntent() {
        // Only a post id above 0 counts as pending; a URL counts when it is not null, and each on
        // its own marks the launch as from a push.
        if (OneSignalNotificationOpenedHandler.getOnesignal_post_id() > 0) {
            getIntent().putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
            getIntent().putExtra(HomepageActivity.EXTRA_POST_ID, OneSignalNotificationOpenedHandler.getOnesignal_post_id());
        }

        if (OneSignalNotificationOpenedHandler.getOnesignal_post_url() != null) {
            getIntent().putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
            getIntent().putExtra(HomepageActivity.EXTRA_URL, OneSignalNotificationOpenedHandler.getOnesignal_post_url());
        }

        // Both static values are reset after copying, so a later splash launch does not replay the
        // same push.
        OneSignalNotificationOpenedHandler.postIdToDefaultValue();
        OneSignalNotificationOpenedHandler.postUrlToDefaultValue();
    }
}
