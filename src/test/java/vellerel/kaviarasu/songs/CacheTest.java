/*
 * Robolectric tests of AudioCacheService and AudioCacheMap against a local HttpServer that serves
 * the bundled track_01.mp3. A receiver registered in serve() adds the last part of every answer
 * broadcast to got. send() starts the service with one action and waits until the count of that
 * action's answer grows. The rest latch lets a test hold a /slow response partway through, and
 * stop() releases it before shutting the server down, so no handler is left blocked.
 */
package vellerel.kaviarasu.songs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * Package prefix for the action, extra and broadcast names, e.g. X + "AudioCache.action." +
     * "DOWNLOAD".
     */
    private static final String X = "vellerel.kaviarasu.songs.";
    private final Device device = new Device();
    private final AudioCacheService service = device.service(AudioCacheService.class);
    private final List<String> got = new ArrayList<>();
    private final CountDownLatch rest = new CountDownLatch(1);
    private HttpServer server;
    private byte[] mp3;
    private String url;

    @Before
    public void serve() throws Exception {
        mp3 = Files.readAllBytes(new File("src/main/assets/" + Device.FOLDER + "/track_01.mp3").toPath());
        // Port 0 lets the system pick a free port, and url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths ending in .html get text/html and all others get audio/mpeg;
            // htmlAnswerIsRefusedWithNothingStored relies on the text/html answer.
            exchange.getResponseHeaders().add("Content-Type",
                    path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first 1000 bytes are flushed before any wait, so a /slow download is already
                // under way while the rest is held back. The track file must be longer than 1000
                // bytes.
                out.write(mp3, 0, 1000);
                out.flush();
                if (path.startsWith("/slow")) {
                    rest.await();
                }
                out.write(mp3, 1000, mp3.length - 1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED", "LOADED"}) {
            filter.addAction(X + "AudioCache.broadcast." + action);
        }
        // With this category in the filter, broadcasts that add CATEGORY_DEFAULT still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        device.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void stop() {
        rest.countDown();
        server.stop(0);
    }

    /** Sends the service an action with one extra, then waits for the broadcast that answers it. */
    private void send(String action, String extra, String value, String answer) {
        Intent intent = new Intent(X + "AudioCache.action." + action, null, device.app, AudioCacheService.class);
        device.app.startService(intent.putExtra(X + "extra." + extra, value));
        // Comparing counts, rather than checking whether the answer is present, lets a test send
        // the same action again and wait for a new answer.
        int before = (int) got.stream().filter(answer::equals).count();
        device.waitFor(() -> got.stream().filter(answer::equals).count() > before);
    }

    @Test
    public void downloadStoresTrackOnceAndDeleteRemovesIt() throws Exception {
        String uri = url + "song.mp3";
        send("DOWNLOAD", "FROM_URI", uri, "DOWNLOADED");
        File file = new File(service.getPath(uri));
        assertEquals("song.mp3", file.getName());
        assertArrayEquals(mp3, Files.readAllBytes(file.toPath()));
        assertEquals(CacheState.DOWNLOADED, service.getState(uri));
        assertTrue(service.getItem(uri).isDownloaded());

        // A second request for a cached track answers ALREADY_IN_CACHE instead of downloading
        // again, and the state then reads READY.
        send("DOWNLOAD", "FROM_URI", uri, "ALREADY_IN_CACHE");
        assertEquals(CacheState.READY, service.getState(uri));
        // Overwriting replaces a stale copy.
        Files.write(file.toPath(), new byte[] {1});
        // With true as the second argument, the download replaces the one-byte file; the second
        // DOWNLOADED broadcast marks the end.
        service.download(uri, true, false);
        device.waitFor(() -> got.stream().filter("DOWNLOADED"::equals).count() == 2);
        assertArrayEquals(mp3, Files.readAllBytes(file.toPath()));

        send("DELETE", "FROM_URI", uri, "DELETED");
        // Deleting removes the file and the downloaded flag but keeps the entry, now READY.
        assertFalse(file.exists());
        assertFalse(service.getItem(uri).isDownloaded());
        assertEquals(CacheState.READY, service.getState(uri));
    }

    @Test
    public void htmlAnswerIsRefusedWithNothingStored() {
        String uri = url + "page.html";
        // A text/html answer ends in ERROR, with neither the file nor its .part file left behind.
        send("DOWNLOAD", "FROM_URI", uri, "ERROR");
        assertEquals(CacheState.ERROR, service.getState(uri));
        assertFalse(new File(service.getPath(uri)).exists());
        assertFalse(new File(service.getPath(uri) + ".part").exists());
        assertFalse(got.contains("DOWNLOADED"));
    }

    @Test
    public void cancelledDownloadLeavesNoFile() {
        String uri = url + "slow.mp3";
        service.download(uri, false, false);
        // The handler holds after 1000 bytes, so DOWNLOADING can be seen. Cancelling and then
        // releasing the latch lets the transfer end as CANCELLED.
        device.waitFor(() -> service.getState(uri) == CacheState.DOWNLOADING);
        service.cancelDownload(uri);
        device.settle();
        rest.countDown();
        device.waitFor(() -> service.getState(uri) == CacheState.CANCELLED);
        assertFalse(new File(service.getPath(uri)).exists());
        assertFalse(new File(service.getPath(uri) + ".part").exists());
    }

    @Test
    public void savedCacheLoadsBack() throws Exception {
        String uri = url + "song.mp3";
        send("DOWNLOAD", "FROM_URI", uri, "DOWNLOADED");
        send("SAVE_CACHE", "FILENAME", "saved.dat", "SAVED");
        // With an empty map in place, the load below is the only way the entry can come back.
        service.cache = new AudioCacheMap();
        assertFalse(service.isCached(uri));

        send("LOAD_CACHE", "FILENAME", "saved.dat", "LOADED");
        assertEquals("saved.dat", service.cacheFileName);
        assertEquals(CacheState.DOWNLOADED, service.getState(uri));
        assertTrue(service.getItem(uri).isDownloaded());
        assertArrayEquals(mp3, Files.readAllBytes(new File(service.getPath(uri)).toPath()));
        // The loaded map reports its state changes like the first one did.
        send("DOWNLOAD", "FROM_URI", uri, "ALREADY_IN_CACHE");
        // A broadcast carrying STATUS READY shows that the listener is attached to the loaded map.
        assertTrue(shadowOf(device.app).getBroadcastIntents().stream().anyMatch(i ->
                "READY".equals(i.getStringExtra(X + "extra.STATUS"))));
    }

    @Test
    public void missingCacheFileLoadsEmptyAndCorruptOneIsAnError() throws Exception {
        service.setState("k", CacheState.READY);
        // Loading a file that does not exist gives an empty map under the new name, so the k set
        // just before is gone.
        send("LOAD_CACHE", "FILENAME", "new.dat", "LOADED");
        assertEquals("new.dat", service.cacheFileName);
        assertFalse(service.isCached("k"));

        service.setState("k", CacheState.READY);
        try (OutputStream out = device.app.openFileOutput("bad.dat", Context.MODE_PRIVATE)) {
            // Truncated JSON. The failed load answers ERROR and keeps both the previous name and
            // the map that holds k.
            out.write("{\"entries\":[{\"key\":".getBytes());
        }
        send("LOAD_CACHE", "FILENAME", "bad.dat", "ERROR");
        assertEquals("new.dat", service.cacheFileName);
        assertTrue(service.isCached("k"));
    }

    @Test
    public void cacheMapNamesPathsParcelsAndReports() {
        AudioCacheMap map = new AudioCacheMap();
        // The query is dropped and the escaped space comes out as an underscore. A path with no
        // usable last name, such as / or .., falls back to audio.
        assertEquals("b_c.mp3", map.getName("http://h/a/b%20c.mp3?x=1"));
        assertEquals("audio", map.getName("http://h/"));
        assertEquals("audio", map.getName("http://h/a/.."));
        List<String> changes = new ArrayList<>();
        map.addListener((key, state) -> changes.add(key + " " + state));
        map.setState("u", CacheState.QUEUED);
        assertEquals("", map.getPath("u"));
        map.setValue("u", "b.mp3");
        map.setFlag("u", true);
        map.setStateAt("u", 42, CacheState.PAUSED);
        // Only setState and setStateAt reached the listener; setValue and setFlag made no report.
        assertEquals(List.of("u QUEUED", "u PAUSED"), changes);
        // A path is empty until a value is set; after that it is getCurrentKey() and the value
        // joined by /.
        assertEquals(map.getCurrentKey() + "/b.mp3", map.getPath("u"));

        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or CREATOR would start at the end of the
        // written data.
        parcel.setDataPosition(0);
        AudioCacheMap copy = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
        assertEquals(map.getPath("u"), copy.getPath("u"));
        assertEquals(CacheState.PAUSED, copy.getState("u"));
        assertTrue(copy.getItem("u").isDownloaded());
        assertEquals(42, copy.getItem("u").progress);
    }

    @Test
    public void screenBindsCacheLoadsItsFileAndResetsGoneDownloads() {
        // setup() creates, starts and resumes the screen, and the screen then loads the cache file
        // named Audio127924_cache.dat.
        ActivityController<Audio127924> screen = Robolectric.buildActivity(Audio127924.class).setup();
        device.waitFor(() -> "Audio127924_cache.dat".equals(service.cacheFileName));
        Audio127924 activity = screen.get();
        assertSame(service, activity.cacheService);
        String uri = activity.playlist.getTrackUri(0);
        // Marks the track as downloaded with no file behind it, so the restart can be seen
        // resetting it.
        service.setFlag(uri, true);

        // Stopping the screen unbinds it from the cache service and clears cacheReady; starting it
        // binds it again.
        screen.stop();
        device.settle();
        assertFalse(activity.cacheReady);
        assertTrue(shadowOf(device.app).getUnboundServiceConnections().stream()
                .anyMatch(c -> c instanceof CacheConnection));
        screen.start();
        device.settle();
        assertTrue(activity.cacheReady);
        assertFalse(service.getItem(uri).isDownloaded());
    }
}
