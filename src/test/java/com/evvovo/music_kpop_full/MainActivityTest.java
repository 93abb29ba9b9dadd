/*
 * Robolectric tests that drive MainActivity against a local AppServer fed from a properties file.
 * They cover the startup registration, notice and update check, the drawer destinations, the
 * downloads permission flow, back handling and exit, and login and logout. start rewrites the
 * data, restarts the server on a free port, repoints Constants.serverUrl and rebuilds the
 * activity. waitFor and select pump the main looper so that background replies and drawer and
 * panel animations settle before the assertions.
 */
package com.evvovo.music_kpop_full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvovo.utils.Constants;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.music.fragments.*;
import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that each start can stop the previous server before binding a new one.
     */
    private com.sun.net.httpserver.HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start(boolean online, String data) throws Exception {
        var file = Files.createTempFile("server", null);
        // The extra data lines are appended after the base file; Properties.load lets a later key
        // replace an earlier one with the same name.
        Files.writeString(file, Files.readString(Paths.get("stubs/server.properties")) + data);
        if (server != null) server.stop(0);
        // Port 0 lets the OS choose a free port, which is read back on the next line.
        server = AppServer.start(0, file.toString());
        Constants.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        // Static state survives between starts in one JVM, so login is reset here and each run has
        // to rebuild it from stored preferences.
        Constants.isLogged = false;
        // A null active network makes AppHelper.isNetworkAvailable report offline.
        if (!online) shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 200 times 25 ms, about 5 seconds. Idling the main looper between checks lets
        // runOnUiThread and onPostExecute callbacks run, and the final assert fails the test if
        // the condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private Object select(int id) {
        // The tests call select(0) only to let pending work settle and to read the current
        // fragment.
        activity.navigationView.getMenu().performIdentifierAction(id, 0);
        for (int i = 0; i < 50; i++) {
            // 50 rounds of 20 ms move the clock 1 second, and computeScroll steps the drawer and
            // panel animations so that their states finish changing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.findViewById(R.id.drawer_layout).computeScroll();
            activity.slidingPanel.computeScroll();
        }
        return activity.fragmentManager.findFragmentById(R.id.fragment);
    }

    private CharSequence title() {
        return activity.getSupportActionBar().getTitle();
    }

    private MenuItem item(int id) {
        return activity.navigationView.getMenu().findItem(id);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * button takes DialogInterface values: -1 is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
     */
    private static void click(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void versionCheck() throws Exception {
        // A stored user would make a normal startup log in, so the assertion after the update
        // dialog shows that the update path stops before session and song loading.
        app.getSharedPreferences("session", 0).edit().putString("user", "fan").apply();
        start(true, "latest_version_code=2\nupdate_message=U");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        click("U", -1);
        assertFalse(Constants.isLogged || activity.dataHelper.songs.length() > 0);
        // A notice makes app_data answer -2 with that text, which the activity shows as a toast.
        start(true, "notice=N");
        waitFor(() -> "N".equals(ShadowToast.getTextOfLatestToast()));
        start(true, "package=P");
        // getLatestDialog is already non-null from the first run's dialog, so this waits for
        // isShowing instead.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        // A package mismatch gives -1; the error dialog's OK finishes the activity.
        click("This app is not registered", -1);
        assertTrue(activity.isFinishing());
        start(true, "");
        waitFor(() -> activity.dataHelper.songs.length() == 3 && Constants.isLogged);
        // With nothing blocking, startup loads three songs and restores the session, and no new
        // dialog appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        start(false, "");
        // Offline, the songs come from the cache written by the previous online run, for example
        // "Butter" at index 1.
        assertTrue(select(0) instanceof DashboardFragment);
        assertEquals("Dashboard", title());
        assertEquals("Butter", activity.dataHelper.songs.get(1));
        assertTrue(Constants.isLogged);
    }

    @Test
    public void drawerItems() throws Exception {
        start(false, "");
        // Menu items 1 to 11 map to these types in order. The first six swap the fragment and set
        // the title to the item title, the rest start activities, and every choice closes the
        // drawer.
        Class<?>[] types = {AllSongsFragment.class, ArtistFragment.class, MyPlaylistFragment.class, AlbumsFragment.class, PlaylistFragment.class,
                FavouriteFragment.class, OfflineMusicActivity.class, WallpaperActivity.class, SuggestionActivity.class, ProfileActivity.class, SettingActivity.class};
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < types.length; i++) {
            var item = activity.navigationView.getMenu().getItem(i + 1);
            drawer.openDrawer(Gravity.START, false);
            var shown = select(item.getItemId());
            assertEquals(types[i].getName(), i < 6 ? shown.getClass().getName() : next().getComponent().getClassName());
            if (i < 6) assertEquals(item.getTitle(), title());
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }
        // Fragment switches keep a single back-stack entry, with Dashboard hidden rather than
        // removed until nav_home brings it back.
        assertEquals(1, activity.fragmentManager.getBackStackEntryCount());
        assertTrue(activity.fragmentManager.findFragmentByTag("Dashboard").isHidden());
        assertTrue(select(R.id.nav_home) instanceof DashboardFragment);
        select(R.id.nav_rate);
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
    }

    @Test
    public void downloads() throws Exception {
        start(false, "");
        String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Without the permission, Downloads stays on Dashboard and asks for it. A denied result
        // (-1) shows an error toast, and a granted one (0) opens DownloadsFragment.
        assertTrue(select(R.id.nav_downloads) instanceof DashboardFragment);
        assertEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, null, new int[]{-1});
        assertEquals(activity.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, null, new int[]{0});
        assertTrue(select(0) instanceof DownloadsFragment);
        select(R.id.nav_home);
        // Once granted, the item opens DownloadsFragment directly, without a request.
        shadowOf(app).grantPermissions(storage);
        assertTrue(select(R.id.nav_downloads) instanceof DownloadsFragment);
    }

    @Test
    public void backThenLeaving() throws Exception {
        start(false, "");
        select(R.id.nav_albums);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        activity.slidingPanel.setPanelState(PanelState.EXPANDED);
        // Back works in order: it first closes the open drawer, then collapses the expanded panel,
        // then returns from Albums to Dashboard.
        activity.onBackPressed();
        assertFalse(select(0) instanceof DashboardFragment || drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        select(0);
        assertEquals(PanelState.COLLAPSED, activity.slidingPanel.getPanelState());
        activity.onBackPressed();
        assertTrue(select(0) instanceof DashboardFragment);
        assertEquals("Dashboard", title());
        // On Dashboard, back asks sure_exit. The negative button (-2) keeps the activity, and the
        // positive (-1) finishes it.
        for (int button = -2; button < 0; button++) {
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            click(activity.getString(R.string.sure_exit), button);
        }
        assertTrue(activity.isFinishing());
        controller.destroy();
        // After a confirmed exit, destroying the activity starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        var service = Robolectric.buildService(PlayerService.class).create();
        start(false, "");
        controller.destroy();
        // Destroying an activity that did not exit starts PlayerService with an intent that makes
        // it stop itself, so that intent carries action.ACTION_STOP.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void loginAndLogout() throws Exception {
        start(false, "");
        select(R.id.nav_login);
        var intent = next();
        // An empty password shows the fill_all toast without a request; a wrong one gets the
        // server's message.
        login(intent, "");
        assertEquals(app.getString(R.string.fill_all), ShadowToast.getTextOfLatestToast());
        login(intent, "x");
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        var login = login(intent, "secret");
        waitFor(login::isFinishing);
        // pause and resume make the drawer show Logout and a visible Profile item once logged in.
        controller.pause().resume();
        assertEquals("Logout", item(R.id.nav_login).getTitle());
        assertTrue(item(R.id.nav_profile).isVisible());
        select(R.id.nav_login);
        // Choosing Logout ends the session and still opens LoginActivity; after resume the drawer
        // shows Login again.
        assertEquals(intent.getComponent(), next().getComponent());
        controller.pause().resume();
        assertEquals("Login", item(R.id.nav_login).getTitle());
        assertFalse(item(R.id.nav_profile).isVisible());
        start(false, "");
        // Logout removed the stored user, so a new start stays logged out.
        assertFalse(Constants.isLogged);
    }

    private static LoginActivity login(Intent intent, String password) {
        // Builds a fresh LoginActivity from the intent MainActivity sent, fills a fixed email and
        // the given password, and taps login. The request runs on its own thread, so callers wait
        // on the toast or on isFinishing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText("fan@example.com");
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }
}
