/*
 * Hosts the app's navigation drawer screen. onCreate connects the shared singletons to this
 * activity, applies first-start defaults, builds the drawer list and shows the first entry. Each
 * drawer entry names a fragment class relative to this package. A tap goes through
 * DrawerItemClickListener to selectNavigationItem, which creates that fragment by reflection,
 * swaps it into the content frame and sets a styled action bar title. The ActionBarDrawerToggle
 * links the drawer to the action bar's home button, and it receives the post-create,
 * configuration-change and options-item callbacks to stay in step. The static instance gives other
 * code the most recently created activity.
 */
package ch.salt.cineday;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.utilities.CDLocationService;
import ch.salt.cineday.utilities.FileManager;
import ch.salt.cineday.utilities.MHPreferencesEditor;
import ch.salt.cineday.utilities.MHSystemServices;
import ch.salt.cineday.utilities.TypefaceSpan;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tealium.library.Tealium;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Last title sent to the action bar, after setTitle has swapped the home title for the app
     * name.
     */
    private CharSequence mTitle;

    /**
     * Set in onCreate and never cleared. It is null until the first activity is created, then
     * points at the most recently created one.
     */
    private static MainActivity instance;

    /**
     * Supplies the fixed drawer entries. List order is the position that selectNavigationItem
     * receives, so position 0 (home) is the entry shown on a fresh start.
     */
    class NavigationAdapter extends BaseAdapter {
        final List<NavigationItem> navigationItems = new ArrayList<NavigationItem>();
        private final Context context;

        public NavigationAdapter(Context context) {
            this.context = context;

            NavigationItem newItem = new NavigationItem();
            newItem.setTitle(MainActivity.this.getResources().getString(R.string.home));
            newItem.setIconId(R.drawable.icon_home);
            // Names are relative to the ch.salt.cineday package, which selectNavigationItem
            // prepends. This one resolves to ch.salt.cineday.HomeFragment, and a subpackage entry
            // such as movies.MoviesFragment resolves to ch.salt.cineday.movies.MoviesFragment.
            newItem.setFragmentClassName("HomeFragment");
            navigationItems.add(newItem);

            newItem = new NavigationItem();
            newItem.setTitle(MainActivity.this.getResources().getString(R.string.movies));
            newItem.setIconId(R.drawable.icon_cineday);
            newItem.setFragmentClassName("movies.MoviesFragment");
            navigationItems.add(newItem);

            newItem = new NavigationItem();
            newItem.setTitle(MainActivity.this.getResources().getString(R.string.cinemas));
            newItem.setIconId(R.drawable.icon_location);
            newItem.setFragmentClassName("cinemas.CinemasFragment");
            navigationItems.add(newItem);

            newItem = new NavigationItem();
            newItem.setTitle(MainActivity.this.getResources().getString(R.string.cineday));
            newItem.setIconId(R.drawable.icon_ticket);
            newItem.setFragmentClassName("cineday.CinedayFragment");
            navigationItems.add(newItem);

            newItem = new NavigationItem();
            newItem.setTitle(MainActivity.this.getResources().getString(R.string.settings));
            newItem.setIconId(R.drawable.icon_settings);
            newItem.setFragmentClassName("SettingsFragment");
            navigationItems.add(newItem);

            newItem = new NavigationItem();
            newItem.setTitle(MainActivity.this.getResources().getString(R.string.agb));
            newItem.setIconId(R.drawable.icon_legal);
            newItem.setFragmentClassName("LegalFragment");
            navigationItems.add(newItem);

            newItem = new NavigationItem();
            newItem.setIconId(R.drawable.icon_info);
            newItem.setTitle(MainActivity.this.getResources().getString(R.string.impressum));
            newItem.setFragmentClassName("ImpressumFragment");
            navigationItems.add(newItem);
        }

        @Override
        public int getCount() {
            return navigationItems.size();
        }

        @Override
        public NavigationItem getItem(int position) {
            return navigationItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every entry reports id 0, because clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout retVal;
            // Reuses a recycled row when one is given, so rows are inflated only until the list
            // has enough to recycle. The row layout must have a LinearLayout root containing
            // titleTextView and iconImageView.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                retVal = (LinearLayout) inflater.inflate(R.layout.drawer_list_item, null);
            } else {
                retVal = (LinearLayout) convertView;
            }

            NavigationItem item = getItem(position);

            TextView titleTextView = (TextView) retVal.findViewById(R.id.titleTextView);
            titleTextView.setText(item.getTitle());

            ImageView iconView = (ImageView) retVal.findViewById(R.id.iconImageView);
            // The icon is applied as the view's background, not as its image source.
            iconView.setBackgroundResource(item.getIconId());

            return retVal;
        }
    }
    
    /**
     * Holds one drawer entry: its display title, drawable resource id and fragment class name.
     */
    class NavigationItem {
        private String title;
        private int iconId;
        private String fragmentClassName;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public String getFragmentClassName() {
            return fragmentClassName;
        }

        public void setFragmentClassName(String fragmentClassName) {
            this.fragmentClassName = fragmentClassName;
        }
    }

    /**
     * Forwards a tapped row's position to selectNavigationItem.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectNavigationItem(position);
        }
    }

    /**
     * Created in onCreate. selectNavigationItem reads entries from it, so it must exist before the
     * first selection.
     */
    NavigationAdapter navigationAdapter;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Shows a modal notice built on the given context, which must be able to host a dialog. The
     * single OK button has no action of its own and only closes the dialog.
     */
    public void showConnectionAlert(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.connection_title);
        builder.setMessage(R.string.connection_body)
            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // User cancelled the dialog
                }
            });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Turns a drawer position into the visible screen. The class is loaded with Class.forName and
     * built with its no-argument constructor, so each entry must name a public
     * android.app.Fragment subclass with such a constructor. Any failure (class not found, wrong
     * type, constructor error) is printed, and the method returns before the content, checked row,
     * title or drawer change.
     */
    private void selectNavigationItem(int position) {
        NavigationItem item = navigationAdapter.getItem(position);

        Fragment fragment;
        try {
            Class<?> clazz = Class.forName("ch.salt.cineday." + item.getFragmentClassName());
            fragment = (Fragment) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Every screen gets an empty argument bundle.
        Bundle args = new Bundle();

        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        // Replace removes whatever fragment is in content_frame, so only one screen is shown at a
        // time.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

        // The row is checked, the title updated and the drawer closed only after the swap has been
        // committed.
        mDrawerList.setItemChecked(position, true);
        setTitle(item.getTitle());
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Renders every title with a font span over its full length. A title equal to "Home" is shown
     * as "CineDay" in SuperiorTitle-Black. Any other title is kept as given and uses
     * UniversLTStd-Light. onCreate calls TypefaceSpan.setContext before the first selection
     * reaches here.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;

        String fontName;
        if (title.equals("Home")) {
            fontName = "SuperiorTitle-Black.otf";
            mTitle = "CineDay";
        } else {
            fontName = "UniversLTStd-Light.otf";
        }

        SpannableString s = new SpannableString(mTitle);
        s.setSpan(new TypefaceSpan(this, fontName), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(s);
    }

    /**
     * Returns true only when Google Play services report SUCCESS. Any other code returns false. If
     * the library marks that error as user-recoverable, it first shows the library's error dialog
     * with request code 9000; other errors show nothing.
     */
    public static boolean checkGooglePlayServices(Activity activity) {
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (errorCode != ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 9000).show();
            }

            return false;
        }

        return true;
    }

    /**
     * Order matters here. The layout is set before any findViewById, and the singletons get their
     * context before the location service, UserData or TypefaceSpan are used. UserData.setup also
     * comes before firstStart, because firstStart reads and writes preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        instance = this;

        FileManager.getInstance().setup(this);
        MHSystemServices.getInstance().setContext(this);
        UserData.getInstance().setup(new MHPreferencesEditor(this));
        CDLocationService.getInstance().setup(this);
        CDEntitiesCache.getInstance().setContext(this);
        TypefaceSpan.setContext(this);

        // Location updates start on every launch. SettingsFragment stops or restarts them when the
        // user flips the location switch.
        CDLocationService.getInstance().start();

        // firstStart returns true once and records the start. These defaults (use location, sort
        // by distance, not alphabetically) are therefore written only on the first launch and
        // never override later choices.
        if (UserData.getInstance().firstStart()) {
            UserData.getInstance().setUseLocation(true);
            UserData.getInstance().setDistanceSort(true);
            UserData.getInstance().setLexicalSort(false);
        }

        // Shows the library's dialog when Play services need the user's attention.
        checkGooglePlayServices(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Set the adapter for the list view
        navigationAdapter = new NavigationAdapter(this);
        mDrawerList.setAdapter(navigationAdapter);
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Home-as-up plus an enabled home button lets taps on the drawer icon reach
        // onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                // Each open or close asks the system to rebuild the options menu through
                // onPrepareOptionsMenu.
                invalidateOptionsMenu();
            }
            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Only a fresh start shows the home entry. After recreation, the fragment manager restores
        // the previously shown fragment, and selecting here would replace it.
        if(savedInstanceState == null) {
            selectNavigationItem(0);
        }

        // Tealium
        Tealium.initialize(Tealium.Config.create(this,"tealium-account", "tealium-profile", "prod"));
        // set global custom variables
        String lang = Locale.getDefault().getLanguage();
        // Stores the default locale's language as Tealium global data, next to later Tealium.track
        // calls such as the one in SettingsFragment.
        Tealium.getGlobalCustomData().edit().putString("language", lang).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
          return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
