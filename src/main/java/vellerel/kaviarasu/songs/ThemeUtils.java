package vellerel.kaviarasu.songs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Theme and action bar helpers for the app's screens: the activity's theme, the action bar's
 * title and the menu items every screen shares.
 */
final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The theme resource of the activity, as declared in the manifest; 0 when it is not found. */
    static int getThemeId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0)
                    .getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The option (an ad setting) does not change the action bar. */
    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, boolean option) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        applyActionBarTheme(actionBar, themeId);
    }

    /** The action bar shows the app's title. */
    static void applyActionBarTheme(ActionBar actionBar, int themeId) {
        actionBar.setTitle(R.string.app_name);
    }

    static String getAppTitle(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    /** Handles the items of default_options_menu: About shows dialog 0. */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
