/*
 * Hosts one fragment at a time under a header whose title follows the shown screen. showScreen
 * maps a numeric screen id to a fragment, stores the id in currentScreen and refreshes the title
 * through the parallel SCREENS and TITLES arrays. The popup menu, the back key, the header buttons
 * and the banner task all go through it. onCreate starts StepCounterService, shows home and starts
 * BannerTask, which fills App.ads and rebuilds home when banners arrive while home is still shown.
 * A login started from the profile button returns through onActivityResult and opens the profile.
 */
package com.sytario.runplus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sytario.runplus.AMain.StepCounterService;
import com.sytario.runplus.Accounting.LoginActivity;
import com.sytario.runplus.Accounting.ProfileFragment;
import com.sytario.runplus.chart.DiagramFragment;
import com.sytario.runplus.data.Banner;
import com.sytario.runplus.fragments.AboutFragment;
import com.sytario.runplus.fragments.ClubFragment;
import com.sytario.runplus.fragments.ContactFragment;
import com.sytario.runplus.fragments.FaqFragment;
import com.sytario.runplus.fragments.HomeFragment;
import com.sytario.runplus.util.HttpClient;

import java.util.ArrayList;

/**
 * The launcher: a header over the screen shown in the container. It starts the step counter and
 * loads the banners that home shows.
 */
public class MainActivity extends AppCompatActivity implements HomeFragment.OnHomeInteractionListener {

    static final int SCREEN_CONTACT = 20;
    /**
     * Matched in onActivityResult, so only a result from this login request opens the profile.
     */
    private static final int REQUEST_LOGIN = 30;
    // the screens in the menu's order, and their titles
    private static final int[] SCREENS = {0, 5, 11, 17, 18, 19, SCREEN_CONTACT};
    /**
     * TITLES[i] is the title of SCREENS[i]. A new screen needs an entry at the same index in both
     * arrays and a case in showScreen; without the case, choosing it shows home.
     */
    private static final int[] TITLES = {R.string.title_home, R.string.title_about,
            R.string.title_profile, R.string.title_history, R.string.title_club,
            R.string.title_faq, R.string.title_contact};

    /**
     * Screen id of the fragment now shown, with 0 for home. The back key and BannerTask read it to
     * tell whether home is showing.
     */
    public int currentScreen = 0;
    private TextView titleText;

    /**
     * Any screen id not listed above shows home. Only two of the three params reach the fragment.
     */
    public void showScreen(int screen, String param1, String param2, String param3) {
        Fragment fragment;
        switch (screen) {
            case 5: fragment = AboutFragment.newInstance(param1, param2); break;
            case 11: fragment = ProfileFragment.newInstance(param1, param2); break;
            case 17: fragment = DiagramFragment.newInstance(param1, param2); break;
            case 18: fragment = ClubFragment.newInstance(param1, param2); break;
            case 19: fragment = FaqFragment.newInstance(param1, param2); break;
            case SCREEN_CONTACT: fragment = ContactFragment.newInstance(param1, param2); break;
            // Unknown ids fall back to home, and screen is reset so that currentScreen and the
            // title agree with the fragment: id 3 shows home under title_home.
            default:
                screen = 0;
                fragment = HomeFragment.newInstance(param1, param2);
        }
        // currentScreen must be set before updateTitle, which looks it up.
        currentScreen = screen;
        updateTitle();
        // Allowing state loss lets the swap happen even after the activity's state was saved, as
        // when the banner task or a result arrives late. Such a swap may be dropped when the state
        // is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.am_fl_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Linear search of SCREENS; with no match the title stays as it was. It needs titleText, so it
     * can only run after onCreate has found the header view.
     */
    public void updateTitle() {
        for (int i = 0; i < SCREENS.length; i++)
            if (SCREENS[i] == currentScreen)
                titleText.setText(TITLES[i]);
    }

    // Without a user the login opens, and the profile follows when it succeeds.
    public void openProfileOrLogin() {
        if (App.user == null)
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        else
            showScreen(11, "", "", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login leaves the current screen as it is.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK)
            showScreen(11, "", "", "");
    }

    @Override
    public void onBackPressed() {
        // From any other screen, back goes home first; only from home does it leave the activity.
        if (currentScreen != 0)
            showScreen(0, "", "", "");
        else
            super.onBackPressed();
    }

    private void showMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        // Each item's id is its screen id and its order is its index, so the click handler passes
        // the id straight to showScreen.
        for (int i = 0; i < SCREENS.length; i++)
            menu.getMenu().add(Menu.NONE, SCREENS[i], i, TITLES[i]);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showScreen(item.getItemId(), "", "", "");
                return true;
            }
        });
        menu.show();
    }

    private void share() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        // The chooser has no title and offers the apps that accept plain text.
        startActivity(Intent.createChooser(share, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Found before showScreen below, whose updateTitle writes to it.
        titleText = findViewById(R.id.header_tv_title);
        titleText.setTypeface(App.fontBold);
        findViewById(R.id.header_ib_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        findViewById(R.id.header_ib_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(R.id.header_ib_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileOrLogin();
            }
        });
        findViewById(R.id.header_ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreen(0, "", "", "");
            }
        });

        // Started on each creation of the activity; the counting itself runs in the service.
        startService(new Intent(this, StepCounterService.class));
        showScreen(0, "", "", "");
        // Home is shown first without banners, and the task rebuilds it once they load.
        new BannerTask().execute((Void) null);
    }

    /**
     * Fetches the banners into App.ads, and shows home again with them if it is still shown.
     */
    public class BannerTask extends AsyncTask<Void, Void, ArrayList<Banner>> {
        @Override
        protected ArrayList<Banner> doInBackground(Void... params) {
            return Banner.parseList(HttpClient.post("https://api.example/ws/banner.php", "{}"));
        }

        @Override
        protected void onPostExecute(ArrayList<Banner> banners) {
            // App.ads is replaced even when the list is empty.
            App.ads = banners;
            // Home is rebuilt only when there are banners and the user is still on it, so a screen
            // the user has opened meanwhile is not replaced.
            if (!banners.isEmpty() && currentScreen == 0)
                showScreen(0, "", "", "");
        }
    }
}
