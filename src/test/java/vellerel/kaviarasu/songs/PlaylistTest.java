/*
 * Unit tests for Playlist navigation under repeat and shuffle, its comparison methods,
 * TimeFormatter, PlaylistBuilder over the real asset folder, and PlaylistAdapter's row icon. Most
 * tests build their lists in memory with list(); only the builder test reads the assets.
 */
package vellerel.kaviarasu.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Tracks k0, k1, ... are titled t0, t1, ...; the same owner and size give lists equal in
     * content but built from separate objects.
     */
    private static Playlist list(String owner, int size) {
        List<AudioItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.key = "k" + i;
            builder.title = "t" + i;
            items.add(builder.build());
        }
        return new Playlist(owner, "f", items);
    }

    @Test
    public void repeatModesAtTheEnds() {
        Playlist list = list("o", 3);
        // The first move on a new list lands on row 0.
        assertTrue(list.moveToNext(AdvanceMode.MANUAL));
        assertEquals(0, list.getCurrentIndex());
        // With repeat off, previous at row 0 fails, and automatic next at the last row fails and
        // leaves the index in place.
        assertFalse(list.moveToPrevious());
        list.setCurrentIndex(2);
        assertFalse(list.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(2, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        // Repeat one replays the current track on automatic advance, but a manual next still moves
        // on.
        assertTrue(list.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(2, list.getCurrentIndex());
        list.setCurrentIndex(0);
        assertTrue(list.moveToNext(AdvanceMode.MANUAL));
        assertEquals(1, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        list.setCurrentIndex(2);
        // Repeat all wraps both ways: from 2 to 0 going forward and from 0 to 2 going back.
        assertTrue(list.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(0, list.getCurrentIndex());
        assertTrue(list.moveToPrevious());
        assertEquals(2, list.getCurrentIndex());
    }

    @Test
    public void shuffleKeepsRowsAndPlaysEachTrackOnceFromTheCurrent() {
        Playlist list = list("o", 10);
        list.setCurrentIndex(4);
        list.setPlayMode(PlayMode.SHUFFLE);
        // Shuffling changes the play order, not the rows: index 7 is still t7.
        assertEquals("t7", list.getTrack(7).getTitle());
        // The current track heads the shuffled order, so there is no previous.
        assertFalse(list.moveToPrevious());
        Set<Integer> played = new HashSet<>();
        // Walking the shuffled order visits the other 9 rows once each and never returns to row 4.
        while (list.moveToNext(AdvanceMode.MANUAL)) {
            assertTrue(played.add(list.getCurrentIndex()));
        }
        assertEquals(9, played.size());
        assertFalse(played.contains(4));
        list.setPlayMode(PlayMode.SEQUENTIAL);
        // hasSameOrder ignores the owner but not the size.
        assertTrue(list.hasSameOrder(list("p", 10)));
        assertFalse(list.hasSameOrder(list("o", 9)));
    }

    @Test
    public void sameOwnerMatchesOnlyWithTheSameTracks() {
        Playlist list = list("o", 3);
        // isSameAs compares owners only: lists of 3 and 2 tracks with owner o count as the same.
        assertTrue(list.isSameAs(list("o", 2)));
        assertFalse(list.isSameAs(list("p", 3)));
        // matches needs the same owner and the same tracks; the tracks are separate objects, so
        // object identity is not what is compared.
        assertTrue(list.matches(list("o", 3)));
        // differsFrom is true when the size, the owner or the track order differs, as rows 0, 2, 1
        // against 0, 1, 2 show.
        assertTrue(list.differsFrom(list("o", 2)));
        assertTrue(list.differsFrom(list("p", 3)));
        Playlist other = list("o", 3);
        other.setTracks(List.of(list.getTrack(0), list.getTrack(2), list.getTrack(1)));
        assertTrue(list.differsFrom(other));
    }

    @Test
    public void timeFormat() {
        // Negative times show as 0:00; 65999 ms is cut, not rounded, to 65 s, shown as 1:05; an
        // hour field appears from 3600 s, so 3607000 ms is 1:00:07.
        assertEquals("0:00", TimeFormatter.format(-5));
        assertEquals("1:05", TimeFormatter.format(65999));
        assertEquals("59:59", TimeFormatter.format(3599000));
        assertEquals("1:00:07", TimeFormatter.format(3607000));
    }

    @Test
    public void builderListsTheAssetsByFileName() {
        // Reads the three mp3s of the asset folder; titles are file names, and row 2 is
        // track_03.mp3.
        Playlist list = new PlaylistBuilder(RuntimeEnvironment.getApplication()).setPath(Device.FOLDER).build();
        assertEquals(3, list.size());
        assertEquals("track_03.mp3", list.getTrack(2).getTitle());
        assertEquals(Device.FOLDER + "/track_03.mp3", list.getTrack(2).getPath());
    }

    @Test
    public void adapterMarksTheCurrentTrackByItsState() {
        Playlist list = list("o", 2);
        // The description is what the row shows as its subtitle.
        list.getTrack(1).description = "d1";
        list.setCurrentIndex(1);
        list.setPlaybackState(PlaybackState.Paused);
        PlaylistAdapter adapter = new PlaylistAdapter(RuntimeEnvironment.getApplication(), list);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(1, null, parent);
        assertEquals("t1", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("d1", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
        ImageView icon = row.findViewById(R.id.icon);
        // The paused current row shows the pause icon, while the other rows keep the icon
        // invisible.
        assertEquals(R.drawable.ic_media_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, ((ImageView) adapter.getView(0, null, parent).findViewById(R.id.icon)).getVisibility());
        list.setPlaybackState(PlaybackState.Stopped);
        // Passing the old row back as convertView shows that a recycled view is reset when the
        // state becomes Stopped.
        assertEquals(View.INVISIBLE, ((ImageView) adapter.getView(1, row, parent).findViewById(R.id.icon)).getVisibility());
    }
}
