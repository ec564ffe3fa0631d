package vellerel.kaviarasu.songs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches Audio127924 under Robolectric and prints what the screen shows, then takes
 * the user steps given in the "steps" property (separated by ";", see Device.step) and prints
 * the screen after each. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Device device = new Device();
        Audio127924 activity = device.launch();
        System.out.println("== started\n" + device.describe(activity));
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                device.step(activity, step);
                System.out.println("== " + step.trim() + "\n" + device.describe(activity));
            }
        }
    }
}
