/*
 * Hosts the app's navigation drawer and swaps content fragments in the R.id.fragment container,
 * keeping the action bar title, the checked drawer item and the sliding player panel in step.
 * Drawer choices either go through replaceFragment, which pushes non-dashboard fragments on the
 * back stack above the dashboard, or start other activities. onBackPressed unwinds in a fixed
 * order: drawer, dialog, expanded panel, back stack, then an exit prompt. At start-up it asks for
 * an in-app review and, when online, checks the app version through LoadAppDataTask before loading
 * session and online data; offline, it loads those at once from offline data.
 */
package com.evvovo.music_kpop_full;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.evvovo.utils.AppHelper;
import com.evvovo.utils.Constants;
import com.evvovo.utils.SessionHelper;

import app.music.fragments.AlbumsFragment;
import app.music.fragments.AllSongsFragment;
import app.music.fragments.ArtistFragment;
import app.music.fragments.DashboardFragment;
import app.music.fragments.DownloadsFragment;
import app.music.fragments.FavouriteFragment;
import app.music.fragments.MyPlaylistFragment;
import app.music.fragments.PlaylistFragment;
import app.music.listeners.AppDataListener;
import app.music.listeners.SessionListener;
import app.music.tasks.LoadAppDataTask;

import com.google.android.exoplayer2.ExoPlayer;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.EventListener;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Taken from getSupportFragmentManager in onCreate and shared by every navigation path and by
     * onBackPressed.
     */
    FragmentManager fragmentManager;
    /**
     * Found in the drawer menu in onCreate; updateLoginMenu null-checks only loginMenuItem, so it
     * relies on the profile item existing whenever the login item does.
     */
    MenuItem loginMenuItem, profileMenuItem, suggestMenuItem;
    AppHelper appHelper;
    SessionHelper sessionHelper;
    ReviewManager reviewManager;
    /**
     * Filled only when requestReviewFlow succeeds, then handed straight to launchReviewFlow.
     */
    private ReviewInfo reviewInfo;


    /**
     * The dashboard tag takes the replace branch of replaceFragment, so the dashboard becomes the
     * base fragment and is not pushed on the back stack.
     */
    private void showDashboard() {
        DashboardFragment fragment = new DashboardFragment();
        String tag = getResources().getString(R.string.dashboard);
        replaceFragment(fragment, tag, fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * Driven only by the static Constants.isLogged flag, so it can run before appHelper exists and
     * again in onResume to pick up a login or logout done in another activity.
     */
    private void updateLoginMenu() {
        if (loginMenuItem != null) {
            if (Constants.isLogged) {
                profileMenuItem.setVisible(true);
                loginMenuItem.setTitle(getResources().getString(R.string.logout));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            } else {
                profileMenuItem.setVisible(false);
                loginMenuItem.setTitle(getResources().getString(R.string.login));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder alertDialog;
        // The ThemeDialog style is applied only on Lollipop and later; older devices get the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.ThemeDialog);
        } else {
            alertDialog = new AlertDialog.Builder(MainActivity.this);
        }

        alertDialog.setTitle(getString(R.string.exit));
        alertDialog.setMessage(getString(R.string.sure_exit));
        alertDialog.setPositiveButton(getString(R.string.exit), (dialog, which) -> finish());
        // The empty handler leaves the activity open; AlertDialog buttons dismiss the dialog on
        // their own.
        alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
        });
        alertDialog.show();
    }

    /**
     * A failed request is ignored, so the app simply carries on without a review prompt; the
     * completion of the launched flow is not acted on either.
     */
    private void onReviewInfoLoaded(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            reviewInfo = task.getResult();
            reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(launchTask -> {
            });
        }
    }

    //replace fragment
    public void replaceFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {
        // Each popBackStackImmediate runs synchronously, so getBackStackEntryCount() is re-read
        // after every pop; with one entry, the single pass leaves the stack empty.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStackImmediate();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The tag string, not the fragment type, picks the branch, so a tag equal to the dashboard
        // string always takes the replace path.
        if (!tag.equals(getString(R.string.dashboard))) {
            // The fragment at the index equal to the remaining back-stack count is hidden rather
            // than removed; with an empty stack that is index 0, the dashboard, which keeps its
            // state underneath the new fragment.
            fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment, fragment, tag);
            // Pushing the tag lets Back pop this fragment and reveal the hidden one below it.
            fragmentTransaction.addToBackStack(tag);
        } else {
            fragmentTransaction.replace(R.id.fragment, fragment, tag);
        }
        fragmentTransaction.commit();
        // The tag doubles as the screen title, which is why callers pass a localized string.
        getSupportActionBar().setTitle(tag);

        // An expanded player panel is collapsed so the newly shown fragment is visible.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context routes view inflation for this activity through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public Boolean checkStoragePermission() {
        // On Android M and later this also starts a runtime request for storage and phone-state
        // access under request code 1; below M it just returns false; onRequestPermissionsResult
        // opens Downloads if the grant arrives.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MainActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        String tag;
        Fragment fragment;
        Intent intent;

        // Fragment entries go through replaceFragment; other entries start activities; rate and
        // login skip appHelper.onNavigate.
        switch (id) {
            case R.id.nav_home:
                fragment = new DashboardFragment();
                tag = getString(R.string.dashboard);
                replaceFragment(fragment, tag, fragmentManager);
                appHelper.onNavigate();
                break;
            case R.id.nav_allsongs:
                fragment = new AllSongsFragment();
                tag = getString(R.string.all_songs);
                replaceFragment(fragment, tag, fragmentManager);
                appHelper.onNavigate();
                break;
            case R.id.nav_artist:
                fragment = new ArtistFragment();
                tag = getString(R.string.artist);
                replaceFragment(fragment, tag, fragmentManager);
                appHelper.onNavigate();
                break;
            case R.id.nav_rate:
                String packageName = getPackageName();
                try {
                    // The market scheme opens the store app; if no activity can handle it, the web
                    // store page for the same package is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
                break;
            case R.id.nav_settings:
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                appHelper.onNavigate();
                break;
            case R.id.nav_wallpaper:
                intent = new Intent(this, WallpaperActivity.class);
                startActivity(intent);
                appHelper.onNavigate();
                break;
            case R.id.nav_suggest:
                intent = new Intent(this, SuggestionActivity.class);
                startActivity(intent);
                appHelper.onNavigate();
                break;
            case R.id.nav_login:
                appHelper.onLoginClick();
                break;
            case R.id.nav_profile:
                intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                appHelper.onNavigate();
                break;
            case R.id.nav_myplaylist:
                fragment = new MyPlaylistFragment();
                tag = getString(R.string.myplaylist);
                replaceFragment(fragment, tag, fragmentManager);
                appHelper.onNavigate();
                break;
            case R.id.nav_albums:
                fragment = new AlbumsFragment();
                tag = getString(R.string.albums);
                replaceFragment(fragment, tag, fragmentManager);
                appHelper.onNavigate();
                break;
            case R.id.nav_playlist:
                fragment = new PlaylistFragment();
                tag = getString(R.string.playlist);
                replaceFragment(fragment, tag, fragmentManager);
                appHelper.onNavigate();
                break;
            case R.id.nav_favourite:
                fragment = new FavouriteFragment();
                tag = getString(R.string.favourite);
                replaceFragment(fragment, tag, fragmentManager);
                appHelper.onNavigate();
                break;
            case R.id.nav_music_library:
                intent = new Intent(this, OfflineMusicActivity.class);
                startActivity(intent);
                appHelper.onNavigate();
                break;
            case R.id.nav_downloads:
                // Without permission nothing opens here; the Downloads fragment is shown later
                // from onRequestPermissionsResult.
                if (checkStoragePermission()) {
                    fragment = new DownloadsFragment();
                    tag = getString(R.string.downloads);
                    replaceFragment(fragment, tag, fragmentManager);
                    appHelper.onNavigate();
                }
                break;
        }

        // Runs after every case, including unknown ids, and returning true marks the item as
        // handled.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Each branch consumes the press, so only one layer is closed per press and the exit
        // prompt appears only when nothing else is open.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (fragmentManager.getBackStackEntryCount() != 0) {
            // The fragment list holds the dashboard at index 0, so index count-1 is the fragment
            // that will be on top after the pop; with one pushed fragment this is the dashboard,
            // which re-checks nav_home and restores its title.
            Fragment fragment = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1);
            String str = fragment.getTag();
            if (str.equals(getString(R.string.dashboard)) || str.equals(getString(R.string.home))
                    || str.equals(getString(R.string.categories)) || str.equals(getString(R.string.latest))) {
                navigationView.setCheckedItem(R.id.nav_home);
            }
            appHelper.onNavigate();
            getSupportActionBar().setTitle(str);
            // The super call performs the actual back-stack pop after the title has been set.
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // content_main is inflated as a child of content_frame rather than set as the whole
        // content view.
        FrameLayout contentFrame = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, contentFrame);

        //init review
        reviewManager = ReviewManagerFactory.create(this);
        // The review flow is requested on every creation of this activity and launched as soon as
        // its info arrives.
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> onReviewInfoLoaded(task));

        Menu nav_menu = navigationView.getMenu();
        loginMenuItem = nav_menu.findItem(R.id.nav_login);
        profileMenuItem = nav_menu.findItem(R.id.nav_profile);
        suggestMenuItem = nav_menu.findItem(R.id.nav_suggest);
        // Called before the menu listener is set so the drawer already shows the right login or
        // logout entry.
        updateLoginMenu();

        // Flag shared through Constants and cleared in onDestroy.
        Constants.isAppOpen = true;

        appHelper = new AppHelper(MainActivity.this);
        appHelper.setupWindow(getWindow());
        fragmentManager = getSupportFragmentManager();
        navigationView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_navigasi));
        navigationView.setNavigationItemSelectedListener(this);

        sessionHelper = new SessionHelper(this, new SessionListener() {
            @Override
            public void onComplete() {
            }
        });

        // Online, session and data loading wait for the version check result; offline, they run
        // immediately from offline data.
        if (appHelper.isNetworkAvailable()) {
            checkAppVersion();
        } else {
            sessionHelper.load();
            dataHelper.loadOffline();
        }

        // Shown last, after fragmentManager is assigned, since replaceFragment uses it.
        showDashboard();
    }

    @Override
    protected void onDestroy() {
        Constants.isAppOpen = false;
        ExoPlayer player = PlayerService.player;
        // The player service is stopped only when a player exists and is not set to play, so audio
        // that is playing keeps going after this activity is destroyed.
        if (player != null && !player.getPlayWhenReady()) {
            Intent playerService = new Intent(getApplicationContext(), PlayerService.class);
            playerService.setAction("action.ACTION_STOP");
            startService(playerService);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grandResults) {
        boolean allowed = true;
        switch (requestCode) {
            case 1:
                // Only the first result, the storage permission, is checked; the phone-state
                // result does not affect opening Downloads.
                if (grandResults.length > 0 && grandResults[0] == PackageManager.PERMISSION_GRANTED) {
                    replaceFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
                } else {
                    allowed = false;
                }

                break;
        }

        // Any denial for request code 1 shows one short toast; other request codes leave allowed
        // true and pass straight to super.
        if (!allowed) {
            Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grandResults);
    }

    @Override
    protected void onResume() {
        // Refreshes the drawer each time the activity returns, since login state can change while
        // another activity is in front.
        updateLoginMenu();
        super.onResume();
    }

    public void checkAppVersion() {
        LoadAppDataTask executeTask = new LoadAppDataTask(this, new AppDataListener() {
            @Override
            public void onResult(String result, String result_code, String msg) {
                // "-1" means unauthorized access, "-2" carries a message to show
                if (!result_code.equals("-1") && !result_code.equals("-2")) {
                    String versionCode = "";
                    try {
                        // If the package lookup fails, versionCode stays empty and can never equal
                        // a published version, so an enabled update always triggers the dialog.
                        versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The codes are compared as strings: with latestVersionCode "12" and an
                    // installed versionCode of 11, "11" differs from "12" and the update dialog is
                    // shown instead of loading session and online data.
                    if (Constants.updateEnabled && !Constants.latestVersionCode.equals(versionCode)) {
                        appHelper.showUpdateDialog(Constants.updateMessage);
                    } else {
                        sessionHelper.load();
                        dataHelper.loadOnline();
                    }
                } else if (result_code.equals("-2")) {
                    // "-2" shows the server message as a plain error; the remaining case, "-1",
                    // shows the unauthorized-access dialog with the same message.
                    appHelper.showErrorMessage(msg);
                } else {
                    appHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                }
            }

            @Override
            public void onStart() {
            }
        });
        // The result arrives asynchronously through onResult, so onCreate continues to
        // showDashboard without waiting.
        executeTask.execute();
    }

}
