package com.startapp.android.publish.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The preferences of the ads to show; the splash screen keeps them.
 */
public class AdPreferences implements Parcelable {

	public AdPreferences() {
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Nothing is written here, and createFromParcel reads nothing. Any field added must be written
	 * here and read back there in the same order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<AdPreferences> CREATOR = new Parcelable.Creator<AdPreferences>() {
		public AdPreferences createFromParcel(Parcel in) {
			return new AdPreferences();
		}

		public AdPreferences[] newArray(int size) {
			return new AdPreferences[size];
		}
	};
}
