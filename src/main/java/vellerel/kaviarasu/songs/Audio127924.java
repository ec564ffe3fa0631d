/*
 * Shows the tracks of one playlist in a list and drives a bound AudioService with play, pause,
 * stop, previous, next, shuffle and repeat controls. The playlist is loaded, expanded and saved by
 * Audio127924_PlaylistManager through startService requests, and the results come back as
 * broadcasts to PlaylistManagerReceiver, which swaps in the new playlist, rebinds the list adapter
 * and hands the playlist to the service when the service was using the old one or none.
 * AudioServiceReceiver acts only while the service plays this activity's playlist, and keeps the
 * seek bar, time labels, title and play/pause buttons in step with it. Service bindings and all
 * three registered receivers are set up in onStart and torn down in onStop. Shuffle and repeat
 * modes are kept in a named preferences file, while list scroll position and playback state go to
 * the activity's own preferences.
 */
package vellerel.kaviarasu.songs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * An activity to control an AudioService and display a list of available
 * tracks.
 * 
 * @see vellerel.kaviarasu.songs.AudioService
 * @see vellerel.kaviarasu.songs.PodcastPreferences
 */
public class Audio127924 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Used to receive notification that a playlist has been loaded, expanded
	 * or is in error.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * Shared with the activity so that each broadcast can read and replace the activity's
		 * playlist, service and views directly.
		 */
		final Audio127924 activity;
		
		public PlaylistManagerReceiver(Audio127924 audioActivity) {
			super();
			activity = audioActivity;
		}
		
		/**
		 * Runs on the main thread for every action registered in onStart; each action that changes
		 * the playlist reads the user's modes first, installs the manager's playlist, then
		 * refreshes the list, indicators and, if needed, the service.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String localAction = intent.getAction();
			if ("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(localAction)) {
				// Hand the new playlist to the service only if it was
				// using the old one or none at all.
				boolean syncPlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
				// The modes come from the activity's preferences through getRepeatMode and
				// getPlaylistMode, so the new playlist takes the user's settings rather than
				// whatever was stored with it.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayMode playMode = activity.getPlaylistMode();
				Playlist newPlaylist = Audio127924_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayMode(playMode);
					// Runs after the field is replaced, so copyPlaybackState compares the
					// service's list against the newly loaded playlist and can carry the current
					// track index and playback state across.
					activity.copyPlaybackState(activity.playlist);
					activity.bindPlaylistToList(activity.getListView());
					activity.updateIndicators();
					// Save new playlist to avoid having to load again.
					activity.savePlaylist();
					// syncPlayer was computed before the field was replaced, so it reflects
					// whether the service was on the old playlist; computing it now would compare
					// against the new one.
					if (syncPlayer) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();
					}
					// Called after the service may have been given the new playlist, so
					// isPlayingPlaylist inside updateSeekBar can now be true and the seek bar gets
					// enabled.
					activity.updateSeekBar();
					// Blink the current time if a track is paused.
					if (activity.audioService != null && activity.isPlayingPlaylist()
							&& activity.audioService.getState() == PlaybackState.Paused) {
						activity.startBlinking();
					}
				}
			} else if ("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(localAction)) {
				// No saved playlist, expand it from the resources
				activity.expandPlaylist();
			} else if ("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(localAction)) {
				// Same steps as the loaded branch, but without savePlaylist: the expand request
				// sent by expandPlaylist already asks the manager to save after expanding.
				boolean syncPlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayMode playMode = activity.getPlaylistMode();
				Playlist newPlaylist = Audio127924_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayMode(playMode);
					activity.copyPlaybackState(activity.playlist);
					activity.bindPlaylistToList(activity.getListView());
					activity.updateIndicators();
					if (syncPlayer) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();
					}
				}
				// Hides the refresh spinner even when the manager returned no playlist, so a
				// failed expansion does not leave it spinning.
				activity.hideExpandProgress();
			} else if ("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(localAction)) {
				// Do nothing
			} else if ("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.broadcast.ERROR".equals(localAction)) {
				// The status extra holds a CacheError name; CacheError.valueOf throws
				// IllegalArgumentException for a name the enum lacks. Only ERROR_EXPANDING needs a
				// visible reaction here, which is ending the spinner started by
				// showExpandProgress.
				String status = intent.getStringExtra("vellerel.kaviarasu.songs.PlaylistManager.extra.STATUS");
				if (status != null) {
					CacheError error = CacheError.valueOf(status);
					switch (error) {
						case ERROR_EXPANDING:
							activity.hideExpandProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Receiver for broadcasts from the cache service.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio127924 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling here.
		}
	}
	
	/**
	 * Handles broadcasts from an AudioService instance. Changes in state
	 * trigger updates to the list adapter and playback controls.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio127924 activity;
		
		public AudioServiceReceiver(Audio127924 audioActivity) {
			super();
			activity = audioActivity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action is dropped unless the service is currently using this activity's
			// playlist, so another playlist's broadcasts never touch these controls.
			String localAction = intent.getAction();
			if (activity.isPlayingPlaylist() == false) return;
			if ("vellerel.kaviarasu.songs.broadcast.STATE_CHANGED".equals(localAction)) {
				String value = intent.getStringExtra("vellerel.kaviarasu.songs.extra.STATE");
				intent.getIntExtra("vellerel.kaviarasu.songs.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException if the STATE extra is missing, and
				// IllegalArgumentException for an unknown name.
				PlaybackState state = PlaybackState.valueOf(value);
				switch (state) {
					case Preparing:
						if (activity.audioService != null) {
							// A track being prepared shows its title at once, shows the pause
							// button and resets the position display to zero.
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					case Stopped:
						// When not playing, position hand at way to left
						activity.resetSeekBar();
						// Make sure the Play button is visible
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// The title is cleared only when it is not already the no-track text, so
						// the placeholder stays visible after a stop.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar();
						// Make sure the Play button is hidden
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					case Paused:
						// Make sure the Play button is visible
						activity.updatePlayPauseButtons(false);
						activity.startBlinking();
						break;
					default:
						break;
				}
				// Every state change refreshes the list rows, which lets the adapter redraw the
				// playing or paused marker.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("vellerel.kaviarasu.songs.broadcast.POSITION_CHANGED".equals(localAction)) {
				// Advance playback time
				if (activity.seekBar != null) {
					// The position is in the same units as the seek bar maximum, which
					// updateSeekBar sets from getDuration, so the same value feeds both the bar
					// and the formatted label.
					int positionExtra = intent.getIntExtra("vellerel.kaviarasu.songs.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(positionExtra);
					activity.setCurrentTimeText(TimeFormatter.format(positionExtra));
				}
			} else if ("vellerel.kaviarasu.songs.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(localAction)) {
				// Track title changed
				String track = intent.getStringExtra("vellerel.kaviarasu.songs.extra.NOW_PLAYING_TEXT");
				// An empty or missing title becomes the no-track text. A non-empty title is
				// blanked while the service is stopped, unless the current title is null or
				// already the no-track text, in which case the incoming title is shown.
				if (track == null || track.length() == 0) {
					track = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						PlaybackState state = activity.audioService.getState();
						if (state == PlaybackState.Stopped) {
							if (activity.statusText == null
									|| activity.statusText.equals(activity.getString(R.string.no_track))) {} else {
								// Part of the stopping process, clear it.
								track = "";
							}
						}
					}
				}
				activity.setTrackTitle(track);
			} else if ("vellerel.kaviarasu.songs.broadcast.TRACK_CHANGED".equals(localAction)) {} else if ("vellerel.kaviarasu.songs.broadcast.ERROR"
					.equals(localAction)) {
				// Service errors reuse the title bar as their display; a missing message leaves
				// the current title unchanged.
				String status = intent.getStringExtra("vellerel.kaviarasu.songs.extra.ERROR_MESSAGE");
				if (status != null) {
					activity.setTrackTitle(status);
				}
			}
		}
	}
	
	/**
	 * Receives the results of setting a ringtone, notification or alarm sound.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio127924 activity;
		
		public SetRingtoneReceiver(Audio127924 audioActivity) {
			super();
			activity = audioActivity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String localAction = intent.getAction();
			if (!"vellerel.kaviarasu.songs.SetRingtoneService.RINGTONE_SET".equals(localAction)) {
				"vellerel.kaviarasu.songs.SetRingtoneService.ERROR".equals(localAction);
			}
		}
	}
	
	/**
	 * Builds the share text for a track: the title followed by whichever of album, year and genre
	 * are non-empty, inside one pair of parentheses and separated by commas. For title "Song",
	 * album "Album" and genre "Folk" with no year, the result before formatting is "Song (Album,
	 * Folk)".
	 */
	private String describeTrack(AudioItem at) {
		String track = "";
		
		if (at != null) {
			track = at.getTitle();
			if (track != null && track.length() > 0) {
				String album = at.getAlbum();
				String year = at.getYear();
				String genre = at.getGenre();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				
				if (hasAlbum || hasYear || hasGenre) {
					track = track + " (";
					if (hasAlbum) {
						track = track + album;
						if (hasYear) {
							track = track + ", " + year;
						}
						if (hasGenre) {
							track = track + ", " + genre;
						}
					} else if (hasYear) {
						track = track + year;
						if (hasGenre) {
							track = track + ", " + genre;
						}
					} else if (hasGenre) {
						track = track + genre;
					}
					track = track + ")";
				}
				
				// For tracks that show their URI, the URI is appended after a single space; with
				// "Song" and URI u this gives "Song u".
				if (at.showsUri()) {
					if (track.length() > 0) {
						track = track + " ";
					}
					track = track + at.getUri();
				}
			} else {
				// A track with no title is described by its URI alone, or by an empty string when
				// that is also empty.
				String url = at.getUri();
				if (url != null && url.length() > 0) {
					track = at.getUri();
				} else {
					track = "";
				}
			}
		}
		
		// Every result passes through the listening_to format string, including an empty track
		// description and a null item.
		return getString(R.string.listening_to, track);
	}
	
	private static boolean enabled = true;
	private static AdHelper adHelper = new AdHelper();
	private PlaylistManagerReceiver playlistReceiver;
	/** A task cancelled when the activity stops. */
	private MetadataTask metadataTask;
	/** The content of the track information dialog. */
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/** The track whose information is being retrieved. */
	AudioItem pendingTrack;
	/** The task retrieving track information. */
	MetadataCallback infoTask;
	/**
	 * URI of the last stream whose information was retrieved; isNewHtml compares against it so the
	 * same stream is not queried twice. It is kept across recreation under the "LastBad7Html" key.
	 */
	volatile String lastTrackInfoHtml;
	private boolean playlistExpandable;
	/**
	 * When true, applyPendingSync may start track 0 once a playlist and the service are both
	 * available; onCreate clears it.
	 */
	boolean pendingSync;
	private boolean retainingInstance;
	/** The list position saved across a configuration change. */
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * Set when the expand spinner is requested before the options menu exists, so
	 * onCreateOptionsMenu can show it once refreshItem is found.
	 */
	private boolean showProgressWhenReady;
	/**
	 * Controls whether the refresh menu item is kept; onCreate sets it only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indexes, in list clicks, context menus
	 * and "go to current track".
	 */
	private int indexOffset;
	Playlist playlist;
	CacheStatusTask cacheStatusTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	boolean cacheReady;
	AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeUtils.getThemeId the first time.
	 */
	int themeId = -1;
	private SourceType sourceType = SourceType.STREAM;
	private Toast toast = null;
	/**
	 * True while the player binding is live; onStop unbinds only in that case and then resets both
	 * this and serviceBinding.
	 */
	boolean serviceConnected = false;
	/**
	 * Set as soon as bindService is called so that a second onStart before the connection arrives
	 * does not bind again.
	 */
	private boolean serviceBinding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = true;
	/**
	 * Flag shared with the blink machinery; the shown code does not read or write it beyond this
	 * initial value.
	 */
	boolean showTimeOnNextBlink = false;
	private final Handler handler = new Handler();
	private int rotation = -1;
	private ServiceConnection playerConnection = new PlayerConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);
	/** Blinks the current time while playback is paused. */
	BlinkTimer blinkTimer = new BlinkTimer(new VisibilityToggle(this));
	/**
	 * Posted on the seek bar one second later by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdater(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
	}
	
	/**
	 * The helper runs before super.onBackPressed, which may finish the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Buttons and indicator boxes all share this listener and are told apart by view id. Play,
	 * pause and stop go to the service as start intents carrying its own actions; previous and
	 * next go to the service only while it plays this playlist, otherwise they just move the local
	 * cursor.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is given this playlist before the play intent, so the
					// TRACK_INDEX extra, the playlist's current index or 0 without a playlist,
					// refers to the right list.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
							.getClass());
					intent.putExtra("vellerel.kaviarasu.songs.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("vellerel.kaviarasu.songs.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService
							.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
							.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// isPlayingPlaylist is true only with a non-null service, so the service's
				// previous action is reached only when it exists.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						// MANUAL is passed as the advance mode when the user steps forward without
						// the service; the adapter refresh then moves the current-row marker.
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				String message = "";
				
				// Anything other than sequential counts as shuffled, so a tap turns it back to
				// sequential. The toast text is chosen here and shown by setPlaylistMode.
				if (getPlaylistMode() == PlayMode.SEQUENTIAL) {
					// Change to shuffle
					message = getString(R.string.audio_shuffle_is_on);
					setPlaylistMode(PlayMode.SHUFFLE, message);
				} else {
					// Change to sequential
					message = getString(R.string.audio_shuffle_is_off);
					setPlaylistMode(PlayMode.SEQUENTIAL, message);
				}
			} else if (id == R.id.indicator_repeat_box) {
				String message = "";
				
				// Each tap advances the cycle OFF, then ONE_TRACK, then ALL_TRACKS, then OFF
				// again; setRepeatMode stores the new mode and shows the message.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						// Change to repeat one track
						message = getString(R.string.repeating_current_song);
						setRepeatMode(RepeatMode.ONE_TRACK, message);
						break;
					case ONE_TRACK:
						// Change to repeat all tracks
						message = getString(R.string.repeating_all_songs);
						setRepeatMode(RepeatMode.ALL_TRACKS, message);
						break;
					case ALL_TRACKS:
						// Change to repeat off
						message = getString(R.string.repeat_is_off);
						setRepeatMode(RepeatMode.OFF, message);
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Menu items carry the list position as their item id and an action code as their group id.
	 * Any other group, and an id of -1, falls through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = true;
		
		int index = item.getItemId();
		if (index != -1) {
			// Turns the list position back into a playlist index; with an offset of 2, position 3
			// becomes index 5.
			index += indexOffset;
			switch (item.getGroupId()) {
				case 1: // ringtone
					if (ringtoneEnabled) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // notification
					if (notificationEnabled) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // alarm
					if (alarmEnabled) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // share
					// Builds a plain-text ACTION_SEND intent from describeTrack, falling back to
					// the app title when the description is empty; no activity starts if the track
					// or playlist is missing.
					if (shareEnabled) {
						Intent send = null;
						if (playlist != null) {
							AudioItem at = playlist.getTrack(index);
							if (at != null) {
								String track = describeTrack(at);
								if (track.length() == 0) {
									track = getString(R.string.listening_to,
											ThemeUtils.getAppTitle(this, themeId));
								}
								send = new Intent(Intent.ACTION_SEND);
								send.setType("text/plain");
								send.putExtra(Intent.EXTRA_TEXT, track);
							} else {
								Toast toast = Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG);
								toast.show();
							}
						} else {
							Toast toast = Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG);
							toast.show();
						}
						if (send != null) {
							startActivity(send);
						}
					}
					break;
				case 6: // track information
					if (playlist != null) {
						AudioItem track = playlist.getTrack(index);
						if (track != null) {
							track.getSourceType().isStream();
							// The chosen track is stored before the progress dialog is shown,
							// because onPrepareDialog for dialog 3 reads pendingTrack to start the
							// information retrieval.
							pendingTrack = track;
							showDialog(3);
						}
					}
					break;
				case 11:
					// Download and play track now
					if (playlist != null) {
						AudioItem at = playlist.getTrack(index);
						if (at != null) {
							// Only downloadable tracks that are not streams are fetched. With the
							// cache service bound the call is direct; otherwise a DOWNLOAD start
							// intent carries the URI and an AUTOPLAY flag, true here and false in
							// group 12.
							boolean remoteFile = at.isDownloadable();
							if (remoteFile && !at.getSourceType().isStream()) {
								if (cacheService != null) {
									cacheService.download(at.getUri(), false, true);
								} else {
									Intent intent = new Intent(
											"vellerel.kaviarasu.songs.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("vellerel.kaviarasu.songs.extra.FROM_URI", at.getUri());
									intent.putExtra("vellerel.kaviarasu.songs.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				case 12:
					// Download for later play
					if (playlist != null) {
						AudioItem at = playlist.getTrack(index);
						if (at != null) {
							boolean remoteFile = at.isDownloadable();
							if (remoteFile && !at.getSourceType().isStream()) {
								if (cacheService != null) {
									cacheService.download(at.getUri(), false, false);
								} else {
									Intent intent = new Intent(
											"vellerel.kaviarasu.songs.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("vellerel.kaviarasu.songs.extra.FROM_URI", at.getUri());
									intent.putExtra("vellerel.kaviarasu.songs.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case 13:
					// Delete cached file
					if (playlist != null && cacheService != null) {
						AudioItem at = playlist.getTrack(index);
						if (at != null) {
							cacheService.deleteCachedFile(at.getUri());
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					// Pause if this is the current track
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					// Stop if this is the current track
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case 18:
					// Reset the playback position
					if (audioService != null && playlist != null) {
						// For the service's current track the player position is set to 0 as well
						// as the cached progress; for other tracks only the cached progress is
						// reset, which needs a bound cache service. The list is redrawn only when
						// something was actually cleared.
						boolean stop = playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentTrack(index);
						boolean clear;
						if (stop) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							audioService.setPosition(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getTrackUri(index), 0);
							}
							clear = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getTrackUri(index), 0);
							clear = true;
						} else {
							clear = false;
						}
						
						if (clear) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Remove from cache after track is no longer playing
					if (playlist != null) {
						// Unlike group 13, this works without a bound cache service by sending a
						// DELETE start intent to AudioCacheService.
						AudioItem at = playlist.getTrack(index);
						if (at != null) {
							if (cacheService != null) {
								cacheService.deleteCachedFile(at.getUri());
							} else {
								Intent intent = new Intent(
										"vellerel.kaviarasu.songs.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("vellerel.kaviarasu.songs.extra.FROM_URI", at.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					processed = super.onContextItemSelected(item);
					break;
			}
		} else {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}
	
	/**
	 * Builds the view: inflates the control stub, wires the buttons, applies the theme and
	 * background, restores track-information and title state, then starts or waits on playlist
	 * loading. Saved state is read before loading so showingTrackInfo can decide how old a saved
	 * playlist may be.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		// Use ViewStub for player controls
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID, so the inflated controls keep the id they have in their own layout.
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						String colorValue;
						// Expand the short "#rgb" and "#argb" forms
						if ("#bebebe".charAt(0) == '#') {
							switch ("#bebebe".length()) {
								case 4:
								case 5:
									colorValue = "#";
									for (int ix = 1; ix < "#bebebe".length(); ix++) {
										char ch = "#bebebe".charAt(ix);
										colorValue += ch;
										colorValue += ch;
									}
									break;
								default:
									colorValue = "#bebebe";
									break;
							}
						} else {
							colorValue = "#bebebe";
						}
						// Color.parseColor throws IllegalArgumentException for an unparsable
						// string; it is caught and the title keeps its layout color.
						trackTitle.setTextColor(Color.parseColor(colorValue));
					} catch (IllegalArgumentException ex) {
						
					}
				}
			}
		}
		// Connect controls for playback
		if (playButton == null) {
			// Buttons are looked up only if not yet cached; updatePlayPauseButtons later relies on
			// the same lazy lookup.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		
		if (themeId == -1) {
			themeId = ThemeUtils.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The ad helper's "list" option is passed to setupActionBar; the theme is applied
			// after the bar is set up.
			ThemeUtils.setupActionBar(actionBar, false, adHelper.getOption(this, "list"));
			ThemeUtils.applyTheme(this, actionBar, themeId);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageUtils.setImage(backgroundImage, getResources(),
					R.drawable.audio127924_background_image);
		}
		
		// Add a scrim so that the list area does not blend into
		// the background image.
		View master = findViewById(R.id.background_frosting);
		if (master != null) {
			master.setBackgroundColor(0x7f333333);
		}
		
		// True when a track-information request or dialog was active before recreation; it
		// prevents the one-day age limit on the saved playlist.
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastTrackInfoHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = pendingTrack != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// These restored flags matter only when the playlist manager is busy, because the
			// branch below recomputes playlistExpandable and needRefreshAction when it is idle.
			showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// A recreated activity does not automatically start track 0 via applyPendingSync.
		pendingSync = false;
		if (!Audio127924_PlaylistManager.isBusy(this)) {
			// An idle manager means a fresh decision: expandable playlists are loaded from the
			// saved file, and others are built straight from the asset path and bound to the list.
			playlistExpandable = Playlist.isExpandable(this);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Accept any saved playlist while track information is
				// being shown, otherwise one no older than a day.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24 * DateUtils.HOUR_IN_MILLIS : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setPath("Audio127924/playlist_586746_576382_127924")
						.setActivity(this)
						.setLoadMode(LoadMode.AUTOMATIC)
						.setPlayMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				bindPlaylistToList(list);
			}
		} else {
			// While the manager is busy, no new request is sent; its broadcast will deliver the
			// playlist. The expandable flag is computed only when no saved state supplied it.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this);
			}
			if (Audio127924_PlaylistManager.isExpanding(this)) {
				showExpandProgress();
			}
		}
		
		// Use volume keys to control music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHelper.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
		StartupTracker.track(this);
		// The display rotation is recorded at creation.
		Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			rotation = d.getRotation();
		}
	}
	
	/**
	 * Lists track information and, when enabled, ringtone, notification sound, alarm sound and
	 * share. The item id is the list position, not the playlist index, and onContextItemSelected
	 * adds indexOffset back. The ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Show track information and use as available for
		// ringtone, notification, alarm or share.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + indexOffset;
		if (playlist != null && playlist.hasTrack(index)) {
			AudioItem at = playlist.getTrack(index);
			if (at != null) {
				menu.setHeaderTitle(at.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog 0 is the about box, 2 shows track information, and 3 is the indeterminate progress
	 * shown while information is fetched; its cancel listener receives this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case 0:
				dialog = AboutDialog.create(this);
				break;
			case 2: // track information
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll offset.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
						.setOnCancelListener(new DismissFlagListener(this));
				dialog = alert.create();
				break;
			case 3: // getting track information
				ProgressDialog innerDialog = new ProgressDialog(this);
				dialog = innerDialog;
				innerDialog.setMessage(getString(R.string.getting_track_info));
				innerDialog.setIndeterminate(true);
				innerDialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	/**
	 * Inflates the list menu and the default menu. The share provider gets an intent built at this
	 * moment, and the refresh item is kept only when the playlist can be expanded.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					sap.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			// Applies a spinner request made before the menu existed.
			if (showProgressWhenReady) {
				showExpandProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running information task and clears the background image drawables so they are not
	 * held after destruction.
	 */
	@Override
	protected void onDestroy() {
		ActivityHelper.onDestroy(this);
		
		super.onDestroy();
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Positions are shifted by indexOffset; a negative result does not start playback, but the
	 * click still reaches the superclass.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = indexOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean answered = false;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				answered = true;
				break;
			// List position and playback state are saved first, so rebinding after the new
			// playlist arrives restores the scroll position.
			case R.id.refresh:
				savePlaybackState();
				expandPlaylist();
				answered = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				answered = true;
				break;
			// The shuffle items leave answered false, so the item is still offered to
			// ThemeUtils.handleMenuItem and the superclass afterwards.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					answered = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					answered = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					answered = true;
				}
				break;
			// Scrolls to the playing row, currentIndex minus indexOffset; the break inside the
			// test leaves the switch. Without a playing current track, the no_current_track toast
			// is shown.
			case R.id.goto_current_track:
				if (playlist != null) {
					if (isPlayingPlaylist() && playlist.getCurrentIndex() != -1) {
						getListView().setSelection(playlist.getCurrentIndex() - indexOffset);
						answered = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
						.show();
				answered = true;
				break;
			default:
				break;
		}
		if (!answered) {
			answered = ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return answered;
	}
	
	/**
	 * Saves the list scroll position and playback state each time the activity leaves the
	 * foreground, and clears the retain flag set in onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Dialog 2 is filled only while showingTrackInfo is set. Each optional field's
			// heading, divider line and text are shown or hidden together, and an empty title
			// becomes track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						view.setText(trackInfoTitle);
					} else {
						view.setText(getString(R.string.track_has_no_title));
					}
				}
				// Only show the fields that have a value
				View sub_view = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				view = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (sub_view != null) {
						sub_view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (sub_view != null) {
						sub_view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				sub_view = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				view = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (sub_view != null) {
						sub_view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (sub_view != null) {
						sub_view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				sub_view = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				view = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (sub_view != null) {
						sub_view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (sub_view != null) {
						sub_view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				sub_view = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (sub_view != null) {
						sub_view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (sub_view != null) {
						sub_view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				sub_view = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				view = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (sub_view != null) {
						sub_view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoDescription);
						view.setVisibility(View.VISIBLE);
						// Restoring the scroll is posted so it runs after the dialog lays out the
						// description; ScrollRunnable receives the activity, which holds
						// trackInfoScrollY.
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (sub_view != null) {
						sub_view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Start retrieving the information of the pending track.
			final AudioItem at = pendingTrack;
			if (at != null) {
				// Streams are queried with StreamInfoTask only when their URI differs from the
				// last queried one; a repeated URI is answered at once with an empty status.
				boolean remoteFile = at.getSourceType().isStream();
				if (remoteFile) {
					if (isNewHtml(at.getUri())) {
						pendingTrack = at;
						TrackCallback cb = new TrackCallback(this, at);
						StreamInfoTask task = new StreamInfoTask(cb);
						infoTask = task;
						task.execute(new String[] { at.getUri() });
					} else {
						applyTrackInfo(at, StreamStatus.empty());
					}
				} else {
					pendingTrack = at;
					InfoLoadedCallback callback = new InfoLoadedCallback(this, at);
					// Assets are opened through an AssetFileDescriptor; other local tracks pass
					// their URI to FileInfoTask.
					if (at.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						infoTask = task;
						try {
							// While the playlist still loads (a progress dialog restored after a
							// rotation), the track's own path, which holds its folder, is used.
							String resourcePath = playlist != null ? at.getUri() : at.getPath();
							String albumPath = playlist != null ? playlist.getFolder() : null;
							// With folder "f" and URI "a.mp3" the path is "f/a.mp3"; an empty or
							// missing folder leaves the resource path unchanged.
							String filePath = albumPath != null && !"".equals(albumPath) ?
									albumPath + "/" + resourcePath :
									resourcePath;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(filePath) });
						} catch (IOException ex) {
							ex.printStackTrace();
							// When the asset cannot be opened, the task and pending track are
							// cleared and TrackLoadRunnable is posted for the track so the
							// progress dialog does not stay open.
							infoTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new TrackLoadRunnable(this, at));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						infoTask = task;
						task.execute(new String[] { at.getUri() });
					}
				}
			} else if (handler != null) {
				// Consume the progress dialog.
				handler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}
	
	/**
	 * Ticks the submenu item that matches the saved shuffle and repeat modes each time the menu
	 * opens; unknown repeat modes tick "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem submenuItem = menu.findItem(R.id.shuffle_mode);
		if (submenuItem != null) {
			SubMenu submenu = submenuItem.getSubMenu();
			if (submenu != null) {
				int submenuItemId = getPlaylistMode() == PlayMode.SEQUENTIAL ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on;
				submenuItem = submenu.findItem(submenuItemId);
				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}
		submenuItem = menu.findItem(R.id.repeat_mode);
		if (submenuItem != null) {
			SubMenu submenu = submenuItem.getSubMenu();
			if (submenu != null) {
				int submenuItemId;
				switch (getRepeatMode()) {
					case OFF:
						submenuItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						submenuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						submenuItemId = R.id.repeat_mode_all;
						break;
					default:
						submenuItemId = R.id.repeat_mode_off;
						break;
				}
				submenuItem = submenu.findItem(submenuItemId);
				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only expandable playlists refresh on restart. An EXPANDED status triggers a new expansion; a
	 * SAVED status reloads the saved playlist if it is at most one day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHelper.onRestart();
			CacheError status = Audio127924_PlaylistManager.getStatus(this);
			if (status == CacheError.EXPANDED) {
				expandPlaylist();
			} else if (status == CacheError.SAVED) {
				final long interval = 24 * DateUtils.HOUR_IN_MILLIS; // one day
				loadPlaylist(interval);
			}
		}
	}
	
	/**
	 * The list position saved in onSaveInstanceState is held until onResume, when the list can
	 * apply it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the user's own scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHelper.onResume(this);
	}
	
	/**
	 * Marks that the instance is being retained across a configuration change; onPause clears the
	 * flag again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the list position, any pending or shown track information with its scroll offset, the
	 * progress and refresh flags and the title so onCreate can rebuild the same screen.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastTrackInfoHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Refreshes the source type, binds the player and cache services and registers the three
	 * receivers, then updates the seek bar from whatever the service already knows.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHelper.onStart(this);
		ThemeUtils.applyActionBarTheme(getSupportActionBar(), themeId);
		
		sourceType = PodcastPreferences.getSourceType(this);
		
		// Binding starts only when neither connected nor already binding. The player intent
		// carries the START action and player type 0, and both bindings auto-create their
		// services.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("vellerel.kaviarasu.songs.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("vellerel.kaviarasu.songs.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// and nulls them, so every onStart after a stop registers fresh ones.
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("vellerel.kaviarasu.songs.broadcast.STATE_CHANGED");
			intentFilter.addAction("vellerel.kaviarasu.songs.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("vellerel.kaviarasu.songs.broadcast.POSITION_CHANGED");
			intentFilter.addAction("vellerel.kaviarasu.songs.broadcast.TRACK_CHANGED");
			intentFilter.addAction("vellerel.kaviarasu.songs.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"vellerel.kaviarasu.songs.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("vellerel.kaviarasu.songs.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"vellerel.kaviarasu.songs.Audio127924.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved when the activity stops, unless the manager is already
		// saving.
		if (playlistExpandable && !Audio127924_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbinding is tied to the connected flags, which the connection objects set;
		// serviceBinding is reset here so the next onStart binds again.
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheReady) {
			unbindService(cacheConnection);
			cacheReady = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so the next lookups find them again through findViewById;
		// hideExpandProgress also clears the pending spinner request.
		trackTitleView = null;
		seekBar = null;
		hideExpandProgress();
		
		ActivityHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Stores the metadata of a stream or track for the track information
	 * dialog.
	 */
	void showTrackInfo(AudioItem item, StreamStatus status) {
		// StreamStatus.empty() is compared by reference, so only that shared instance counts as
		// "no status".
		if (status != null && status != StreamStatus.empty()) {
			String separator = System.getProperty("line.separator");
			// With a song title the dialog title becomes the track title, two line separators and
			// the song title.
			if (status.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + status.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Builds a five-line summary: online or offline, current and unique listeners, peak
			// listeners, maximum listeners and bitrate. A status value of 0 counts as offline.
			trackInfoShoutcast = new StringBuilder()
					.append(status.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(status.getCurrentListeners()),
							Integer.valueOf(status.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(status.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(status.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(status.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year here; the empty strings make onPrepareDialog hide
		// those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the running task and pending track first, so a later onSaveInstanceState stores no
	 * pending request; the follow-up work is posted to run later on the handler's thread.
	 */
	void applyTrackInfo(final AudioItem at, final StreamStatus status) {
		infoTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new PlaybackStarter(this, at, status));
		}
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * for that URI.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Hands a new playlist to the service, keeping the current track and
	 * playback state if the service was playing an equal playlist.
	 */
	private void copyPlaybackState(Playlist newPlaylist) {
		// Nothing happens without a service or a new playlist. With no playlist in the service,
		// the new playlist is handed over without copying state.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// If the service's list neither matches the activity's playlist nor is the same as
				// the new one, it belongs to another playlist and is left alone.
				if (!serviceList.matches(playlist)) {
					if (!serviceList.isSameAs(newPlaylist)) {
						return;
					}
					int newIndex = serviceList.getCurrentIndex();
					// The service's index is trusted only when its track there is the one actually
					// playing; otherwise the playing track is looked up in the new list, first by
					// item, then by URI. For example, playing track X sits at 5 in the new list,
					// so the new index becomes 5.
					if (newIndex == -1
							|| !AudioItem.same(serviceList.getTrack(newIndex), audioService.getCurrentTrack())) {
						AudioItem serviceTrack = audioService.getCurrentTrack();
						if (serviceTrack != null) {
							newIndex = newPlaylist.indexOf(serviceTrack);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(serviceTrack.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					// An index the new playlist does not have, such as -1 from a failed lookup,
					// leaves its current index unchanged.
					if (newPlaylist.hasTrack(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// Copies the service's playback state into the new playlist, so the list shows it
				// as playing or paused.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}
	
	/**
	 * Both indicators show the saved modes, not the playlist's own.
	 */
	private void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Cancels the pending blink step and makes the time visible again so it is not left hidden;
	 * nothing happens while the time view has not been looked up.
	 */
	private void stopBlinking() {
		if (blinkTimer != null && currentTimeView != null) {
			BlinkTimer timer = blinkTimer;
			timer.handler.removeCallbacks(timer.blinkRunnable);
			timer.running = false;
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The running flag keeps repeated paused broadcasts from posting a second blink chain.
	 */
	void startBlinking() {
		if (blinkTimer != null) {
			BlinkTimer timer = blinkTimer;
			if (!timer.running) {
				timer.handler.postDelayed(timer.blinkRunnable, timer.interval);
				timer.running = true;
			}
		}
	}
	
	/**
	 * Puts the seek bar and time label at zero, looking the bar up first if onStop dropped it.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Use the indicator image to show the current shuffle mode.
	 */
	private void updateShuffleIndicator(PlayMode mode) {
		ImageView img = (ImageView) findViewById(R.id.indicator_shuffle);
		if (img != null) {
			switch (mode) {
				case SEQUENTIAL:
					img.setImageDrawable(
							this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					img.setImageDrawable(
							this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					img.setImageDrawable(
							this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * The local playlist is reshuffled on every switch to shuffle. The service's list is
	 * reshuffled only when it does not already share the local order, for example when it is the
	 * same list just shuffled above. The mode is then stored as its enum name and the toast shown.
	 */
	private void setPlaylistMode(PlayMode mode, String showText) {
		if (playlist != null) {
			playlist.setPlayMode(mode);
			if (mode == PlayMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist list = audioService != null ? audioService.getPlaylist() : null;
		if (list != null) {
			list.setPlayMode(mode);
			if (mode == PlayMode.SHUFFLE) {
				if (playlist == null || !list.hasSameOrder(playlist)) { list.shuffle(); }
			}
		}
		
		updateShuffleIndicator(mode);
		
		SharedPreferences preferences = getSharedPreferences("vellerel.kaviarasu.songs.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (showText != null && showText.length() > 0) {
			showToast(showText);
		}
	}
	
	/**
	 * Use the indicator image to show the current repeat mode.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView img = (ImageView) findViewById(R.id.indicator_repeat);
		if (img != null) {
			switch (mode) {
				case OFF:
					img.setImageDrawable(
							this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					img.setImageDrawable(
							this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					img.setImageDrawable(
							this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					img.setImageDrawable(
							this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * The mode goes to the service and the local playlist, then to the indicator and to
	 * preferences as its enum name, where getRepeatMode will find it.
	 */
	private void setRepeatMode(RepeatMode mode, String showText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences preferences = getSharedPreferences("vellerel.kaviarasu.songs.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (showText != null && showText.length() > 0) {
			showToast(showText);
		}
	}
	
	/**
	 * Shows the pause button while this playlist is playing, otherwise the
	 * play button.
	 */
	void updatePlayPauseButtons(boolean resumable) {
		// The pause button is shown only when the caller reports a resumable state and the service
		// plays this playlist; in all other cases the play button is shown instead.
		boolean enablePause = resumable && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (enablePause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (enablePause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * @return true if htmlBase differs from the last one whose information
	 *         was retrieved
	 */
	private boolean isNewHtml(String htmlBase) {
		// A null URI counts as not new, so no request is made for it.
		return htmlBase != null && !htmlBase.equals(lastTrackInfoHtml);
	}
	
	/**
	 * Prefers the service's now-playing text when the service has a track, skipping the no-track
	 * placeholder, and appends the track URI when it should be shown. Without a track it describes
	 * the local current track, and an empty result becomes the app title.
	 */
	private Intent createShareIntent() {
		String track = "";
		if (audioService != null && audioService.hasTrack()) {
			String serviceTrack = audioService.getNowPlayingText();
			if (serviceTrack != null && serviceTrack.length() > 0 && !serviceTrack
					.equals(getString(R.string.no_track))) {
				track = getString(R.string.listening_to, serviceTrack);
			}
			AudioItem item = audioService.getCurrentTrack();
			if (item != null && item.showsUri()) {
				if (track.length() > 0) {
					track = track + " ";
				}
				track = track + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			track = describeTrack(playlist.getCurrentTrack());
		}
		if (track.length() == 0) {
			track = getString(R.string.listening_to, ThemeUtils.getAppTitle(this, themeId));
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, track);
		return send;
	}
	
	/**
	 * Sets the playlist cursor, hands the playlist to the service and sends a play intent carrying
	 * the index. Auto resume is turned off before the play intent.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem track = (AudioItem) getListAdapter().getItem(index);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
					.getClass());
			intent.putExtra("vellerel.kaviarasu.songs.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes updateSeekBar fetch and show the new
			// now-playing text.
			trackTitleView = null;
			// If the service is not connected, the same play intent is used to bind, so playback
			// and the connection start together.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
	 * it.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio127924.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String typeName = null;
		
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return typeName;
	}
	
	/**
	 * Sets the track as ring tone, notification sound, or alarm using the
	 * supplied ringtoneType.
	 * 
	 * @param selectedIndex
	 *            the selected index of the track
	 * @param ringtoneType
	 *            is RingtoneManager.TYPE_RINGTONE,
	 *            RingtoneManager.TYPE_NOTIFICATION, or
	 *            RingtoneManager.TYPE_ALARM.
	 */
	private void setAsSound(int selectedIndex, int ringtoneType) {
		// Checks, in order, that external storage is mounted, that a playlist and the selected
		// track exist, that the track is not a live stream, and that a ringtone has telephony.
		// Only then does SetRingtoneService receive the item, the playlist folder and the type.
		String state = Environment.getExternalStorageState();
		boolean writeEnabled = Environment.MEDIA_MOUNTED.equals(state);
		if (writeEnabled) {
			if (playlist != null) {
				AudioItem item = playlist.hasTrack(selectedIndex) ?
						playlist.getTrack(selectedIndex) :
						null;
				if (item != null) {
					boolean remoteFile = item.getSourceType().isStream();
					if (remoteFile) {
						Toast toast = Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG);
						toast.show();
					} else if (!hasTelephony()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast toast = Toast
								.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
										Toast.LENGTH_LONG);
						toast.show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("vellerel.kaviarasu.songs.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("vellerel.kaviarasu.songs.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("vellerel.kaviarasu.songs.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Show the total track playback time.
	 * 
	 * @param value
	 *            a String containing the formatted duration
	 */
	private void setTotalTimeText(String value) {
		// The view is looked up lazily and the text is dropped if the layout has no total-time
		// view.
		if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null) totalTimeView.setText(value);
	}
	
	/**
	 * Show where playback is for the current track.
	 * 
	 * @param label
	 *            a String containing the formatted playback time
	 */
	final void setCurrentTimeText(String label) {
		if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(label);
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param maxAge
	 *            the maximum age in milliseconds of a saved playlist
	 */
	private void loadPlaylist(long maxAge) {
		// Results arrive as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcasts; the second one
		// triggers expandPlaylist. A maxAge of one day is 86,400,000 milliseconds.
		Intent intent = new Intent("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.action.LOAD", null, this,
				Audio127924_PlaylistManager.class);
		intent.putExtra("vellerel.kaviarasu.songs.PlaylistManager.extra.FILENAME", "Audio127924_playlist.json");
		intent.putExtra("vellerel.kaviarasu.songs.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Asks the playlist manager to expand the playlist from the track
	 * resources and save it afterwards.
	 */
	final void expandPlaylist() {
		// Builds an empty playlist with the user's modes and places it in the manager's static
		// slot before starting the service, which fills it from the four resource arrays. The
		// spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
		Intent intent = new Intent("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio127924_PlaylistManager.class);
		
		Playlist expanded = new PlaylistBuilder(this)
				.setPath("Audio127924/playlist_586746_576382_127924")
				.setLoadMode(LoadMode.AUTOMATIC)
				.setPlayMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
		if (expanded != null) {
			Audio127924_PlaylistManager.setPlaylist(expanded);
			intent.putExtra("vellerel.kaviarasu.songs.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio127924_track_files);
			intent.putExtra("vellerel.kaviarasu.songs.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio127924_track_titles);
			intent.putExtra("vellerel.kaviarasu.songs.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio127924_track_descriptions);
			intent.putExtra("vellerel.kaviarasu.songs.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio127924_track_types);
			intent.putExtra("vellerel.kaviarasu.songs.PlaylistManager.extra.FILENAME",
					"Audio127924_playlist.json");
			intent.putExtra("vellerel.kaviarasu.songs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showExpandProgress();
		} else {
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG);
			toast.show();
			// Use whatever is there
			bindPlaylistToList(getListView());
		}
	}
	
	/**
	 * Save the specified track title and show it on the bar.
	 * 
	 * @param value
	 *            a formatted String
	 */
	final void setTrackTitle(String value) {
		// statusText is kept even without a view, so it survives in saved state and the receivers
		// can compare it with the no-track text.
		statusText = value;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(value);
		}
	}
	
	/**
	 * Get the repeat setting saved by the user, falling back to the playlist,
	 * the audio service, or off.
	 * 
	 * @return the repeat mode
	 */
	final RepeatMode getRepeatMode() {
		// The stored name defaults to OFF, so the fallback to the playlist or service runs only
		// when no preferences object is returned. A stored name outside the enum makes valueOf
		// throw.
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences("vellerel.kaviarasu.songs.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			String value = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(value);
		}
		if (mode == null) {
			mode = playlist != null ?
					playlist.getRepeatMode() :
					audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
		}
		return mode;
	}
	
	/**
	 * Get the shuffle setting saved by the user, falling back to the playlist,
	 * the audio service, or sequential.
	 * 
	 * @return the play mode
	 */
	final PlayMode getPlaylistMode() {
		// Works like getRepeatMode, with SEQUENTIAL as the default when nothing is stored.
		PlayMode mode = null;
		SharedPreferences preferences = getSharedPreferences("vellerel.kaviarasu.songs.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			String value = preferences.getString("PLAYLIST_MODE", PlayMode.SEQUENTIAL.name());
			mode = PlayMode.valueOf(value);
		}
		if (mode == null) {
			mode = playlist != null ?
					playlist.getPlayMode() :
					audioService != null ? audioService.getPlayMode() : PlayMode.SEQUENTIAL;
		}
		return mode;
	}
	
	/**
	 * Records the first visible row and its pixel offset, read back by bindPlaylistToList,
	 * together with the playlist's state name and current index in the activity's own preferences.
	 */
	private void savePlaybackState() {
		ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		View child = listView.getChildAt(0);
		int top = child == null ? 0 : child.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Check if the service is using this activity's playlist.
	 * 
	 * @return true if there is a service and a playlist, and the service has
	 *         the same playlist
	 */
	final boolean isPlayingPlaylist() {
		// Decides whether service broadcasts and the previous and next buttons act on this
		// activity; either one being null gives false.
		return audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}
	
	private boolean hasTelephony() {
		// A missing telephony service counts as having telephony; only PHONE_TYPE_NONE blocks
		// ringtones.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Without the refresh item the request is deferred until onCreateOptionsMenu.
	 */
	private void showExpandProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressWhenReady = false;
		} else {
			// Show the progress once the options menu is created.
			showProgressWhenReady = true;
		}
	}
	
	/**
	 * Also clears a deferred request, so a menu built later does not show the spinner.
	 */
	final void hideExpandProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		showProgressWhenReady = false;
	}
	
	/**
	 * The seek bar is looked up again on every call because onStop drops it. It is enabled only
	 * for this playlist, and the maximum, position, total time and button state come from the
	 * service.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position or duration of -1 is shown as "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Starts the once-a-second progress loop only while playing.
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached each time the bar is refreshed.
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Creates the adapter on first use, otherwise swaps its playlist; an existing adapter must be
	 * a PlaylistAdapter or the cast throws. The saved scroll position is restored, then a pending
	 * sync is applied.
	 */
	void bindPlaylistToList(final ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			applyPendingSync();
		}
	}
	
	/**
	 * Starts track 0 when a sync is pending and the service has a play pending, or is stopped on
	 * another playlist; the pending sync is then cleared.
	 */
	final void applyPendingSync() {
		if (pendingSync && playlist != null && audioService != null) {
			boolean syncPlayer = playlist.isSameAs(audioService.getPlaylist());
			// Reads as hasPendingPlay or (stopped and on another playlist); a pending play starts
			// track 0 even when the service already has this playlist.
			if (audioService.hasPendingPlay() || audioService.isStopped() && !syncPlayer) {
				playTrack(0);
			}
			pendingSync = false;
		}
	}
	
	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		// The playlist is placed in the manager's static slot before the SAVE intent, because the
		// intent carries only the file name.
		Intent intent = new Intent("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.action.SAVE", null, this,
				Audio127924_PlaylistManager.class);
		intent.putExtra("vellerel.kaviarasu.songs.PlaylistManager.extra.FILENAME", "Audio127924_playlist.json");
		Audio127924_PlaylistManager.setPlaylist(this.playlist);
		startService(intent);
	}
}
