/*
 * Feeds a list view from a Playlist that may be swapped or null. getCount, getItem and getView all
 * read the current playlist field, so after setPlaylist the list redraws from the new one. Each
 * row is inflated once and then reused through a ViewHolder kept in the view's tag. The icon for
 * the current track comes from the playback state the playlist carries.
 */
package vellerel.kaviarasu.songs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows one row per track of a Playlist: its title and description, and on the current track an
 * icon for its playback state.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    /**
     * May be null; the list then has 0 rows and getItem returns null.
     */
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist) {
        this.context = context;
        this.playlist = playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Without this the list would keep showing rows from the old playlist.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getTrack(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in its tag, so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.audio_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.subtitle = convertView.findViewById(R.id.subtitle);
            holder.icon = convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AudioItem item = getItem(position);
        holder.title.setText(item == null ? "" : item.getTitle());
        holder.subtitle.setText(item == null ? "" : item.getDescription());

        // The AudioService keeps the playback state on the shared playlist up to date.
        int icon = 0;
        // 0 stands for no icon. Preparing shows the play icon just as Playing does, and any other
        // state leaves 0.
        if (playlist != null && playlist.isCurrentTrack(position)) {
            PlaybackState state = playlist.getPlaybackState();
            if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                icon = R.drawable.ic_media_play;
            } else if (state == PlaybackState.Paused) {
                icon = R.drawable.ic_media_pause;
            }
        }
        if (icon != 0) {
            holder.icon.setImageResource(icon);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may still show an earlier row's icon, so it is cleared here.
            // INVISIBLE keeps the icon's space so the text does not shift.
            holder.icon.setImageDrawable(null);
            holder.icon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
