/*
 * Keeps the app's audio cache map inside a bindable Android service and drives three helper
 * services: a saver and a loader that get the whole map or a file name, and a downloader that
 * fetches one entry from its source URI. Requests arrive through onStartCommand or the public
 * methods, and each helper is started with an Intent. Each helper's result comes back as a
 * broadcast to one of the three nested receivers. The receivers update the shared fields (cache,
 * cacheFileName, the loading and saving flags and names, and pendingFileName) and then rebroadcast
 * an AudioCache event for the rest of the app. A load asked for while another cache file is
 * current waits in pendingFileName until the save of that file ends.
 */
package vellerel.kaviarasu.songs;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
	/**
	 * Finishes a save only when the reported file is the one savingFileName names, so a result for
	 * an older, replaced save is ignored. On saved, cancelled and error alike it clears the saving
	 * state and then starts any deferred load, so a failed save does not block the switch to the
	 * next cache.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("vellerel.kaviarasu.songs.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
				if (path != null) {
					if (path.equals(this.service.savingFileName)) {
						this.service.broadcastSaved(path);
						this.service.saving = false;
						this.service.savingFileName = "";
						// startLoading already clears pendingFileName when it starts that file, so
						// this reset only matters when startLoading returned early, for example
						// because the same file is already loading.
						if (!(this.service.pendingFileName == null || this.service.pendingFileName.length() <= 0)) {
							this.service.startLoading(this.service.pendingFileName);
							this.service.pendingFileName = "";
						}
					}
				}
			} else if ("vellerel.kaviarasu.songs.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
				if (path != null) {
					if (path.equals(this.service.savingFileName)) {
						this.service.broadcastCancelled(path);
						this.service.saving = false;
						this.service.savingFileName = "";
						if (!(this.service.pendingFileName == null || this.service.pendingFileName.length() <= 0)) {
							this.service.startLoading(this.service.pendingFileName);
							this.service.pendingFileName = "";
						}
					}
				}
			} else if ("vellerel.kaviarasu.songs.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
				if (path != null) {
					if (path.equals(this.service.savingFileName)) {
						// A save error carries no message onward; listeners get an ERROR broadcast
						// with an empty FILE extra.
						this.service.broadcastErrorNoFile();
						this.service.saving = false;
						this.service.savingFileName = "";
						if (!(this.service.pendingFileName == null || this.service.pendingFileName.length() <= 0)) {
							this.service.startLoading(this.service.pendingFileName);
							this.service.pendingFileName = "";
						}
					}
				}
			}
		}
	}

	/**
	 * Accepts a load result only for the file in loadingFileName. On success the parcelled map
	 * replaces the service's whole cache and that file becomes cacheFileName. Cancel and error
	 * leave the previous map and cacheFileName in place.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("vellerel.kaviarasu.songs.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
				if (path != null && path.equals(this.service.loadingFileName)) {
					this.service.cacheFileName = path;
					// Swaps in a new map object; the ServiceStateListener added in onCreate was
					// attached to the previous map, and this one gets a CacheLoaderStateListener
					// below.
					this.service.cache = (AudioCacheMap) intent.getParcelableExtra("vellerel.kaviarasu.songs.extra.AUDIO_CACHE");
					// Drops a deferred request for this same file so the next finished save does
					// not load it a second time.
					if (path.equals(this.service.pendingFileName)) {
						this.service.pendingFileName = "";
					}
					this.service.cache.addListener(new CacheLoaderStateListener(this));
					// LOADED goes out after the new map and cacheFileName are in place but before
					// the loading flag is cleared.
					this.service.broadcastLoaded(path);
					this.service.loading = false;
					this.service.loadingFileName = "";
				}
			} else if ("vellerel.kaviarasu.songs.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
				if (path != null) {
					if (path.equals(this.service.loadingFileName)) {
						this.service.broadcastCancelled(path);
						this.service.loading = false;
						this.service.loadingFileName = "";
					}
				}
			} else if ("vellerel.kaviarasu.songs.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
				if (path != null) {
					if (path.equals(this.service.loadingFileName)) {
						this.service.broadcastErrorNoFile();
						this.service.loading = false;
						this.service.loadingFileName = "";
					}
				}
			}
		}
	}

	/**
	 * Mirrors downloader progress into cache entries keyed by source URI, for keys the map reports
	 * as playable; broadcasts for other keys are dropped. DOWNLOADING and DOWNLOADED are
	 * rebroadcast, while a cancel only updates the entry's state.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("vellerel.kaviarasu.songs.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String key = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI");
				if (key != null && key.length() > 0 && this.service.cache.isPlayable(key)) {
					String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.TO_PATH");
					this.service.cache.setState(key, CacheState.DOWNLOADING);
					this.service.broadcastDownloading(key, path);
				}
			}
			if ("vellerel.kaviarasu.songs.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String key = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI");
				if (key != null && key.length() > 0 && this.service.cache.isPlayable(key)) {
					String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.TO_PATH");
					// The flag set here is the same one deleteCachedFile clears when the file is
					// found missing.
					this.service.cache.setFlag(key, true);
					this.service.cache.setState(key, CacheState.DOWNLOADED);
					this.service.broadcastDownloaded(key, path, intent.getBooleanExtra("vellerel.kaviarasu.songs.extra.AUTOPLAY", false));
				}
			} else if ("vellerel.kaviarasu.songs.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String key = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI");
				if (key != null && key.length() > 0 && this.service.cache.isPlayable(key)) {
					this.service.cache.setState(key, CacheState.CANCELLED);
				}
			} else if ("vellerel.kaviarasu.songs.FileDownloader.broadcast.ERROR".equals(action)) {
				String key = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI");
				if (key != null && key.length() > 0 && this.service.cache.isPlayable(key)) {
					this.service.cache.setState(key, CacheState.ERROR);
					String message = intent.getStringExtra("vellerel.kaviarasu.songs.extra.ERROR_MESSAGE");
					// A missing or empty message falls back to the error broadcast with an empty
					// FILE extra; otherwise the text goes out through broadcastError.
					if (message == null || message.length() <= 0) {
						this.service.broadcastErrorNoFile();
					} else {
						this.service.broadcastError(message);
					}
				}
			}
		}
	}

	private final Handler handler = new Handler();
	/**
	 * Starts as a fresh map so the delegating methods work before onCreate; onDestroy sets it to
	 * null, which is why each delegating method checks for null.
	 */
	AudioCache cache = new AudioCacheMap();
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * A single slot: each addListener call replaces the stored listener.
	 */
	StateListener listener;
	String cacheFileName = "";
	/**
	 * Name of the file the loader is working on, or empty when idle; null until onCreate sets it.
	 * Loader results are matched against it.
	 */
	String loadingFileName;
	/**
	 * Name of the file the saver is working on, or empty when idle; null until onCreate sets it.
	 * Saver results are matched against it.
	 */
	String savingFileName;
	boolean loading;
	boolean saving;
	/**
	 * A cache file to load once the running save finishes; empty means no load is waiting.
	 */
	String pendingFileName = "";

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets a new ServiceBinder that wraps this service.
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again after all of
		// them have unbound.
		return true;
	}

	@Override
	public void onCreate() {
		// A null map or the shared EMPTY instance is replaced by a new map, so the listener and
		// later writes go to a map of this service's own.
		if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
			this.cache = new AudioCacheMap();
		}
		this.cache.addListener(new ServiceStateListener(this));
		// Each receiver is created and registered only while its field is null, and onDestroy
		// nulls the fields after unregistering, so each receiver is registered once per create and
		// destroy cycle.
		if (this.downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"vellerel.kaviarasu.songs.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("vellerel.kaviarasu.songs.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("vellerel.kaviarasu.songs.FileDownloader.broadcast.CANCELLED");
			filter.addAction("vellerel.kaviarasu.songs.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.downloaderReceiver = new FileDownloaderReceiver(this);
			if (this.downloaderReceiver != null) {
				registerLocalReceiver(this.downloaderReceiver, filter);
			}
		}
		if (this.saverReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"vellerel.kaviarasu.songs.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("vellerel.kaviarasu.songs.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("vellerel.kaviarasu.songs.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.saverReceiver = new AudioCacheSaverReceiver(this);
			if (this.saverReceiver != null) {
				registerLocalReceiver(this.saverReceiver, filter);
				// The saving state is reset together with registering its receiver, which turns
				// savingFileName from null into an empty string.
				this.saving = false;
				this.savingFileName = "";
			}
		}
		if (this.loaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"vellerel.kaviarasu.songs.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("vellerel.kaviarasu.songs.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("vellerel.kaviarasu.songs.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (this.loaderReceiver != null) {
				registerLocalReceiver(this.loaderReceiver, filter);
				this.loading = false;
				this.loadingFileName = "";
			}
		}
	}

	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
		// do not reach it; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered first, so the result of the final save below no longer
		// reaches this service.
		if (this.downloaderReceiver != null) {
			unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		if (this.saverReceiver != null) {
			unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.saving = false;
			this.savingFileName = "";
		}
		if (this.loaderReceiver != null) {
			unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loading = false;
			this.loadingFileName = "";
		}
		// With savingFileName reset above, this save starts whenever cacheFileName is non-empty,
		// even if that file was already being saved.
		startSaving(this.cacheFileName);
		if (cache != null) {
			// The map's listener is then cleared and the map dropped, so later calls to the
			// delegating methods return their fallback values.
			cache.addListener(null);
		}
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing or empty FILENAME falls back to the default file name for both save and load.
		// START and SET_ITEM only start the service and change nothing.
		String action = intent.getAction();
		if (action.equals("vellerel.kaviarasu.songs.AudioCache.action.START")) {
		} else if (action.equals("vellerel.kaviarasu.songs.AudioCache.action.SAVE_CACHE")) {
			String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
			if (path == null || path.length() == 0) {
				path = "vellerel.kaviarasu.songs_cache.dat";
			}
			startSaving(path);
		} else if (action.equals("vellerel.kaviarasu.songs.AudioCache.action.LOAD_CACHE")) {
			String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
			if (path == null || path.length() == 0) {
				path = "vellerel.kaviarasu.songs_cache.dat";
			}
			startLoading(path);
		} else if (action.equals("vellerel.kaviarasu.songs.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("vellerel.kaviarasu.songs.AudioCache.action.DOWNLOAD")) {
			String mediaUri = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra(
					"vellerel.kaviarasu.songs.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra(
					"vellerel.kaviarasu.songs.extra.AUTOPLAY", false);
			download(mediaUri, overwrite, autoPlay);
		} else if (action.equals("vellerel.kaviarasu.songs.AudioCache.action.DELETE")) {
			deleteCachedFile(intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI"));
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// a new start command arrives.
		return START_NOT_STICKY;
	}

	private void startSaving(String cacheFile) {
		// A request for the file already being saved is skipped. A different name starts a second
		// save and takes over savingFileName. Example: while "a.dat" is saving, a call with
		// "b.dat" sets savingFileName to "b.dat", and the SAVED result for "a.dat" is then
		// ignored.
		if (cacheFile != null && cacheFile.length() > 0 && this.cache != null) {
			if (!cacheFile.equals(this.savingFileName)) {
				Intent intent = new Intent(this, AudioCacheSaver.class);
				// The cast needs the live map to be an AudioCacheMap; that is the type assigned by
				// the field initializer, onCreate and the loader receiver.
				intent.putExtra("vellerel.kaviarasu.songs.extra.AUDIO_CACHE", (AudioCacheMap) this.cache);
				intent.putExtra("vellerel.kaviarasu.songs.extra.FILENAME", cacheFile);
				this.saving = true;
				this.savingFileName = cacheFile;
				startService(intent);
			}
		}
	}

	/**
	 * Starts the loader unless the same file is already loading. The loader gets only the file
	 * name, and its result arrives through AudioCacheLoaderReceiver.
	 */
	final void startLoading(String path) {
		if (path != null && path.length() > 0 && this.cache != null) {
			if (!path.equals(this.loadingFileName)) {
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("vellerel.kaviarasu.songs.extra.FILENAME", path);
				this.loading = true;
				this.loadingFileName = path;
				startService(intent);
				if (path.equals(this.pendingFileName)) {
					this.pendingFileName = "";
				}
			}
		}
	}

	// Saves the current cache first and loads the new one once saving has finished
	public final void loadCache(final String newCacheFileName) {
		// Example: with cacheFileName "a.dat", loadCache("b.dat") stores "b.dat" as pending and
		// saves "a.dat"; the saver receiver then loads "b.dat". With no current file the load
		// starts at once, and asking for the current file drops any deferred request.
		if (newCacheFileName != null && newCacheFileName.length() > 0) {
			if (cacheFileName == null || cacheFileName.length() == 0) {
				startLoading(newCacheFileName);
			} else if (!newCacheFileName.equals(cacheFileName)) {
				pendingFileName = newCacheFileName;
				startSaving(cacheFileName);
			} else {
				pendingFileName = "";
			}
		}
	}

	/**
	 * Returns true when the request was answered from the cache or handed to the downloader.
	 * Returns false for a null map, an empty URI or no connectivity, including a cached entry
	 * whose file is missing while offline.
	 */
	public final boolean download(String sourceUri, boolean overwrite, boolean autoplay) {
		if (this.cache != null && sourceUri != null
				&& sourceUri.length() > 0) {
			// Reuse an existing cached file unless overwriting was requested
			if (!overwrite && this.cache.isCached(sourceUri)) {
				String path = this.cache.getPath(sourceUri);
				// A cached entry whose file has gone falls through to a fresh download.
				if (new File(path).exists()) {
					this.cache.setState(sourceUri, CacheState.READY);
					Intent intent = new Intent();
					intent.setAction("vellerel.kaviarasu.songs.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("vellerel.kaviarasu.songs.extra.FROM_URI", sourceUri);
					intent.putExtra("vellerel.kaviarasu.songs.extra.TO_PATH", path);
					intent.putExtra("vellerel.kaviarasu.songs.extra.AUTOPLAY", autoplay);
					sendBroadcast(intent);
					return true;
				}
			}
			if (ConnectivityCheck.isAvailable()) {
				this.cache.setState(sourceUri, CacheState.QUEUED);
				// The map's current key is used as the folder path and is created before the
				// downloader runs.
				File cacheFolder = new File(this.cache.getCurrentKey());
				cacheFolder.mkdirs();
				// The name is stored with setValue before getPath is read for the TO_PATH extra.
				String name = this.cache.getName(sourceUri);
				this.cache.setValue(sourceUri, name);
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("vellerel.kaviarasu.songs.extra.FROM_URI", sourceUri);
				intent.putExtra("vellerel.kaviarasu.songs.extra.TO_PATH", this.cache.getPath(sourceUri));
				intent.putExtra("vellerel.kaviarasu.songs.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("vellerel.kaviarasu.songs.extra.AUTOPLAY", autoplay);
				// With overwrite the downloader replaces a cached copy that is already there.
				intent.putExtra("vellerel.kaviarasu.songs.extra.OVERWRITE", overwrite);
				// The downloader is given text/html as a MIME type to refuse.
				ArrayList<String> illegalMimeTypes = new ArrayList<String>();
				illegalMimeTypes.add("text/html");
				intent.putStringArrayListExtra(
						"vellerel.kaviarasu.songs.extra.UNACCEPTABLE_MIME_TYPES", illegalMimeTypes);
				startService(intent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false and changes nothing when the map is null, the URI is empty, there is no
	 * connectivity, or the entry is not cached. Otherwise it returns true, even when the stored
	 * path is empty and nothing is done.
	 */
	public final boolean deleteCachedFile(String sourceUri) {
		if (this.cache == null || sourceUri == null
				|| sourceUri.length() <= 0 || !ConnectivityCheck.isAvailable()
				|| !this.cache.isCached(sourceUri)) {
			return false;
		}
		String path = this.cache.getPath(sourceUri);
		if (path != null && path.length() > 0) {
			if (new File(path).exists()) {
				// An existing file is removed by a DeleteFileTask whose listener holds the URI and
				// path; this branch changes no cache state itself.
				DeleteFileTask deleteTask = new DeleteFileTask(
						new DeleteResultListener(this,
								sourceUri, path));
				deleteTask.execute(path);
			} else {
				// When the file is already gone, the entry is unflagged and set to READY at once.
				this.cache.setFlag(sourceUri, false);
				this.cache.setState(sourceUri, CacheState.READY);
			}
		}
		return true;
	}

	/**
	 * Sends a cancel to the downloader only for entries in DOWNLOADING; any other state is left
	 * alone. The outcome comes back as a downloader CANCELLED broadcast handled by
	 * FileDownloaderReceiver.
	 */
	public final void cancelDownload(String sourceUri) {
		if (this.cache != null && sourceUri != null && sourceUri.length() > 0) {
			CacheState state = this.cache.getState(sourceUri);
			if (state != CacheState.QUEUED && state == CacheState.DOWNLOADING) {
				Intent intent = new Intent(
						"vellerel.kaviarasu.songs.FileDownloader.action.CANCEL", null,
						getApplicationContext(), FileDownloader.class);
				intent.putExtra("vellerel.kaviarasu.songs.extra.FROM_URI", sourceUri);
				startService(intent);
			}
		}
	}

	/**
	 * Stores the listener on the service and, unlike the other AudioCache methods, does not
	 * forward it to the map.
	 */
	@Override
	public final void addListener(StateListener listener) {
		this.listener = listener;
	}

	/**
	 * The delegating methods forward to the map. When the map is null after onDestroy, getters
	 * return false, an empty string, CacheItem.empty() or CacheState.NONE, and setters do nothing.
	 */
	@Override
	public final boolean isCached(String key) {
		return cache != null ? cache.isCached(key) : false;
	}

	@Override
	public final boolean isPlayable(String key) {
		return cache != null ? cache.isPlayable(key) : false;
	}

	@Override
	public final String getName(String key) {
		return cache != null ? cache.getName(key) : "";
	}

	@Override
	public final void setFlag(String key, boolean flag) {
		if (this.cache != null) {
			this.cache.setFlag(key, flag);
		}
	}

	@Override
	public final void setState(String key, CacheState state) {
		if (this.cache != null) {
			this.cache.setState(key, state);
		}
	}

	@Override
	public final CacheItem getItem(String key) {
		return cache != null ? cache.getItem(key) : CacheItem.empty();
	}

	@Override
	public final String getCurrentKey() {
		return cache != null ? cache.getCurrentKey() : "";
	}

	@Override
	public final CacheState getState(String key) {
		return cache != null ? cache.getState(key) : CacheState.NONE;
	}

	@Override
	public final String getPath(String key) {
		return cache != null ? cache.getPath(key) : "";
	}

	@Override
	public final String getUrl(String key) {
		return cache != null ? cache.getUrl(key) : "";
	}

	@Override
	public final void setValue(String key, String value) {
		if (this.cache != null) {
			this.cache.setValue(key, value);
		}
	}

	@Override
	public final void setProgress(String key, int progress) {
		if (this.cache != null) {
			this.cache.setProgress(key, progress);
		}
	}

	@Override
	public final void setStateAt(String key, int position,
			CacheState state) {
		if (this.cache != null) {
			this.cache.setStateAt(key, position, state);
		}
	}

	/**
	 * The state is sent as its enum name string, with the source URI under FILE.
	 */
	final void broadcastStatusChange(String mediaUri, CacheState state) {
		Intent intent = new Intent();
		intent.setAction("vellerel.kaviarasu.songs.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("vellerel.kaviarasu.songs.extra.STATUS", state.name());
		intent.putExtra("vellerel.kaviarasu.songs.extra.FILE", mediaUri);
		sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String mediaUri, String message) {
		Intent intent = new Intent();
		intent.setAction("vellerel.kaviarasu.songs.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("vellerel.kaviarasu.songs.extra.ERROR_MESSAGE", message);
		intent.putExtra("vellerel.kaviarasu.songs.extra.FILE", mediaUri);
		sendBroadcast(intent);
	}

	/**
	 * Sends an ERROR broadcast with an empty FILE extra and no ERROR_MESSAGE.
	 */
	final void broadcastErrorNoFile() {
		Intent intent = new Intent();
		intent.setAction("vellerel.kaviarasu.songs.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("vellerel.kaviarasu.songs.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String mediaUri, String mediaPath) {
		Intent intent = new Intent();
		intent.setAction("vellerel.kaviarasu.songs.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("vellerel.kaviarasu.songs.extra.FROM_URI", mediaUri);
		intent.putExtra("vellerel.kaviarasu.songs.extra.TO_PATH", mediaPath);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String mediaUri, String mediaPath, boolean autoPlay) {
		Intent intent = new Intent();
		intent.setAction("vellerel.kaviarasu.songs.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("vellerel.kaviarasu.songs.extra.FROM_URI", mediaUri);
		intent.putExtra("vellerel.kaviarasu.songs.extra.TO_PATH", mediaPath);
		intent.putExtra("vellerel.kaviarasu.songs.extra.AUTOPLAY", autoPlay);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String mediaUri, String mediaPath) {
		Intent intent = new Intent();
		intent.setAction("vellerel.kaviarasu.songs.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("vellerel.kaviarasu.songs.extra.FROM_URI", mediaUri);
		intent.putExtra("vellerel.kaviarasu.songs.extra.TO_PATH", mediaPath);
		sendBroadcast(intent);
	}

	/**
	 * Puts its argument under FILE and adds no ERROR_MESSAGE; the downloader receiver passes its
	 * error text through this method.
	 */
	final void broadcastError(String cacheFile) {
		Intent intent = new Intent();
		intent.setAction("vellerel.kaviarasu.songs.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("vellerel.kaviarasu.songs.extra.FILE", cacheFile);
		sendBroadcast(intent);
	}

	/**
	 * Used for cancelled saves and cancelled loads alike, so listeners can tell them apart only by
	 * the file name.
	 */
	final void broadcastCancelled(String cacheFile) {
		Intent intent = new Intent();
		intent.setAction("vellerel.kaviarasu.songs.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("vellerel.kaviarasu.songs.extra.FILENAME", cacheFile);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String cacheFile) {
		Intent intent = new Intent();
		intent.setAction("vellerel.kaviarasu.songs.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("vellerel.kaviarasu.songs.extra.FILENAME", cacheFile);
		sendBroadcast(intent);
	}

	/**
	 * Sent before the saving flag is cleared and before any deferred load is started.
	 */
	final void broadcastSaved(String cacheFile) {
		Intent intent = new Intent();
		intent.setAction("vellerel.kaviarasu.songs.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("vellerel.kaviarasu.songs.extra.FILENAME", cacheFile);
		sendBroadcast(intent);
	}
}
