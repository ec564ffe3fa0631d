/*
 * Parcelable creator that rebuilds an AudioCacheMap through its Parcel constructor and allocates
 * typed arrays for the framework.
 */
package vellerel.kaviarasu.songs;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    AudioCacheMapCreator() {
    }

    public final AudioCacheMap createFromParcel(Parcel parcel) {
        return new AudioCacheMap(parcel);
    }

    public final AudioCacheMap[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
