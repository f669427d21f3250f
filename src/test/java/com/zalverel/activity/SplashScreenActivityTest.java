/*
 * Drives SplashScreenActivity under Robolectric against a stub site that is started before each
 * test and stopped after it. startSplash always adds the site's plugin URL to the intent.
 * runSplash waits for the splash to finish and returns the activities it started, oldest first.
 * Tests that must get past the login store a subscription before launching. The assertions check
 * the cached menu and posts, that the welcome screen keeps appearing until it is confirmed, cache
 * replacement for a new plugin URL, logout at launch and on a new intent, and the controls of the
 * login dialog.
 */
package com.zalverel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.InputType;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zalverel.TestSupport;
import com.zalverel.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.Post;
import com.zalverel.sqlite.DatabaseHelper;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.stubsite.StubSite;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private StubSite site;

    @Before
    public void startSite() throws Exception {
        site = new StubSite(0);
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /**
     * Keeps any extras the caller put on the intent and adds the class and plugin_url. setup()
     * takes the activity through create, start and resume before returning.
     */
    private ActivityController<SplashScreenActivity> startSplash(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("plugin_url", site.getPluginUrl());
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
    }

    /**
     * Runs the splash to its end and gives the screens it started, in the order it started them.
     */
    private List<Intent> runSplash() throws Exception {
        SplashScreenActivity splash = startSplash(new Intent()).get();
        TestSupport.waitUntil(splash::isFinishing);
        List<Intent> started = new ArrayList<>();
        Intent next;
        // Robolectric hands back started intents newest first, so inserting each at index 0
        // restores start order. For example, index 0 is the homepage and index 1 is the welcome
        // screen.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(0, next);
        }
        return started;
    }

    /**
     * Opens a new helper on the app database for each call and counts the rows of the named table.
     */
    private static long count(String table) {
        return DatabaseUtils.queryNumEntries(new DatabaseHelper(BaseApplication.getContext()).getReadableDatabase(), table);
    }

    @Test
    public void launchStoresTheSiteAndTheHomepageListsItsPosts() throws Exception {
        TestSupport.storeSubscription();

        Intent homepage = runSplash().get(0);

        assertEquals(HomepageActivity.class.getName(), homepage.getComponent().getClassName());
        // Six menu rows: the stub site's three categories, two pages and one URL, the same counts
        // that menuFromTheSite reads.
        assertEquals(3 + 2 + 1, count("menu"));
        ListView list = Robolectric.buildActivity(HomepageActivity.class, homepage).setup().get().findViewById(R.id.homepage_list);
        assertEquals(4, list.getAdapter().getCount());
        // The expected text is the title, a newline and the relative date, which goes through the
        // same Post helpers, so the check does not depend on today's date.
        assertEquals("Harbour festival opens\n" + Post.formatRelativeDate(Post.getDateFromRawValue("2026-12-12 09:30:00")),
                list.getAdapter().getItem(0));
    }

    @Test
    public void welcomeScreenOpensUntilConfirmed() throws Exception {
        TestSupport.storeSubscription();

        // The welcome screen is started after the homepage, so it sits second in start order.
        Intent welcome = runSplash().get(1);

        assertEquals(WelcomeScreenActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeScreenActivity screen = Robolectric.buildActivity(WelcomeScreenActivity.class, welcome).setup().get();
        WebView webView = screen.findViewById(R.id.welcome_webview);
        assertEquals("http://localhost:8080/welcome", shadowOf(webView).getLastLoadedUrl());
        screen.findViewById(R.id.welcome_confirm).performClick();
        assertTrue(screen.isFinishing());
        // Once the screen is confirmed, a second run of the splash starts only the homepage.
        assertEquals(1, runSplash().size());
    }

    @Test
    public void pluginUrlDropsTheOldCacheAndReadsThatSite() throws Exception {
        TestSupport.storeSubscription();
        PostsTable postsTable = new PostsTable(BaseApplication.getContext());
        postsTable.open();
        // Seeds a post with id 7 in the all-posts list and a settings value of {}. Both must be
        // replaced by what the new site serves.
        postsTable.insertPostWithCheck(new Post(new JSONObject("{\"post_id\":7,\"title\":\"Old post\"}")), Config.ALL_POSTS);
        postsTable.close();
        SettingsUtils.getSettingsPreference(BaseApplication.getContext()).edit().putString("settings", "{}").apply();

        runSplash();

        assertEquals(site.getPluginUrl(), SettingsUtils.getPluginsUrl());
        postsTable.open();
        List<Post> posts = postsTable.getPosts(Config.ALL_POSTS);
        postsTable.close();
        // Post 7 is gone and only the site's four posts remain, newest first, with 104 at the
        // head.
        assertEquals(4, posts.size());
        assertEquals(104, posts.get(0).getId());
        // The welcome URL comes from the site's settings, not from the {} that was seeded.
        assertEquals("http://localhost:8080/welcome", CommonFunctions.getWelcomeScreenUrl());
    }

    @Test
    public void logoutClearsTheSubscriptionAtStartAndOnNewIntent() throws Exception {
        TestSupport.storeSubscription();
        MySharedPreferences preferences = new MySharedPreferences(BaseApplication.getContext());

        // Logging out at launch clears both the stored and the in-memory subscription, and the
        // login dialog then shows.
        startSplash(new Intent().putExtra(SplashScreenActivity.EXTRA_LOGOUT, true));

        assertNull(preferences.getSubscriptionUsername());
        assertNull(BaseApplication.getInstance().subscriptionPassword);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        TestSupport.storeSubscription();
        ActivityController<SplashScreenActivity> splash = startSplash(new Intent());
        // The same logout is applied to a splash that is already running, through onNewIntent.
        splash.newIntent(new Intent().putExtra(SplashScreenActivity.EXTRA_LOGOUT, true));
        assertNull(preferences.getSubscriptionPassword());
        assertNull(BaseApplication.getInstance().subscriptionUsername);
        // The test then waits for this splash to finish, within waitUntil's 200 rounds.
        TestSupport.waitUntil(splash.get()::isFinishing);
    }

    @Test
    public void loginDialog() throws Exception {
        // Only a username is stored, with no password. The login dialog shows and is prefilled
        // with that username.
        new MySharedPreferences(BaseApplication.getContext()).setSubscriptionUsername("reader");
        SplashScreenActivity splash = startSplash(new Intent()).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals("reader", ((EditText) dialog.findViewById(R.id.login_username)).getText().toString());
        EditText password = dialog.findViewById(R.id.login_password);
        // The checkbox makes the password visible, and clicking its label switches it back, so the
        // label works the same toggle.
        dialog.findViewById(R.id.login_show_password).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());
        dialog.findViewById(R.id.login_show_password_label).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());

        dialog.findViewById(R.id.btn_register).performClick();
        // Register and forgotten password each open their URL through an intent whose data string
        // is that URL.
        assertEquals("http://localhost:8080/register", shadowOf(splash).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.btn_forgetpassword).performClick();
        assertEquals("http://localhost:8080/wp-login.php?action=lostpassword", shadowOf(splash).getNextStartedActivity().getDataString());

        password.setText("wrong");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stub site refuses every login, so the dialog title turns into the try-again message
        // and no subscription username is set.
        TestSupport.waitUntil(() -> splash.getString(R.string.error_try_again).equals(shadowOf(dialog).getTitle().toString()));
        assertNull(BaseApplication.getInstance().subscriptionUsername);

        assertFalse(splash.isFinishing());
        // Back on the dialog finishes the splash, which was still running until then.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
    }
}
