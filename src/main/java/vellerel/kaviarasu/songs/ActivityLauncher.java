package vellerel.kaviarasu.songs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper class for launching Activities based on class names.
 * Provides centralized Activity launching functionality.
 */
public final class ActivityLauncher {

    /**
     * Launches the given Intent using ActivityHelper.
     * 
     * @param activity  the launching Activity context
     * @param intent    the Intent describing the target Activity and extras
     */
    public static void launchIntent(Activity activity, Intent intent) {
        // Start the new Activity using ActivityHelper
        ActivityHelper.prepare();
        // ActivityHelper.prepare runs before every launch, both here and in launchActivityByName.
        LaunchRequest request = new LaunchRequest(activity, intent);
        ActivityHelper.launch(activity, request);
    }

    /**
     * Launches an Activity by looking up its class dynamically based on a package-relative class name.
     * The method will either start the Activity directly if it extends Activity, 
     * or create an instance of the class and invoke its runIntent method(s) with the launcher.
     * 
     * @param launcher    the launching Activity context
     * @param className   simple class name (relative to the launcher's package) to resolve
     * @param title       logical title of the target Activity
     */
    public static void launchActivityByName(Activity launcher, String className, String title) {
        // Build fully qualified class name based on launcher's package
        String packageName = launcher.getPackageName();
        // className is resolved under the launcher's package. For example, package "a.b" with
        // "Player" becomes "a.b.Player", so only names under that package can be reached.
        String fullyQualifiedName = packageName + "." + className;
        
        try {
            Class<Activity> activityClass = Activity.class;
            Class<?> targetClass = Class.forName(fullyQualifiedName);
            
            // Check if targetClass extends Activity
            if (activityClass.isAssignableFrom(targetClass)) {
                // Create intent with proper flags
                Intent intent = new Intent(launcher, targetClass);
                // CLEAR_TOP finishes the activities above an existing instance of the target
                // instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                // Launch the Activity using ActivityHelper
                ActivityHelper.prepare();
                LaunchRequest request = new LaunchRequest(launcher, intent);
                ActivityHelper.launch(launcher, request);
            } else {
                // Instantiate a non-Activity class and invoke runIntent method
                Object instance = targetClass.newInstance();
                // Only methods declared on the class itself are searched, not inherited ones.
                // Every method named runIntent is invoked with the launcher as its argument.
                Method[] methods = targetClass.getDeclaredMethods();
                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            // An exception thrown inside runIntent is swallowed, and the loop
                            // moves on to the next matching method.
                            method.invoke(instance, launcher);
                        } catch (InvocationTargetException e) {
                            // Ignore exceptions when invoking the method
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // If the name does not resolve, nothing is launched or invoked; a warning is logged.
            String message = "Unknown class '" + fullyQualifiedName + "' for '" + title + "' activity.";
            Log.w("ActivityLauncher", message);
        } catch (InstantiationException | IllegalAccessException e) {
            // Instantiation and access failures are ignored
        }
    }
}
