/*
 * Test double for the device, shared by the screen tests: a test builds one, calls launch, then
 * alternates step and describe. The constructor registers each file of the asset folder with the
 * media shadows, installs the descriptor-to-key transform and the AsyncTask executor, and
 * registers both service binders ahead of launch. Services live in one map, so a binder, a started
 * intent and a test's service() call all reach the same instance. After each step, settle drains
 * the main looper, the started-service queue and the background tasks until they are quiet.
 */
package vellerel.kaviarasu.songs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Does a device's part for the app under Robolectric, and no more: it hands the services'
 * binders to bindService, delivers each started intent to its service, lets the loopers,
 * AsyncTasks and IntentService workers run, and gives the MediaPlayer and MediaMetadataRetriever
 * shadows the facts a decoder would read from the mp3 assets. It also takes a user's steps on
 * the screen and describes what the screen shows.
 */
final class Device {
    /**
     * Asset folder holding the mp3s, relative to src/main/assets; PlaylistTest builds a playlist
     * from the same path.
     */
    static final String FOLDER = "Audio127924/playlist_586746_576382_127924";
    /** The bytes that tell one asset from another when a player opens it by file descriptor. */
    private static final int HEAD = 256;

    /**
     * The application that the shadow calls and resource lookups in this class go through.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance per service class, created on first use by service(); binders, started intents
     * and tests reach the same object through it.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * Data source key of each registered asset mapped to its first HEAD bytes, read at offset 0;
     * the descriptor transform searches these.
     */
    private final Map<String, byte[]> heads = new HashMap<>();
    /** Robolectric lists a bindService intent among the started ones; Android starts nothing. */
    private final List<Intent> bindIntents = new ArrayList<>();
    /**
     * AsyncTask commands handed to the pool and not yet finished; waitFor returns only when this
     * is zero.
     */
    private final AtomicInteger tasks = new AtomicInteger();
    /**
     * Runs AsyncTask background work on real threads, making a new thread whenever none is free,
     * so tasks do not queue behind one another.
     */
    private final ExecutorService taskThreads = Executors.newCachedThreadPool();
    /**
     * Last start id given to onStartCommand; it is pre-incremented, so the first delivery gets 1
     * and ids keep rising across all services.
     */
    private int startId;

