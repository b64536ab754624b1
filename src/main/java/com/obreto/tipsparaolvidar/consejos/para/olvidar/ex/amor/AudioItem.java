package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of the audio player, handed over in its playback broadcasts.
 */
public class AudioItem implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
