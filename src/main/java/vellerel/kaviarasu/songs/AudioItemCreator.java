/*
 * Parcelable creator that rebuilds an AudioItem through its Parcel constructor and allocates typed
 * arrays.
 */
package vellerel.kaviarasu.songs;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    AudioItemCreator() {
    }

    public final AudioItem createFromParcel(Parcel parcel) {
        return new AudioItem(parcel);
    }

    public final AudioItem[] newArray(int size) {
        return new AudioItem[size];
    }
}