    Device() {
        File[] assets = new File("src/main/assets/" + FOLDER).listFiles();
        // Sorted so the assets register in file-name order, whatever order the file system lists
        // them in.
        Arrays.sort(assets);
        for (File asset : assets) {
            // The key is what the transform below returns for this asset, so a player opened by
            // descriptor finds its duration and tags.
            addMedia(asset, "asset:" + asset.getName());
        }
        // Robolectric turns a descriptor data source into a string key through this function;
        // reading HEAD bytes at the given offset and comparing them with each registered head
        // finds the asset behind the descriptor. Each asset must differ from the others within its
        // first HEAD bytes, because the first equal entry wins.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            byte[] head = read(fd, offset);
            for (Map.Entry<String, byte[]> entry : heads.entrySet()) {
                if (Arrays.equals(entry.getValue(), head)) {
                    return entry.getKey();
                }
            }
            // No asset matched, so the player gets a key with no registered media info.
            return fd + "@" + offset;
        });
        // The count rises on the submitting thread before the task is queued, so settle cannot see
        // zero between submission and start; the finally lowers it even when the task throws.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            tasks.incrementAndGet();
            taskThreads.execute(() -> {
                try {
                    command.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        // Getting the binders here also creates both services; AudioService is bound by an intent
        // carrying its START action, and AudioCacheService by a bare component intent.
        bindable(new Intent("vellerel.kaviarasu.songs.audio.action.START", null, app, AudioService.class));
        bindable(new Intent(app, AudioCacheService.class));
    }

    /** Registers what a decoder reads from an mp3 file, under the data source key given. */
    void addMedia(File file, String key) {
        // Any failure is rethrown with the file named, including a file without an ID3v2 tag,
        // whose null tag would throw below.
        try {
            Mp3File mp3 = new Mp3File(file);
            ID3v2 tag = mp3.getId3v2Tag();
            DataSource source = DataSource.toDataSource(key);
            // Length in milliseconds, cut to an int; the same value feeds the player's duration
            // and the retriever's duration string, so the two agree.
            int duration = (int) mp3.getLengthInMilliseconds();
            // MediaInfo takes the duration and a preparation delay, which is 0 here.
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(duration, 0));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, tag.getTitle());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, tag.getArtist());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, tag.getAlbum());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, tag.getYear());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    Integer.toString(duration));
            try (FileInputStream in = new FileInputStream(file)) {
                // The head is read at offset 0, so the transform matches a descriptor only when
                // its offset points at the start of the file's bytes.
                heads.put(key, read(in.getFD(), 0));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /**
     * Always returns HEAD bytes on success: a shorter file leaves the tail as zeros. A failed read
     * returns an empty array, which equals no registered head unless one was read the same failed
     * way.
     */
    private static byte[] read(java.io.FileDescriptor fd, long offset) {
        ByteBuffer buffer = ByteBuffer.allocate(HEAD);
        try {
            // A positional read leaves the descriptor where the player expects it.
            new FileInputStream(fd).getChannel().read(buffer, offset);
        } catch (Exception e) {
            return new byte[0];
        }
        return buffer.array();
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (T) service;
    }

    /** Hands the binder of the intent's service to a bindService call with that intent. */
    private void bindable(Intent intent) {
        Class<? extends Service> type = type(intent);
        bindIntents.add(intent);
        // Whatever bindService gets for this intent, the connection receives this component name
        // and this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service(type).onBind(intent));
    }

    /**
     * Needs an explicit component; asSubclass throws ClassCastException if that class is not a
     * Service.
     */
    private static Class<? extends Service> type(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the screen as the launcher would and lets it settle. */
    Audio127924 launch() {
        // setup drives create, start and resume and makes the window visible; settle then handles
        // what those callbacks posted or started.
        Audio127924 activity = Robolectric.buildActivity(Audio127924.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs what is pending until nothing is: the main looper, started services, AsyncTasks and
     * IntentService workers.
     */
    void settle() {
        waitFor(() -> true);
    }

    /** Settles repeatedly until the condition holds; fails after ten seconds. */
    void waitFor(BooleanSupplier condition) {
        // Deadline in real time, since the pool threads run on the wall clock while the looper
        // clock moves only through idleFor.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the main looper messages due at the current looper time; delayed ones wait for
            // idleFor in wait().
            shadowOf(Looper.getMainLooper()).idle();
            // One started intent per pass; after delivering it, the loop idles again so the work
            // it posted runs before the next intent. The deadline is checked only on passes with
            // no intent waiting.
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                deliver(intent);
            } else if (tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()
                    && condition.getAsBoolean()) {
                return;
            } else if (System.currentTimeMillis() > end) {
                throw new AssertionError("the device did not settle");
            } else {
                // A short real sleep lets the pool threads progress before the next check.
                sleep(5);
            }
        }
    }

    private void deliver(Intent intent) {
        // filterEquals compares action, data, type, class and categories but not extras, so any
        // intent equal to a bind intent in those is skipped.
        if (bindIntents.stream().anyMatch(intent::filterEquals)) {
            return;
        }
        try {
            Service service = service(type(intent));
            // Flags 0 mark a first delivery, not a redelivery or retry.
            service.onStartCommand(intent, 0, ++startId);
            // IntentService's onStartCommand only queues the intent on its private worker looper;
            // idling that looper, reached by reflection, runs onHandleIntent before deliver
            // returns.
            if (service instanceof IntentService) {
                Field field = IntentService.class.getDeclaredField("mServiceLooper");
                field.setAccessible(true);
                shadowOf((Looper) field.get(service)).idle();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the loop goes on, and the deadline still ends it.
            Thread.currentThread().interrupt();
        }
    }

    /** Lets time pass on the device, as a user waiting would. */
    void wait(int millis) {
        // Takes an int, so it overloads rather than overrides Object.wait(long), and an int
        // argument picks this one. idleFor moves the main looper clock forward and runs the
        // messages due in that span, so a message posted for 1000 ms runs during wait(2500).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Takes one user step: "tap N" (a list row), "play", "pause", "prev", "next", "shuffle",
     * "repeat", "menu ID" (an options menu item by its id name), "context N ACTION" (a row's
     * context menu: info, ringtone, notification, alarm, share, or a group number), "seek MS",
     * "wait MS", "ok" or "cancel" (the dialog shown).
     */
    void step(Audio127924 activity, String step) {
        // Split on runs of whitespace, so "context  2  info" gives three words; the first word
        // picks the case.
        String[] words = step.trim().split("\\s+");
        switch (words[0]) {
            case "tap":
                ListView list = activity.getListView();
                int row = Integer.parseInt(words[1]);
                // The row view is made fresh from the adapter, and the row number serves as both
                // position and id.
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
                break;
            case "play":
            case "pause":
            case "prev":
            case "next":
                // These buttons carry ids named after the word, so "next" clicks R.id.next through
                // id().
                activity.findViewById(id(words[0])).performClick();
                break;
            case "shuffle":
            case "repeat":
                // For example, "shuffle" clicks the view with the id indicator_shuffle_box.
                activity.findViewById(id("indicator_" + words[0] + "_box")).performClick();
                break;
            case "menu":
                // The word is an id name: "menu stop" clicks the item R.id.stop.
                shadowOf(activity).clickMenuItem(id(words[1]));
                break;
            case "context":
                // Action words map to groups 1 to 4 and 6; any other word gives -1 and is parsed
                // as the group number. For example, "context 2 info" makes group 6 with item id 2
                // (the row), titled with the whole step, while "context 2 5" makes group 5.
                int group = Arrays.asList("", "ringtone", "notification", "alarm", "share", "", "info")
                        .indexOf(words[2]);
                // The item is built outside any shown context menu and passed straight to the
                // handler.
                android.view.MenuItem item = new RoboMenu(activity).add(
                        group > 0 ? group : Integer.parseInt(words[2]), Integer.parseInt(words[1]), 0, step);
                activity.onContextItemSelected(item);
                break;
            case "seek":
                SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
                // The bar clamps out-of-range values, and the clamped progress is what the
                // listener gets. setProgress reports the change as not from the user, so the
                // listener is called again with fromUser true, as a drag would.
                bar.setProgress(Integer.parseInt(words[1]));
                shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getProgress(), true);
                break;
            case "wait":
                wait(Integer.parseInt(words[1]));
                break;
            case "ok":
            case "cancel":
                // The most recently shown dialog; "ok" needs it to be an AlertDialog with a
                // positive button.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (words[0].equals("ok")) {
                    ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                            .performClick();
                } else {
                    // cancel rather than dismiss, so the dialog's cancel listener runs.
                    dialog.cancel();
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        // Every step ends settled, so describe reads a quiet screen.
        settle();
    }

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name; failing here names the bad word instead of
        // leaving a null view to fail later.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no view or menu item " + name);
        }
        return id;
    }

    /** What the screen shows, a line a thing. */
    String describe(Audio127924 activity) {
        // Lines come in a fixed order: title, rows, now playing, buttons, time, indicators, then
        // toast and dialog only when present; the tests match whole lines of it.
        StringBuilder screen = new StringBuilder();
        screen.append("title: ").append(activity.getSupportActionBar().getTitle()).append('\n');
        ListView list = activity.getListView();
        // No adapter means no rows. Each row view is built fresh, so it shows the adapter's
        // current state rather than a recycled view.
        for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            ImageView icon = view.findViewById(R.id.icon);
            // The line reads "row 1: TITLE | SUBTITLE [ic_media_pause]"; an invisible or gone icon
            // adds nothing.
            screen.append("row ").append(row).append(": ").append(text(view, R.id.title)).append(" | ")
                    .append(text(view, R.id.subtitle))
                    .append(icon.getVisibility() == View.VISIBLE ? " [" + drawable(icon) + "]" : "").append('\n');
        }
        screen.append("now playing: ").append(text(activity.getWindow().getDecorView(), R.id.track_title)).append('\n');
        screen.append("buttons: ").append(shown(activity, R.id.play, "play")).append(shown(activity, R.id.pause, "pause"))
                .append('\n');
        View current = activity.findViewById(R.id.time_current);
        // A hidden current time prints "(blink)" instead of its stale text; current carries the id
        // itself, so text() casts it directly.
        screen.append("time: ").append(current.getVisibility() == View.VISIBLE ? text(current, R.id.time_current) : "(blink)")
                .append(" / ").append(text(activity.getWindow().getDecorView(), R.id.time_total)).append('\n');
        screen.append("indicators: ").append(drawable((ImageView) activity.findViewById(R.id.indicator_shuffle))).append(", ")
                .append(drawable((ImageView) activity.findViewById(R.id.indicator_repeat))).append('\n');
        // Nothing clears the last toast, so it is reported on every later describe, not just once.
        if (ShadowToast.getLatestToast() != null) {
            screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so only a showing dialog is printed.
        if (dialog != null && dialog.isShowing()) {
            screen.append("dialog: ").append(describe(dialog.getWindow().getDecorView())).append('\n');
        }
        return screen.toString();
    }

    /** The visible texts under a view, joined. */
    private static String describe(View view) {
        // Invisible or gone views hide their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Each nonempty text ends with "; ", so a title A over a button B gives "A; B; ";
            // buttons are TextViews, so their labels count.
            return text.length() > 0 ? text + "; " : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.append(describe(group.getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static String text(View parent, int id) {
        // Accepts the view itself as well as an ancestor; String.valueOf prints "null" for a null
        // text.
        TextView view = parent.getId() == id ? (TextView) parent : parent.findViewById(id);
        return String.valueOf(view.getText());
    }

    private static String shown(Audio127924 activity, int id, String name) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "[" + name + "]" : "";
    }

    /** The resource name of the drawable an image view shows. */
    private String drawable(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Robolectric records -1 for a drawable not created from a resource, and 0 here stands for
        // no drawable; both print "none".
        int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        return id == 0 || id == -1 ? "none" : app.getResources().getResourceEntryName(id);
    }
}
