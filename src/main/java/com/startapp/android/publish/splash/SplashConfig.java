/*
 * Holds the splash text and its duration in milliseconds, and carries them between activities as a
 * Parcelable.
 */
package com.startapp.android.publish.splash;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the splash screen shows, and how long (ms).
 */
public class SplashConfig implements Parcelable {
	public String text = "Loading...";
	public int duration = 3000;

	public SplashConfig() {
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Fields go into the parcel as text then duration, and createFromParcel reads them back in
	 * that order, so a new field must be added to both at the same position.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeInt(duration);
	}

	public static final Parcelable.Creator<SplashConfig> CREATOR = new Parcelable.Creator<SplashConfig>() {
		public SplashConfig createFromParcel(Parcel in) {
			SplashConfig config = new SplashConfig();
			config.text = in.readString();
			config.duration = in.readInt();
			return config;
		}

		public SplashConfig[] newArray(int size) {
			return new SplashConfig[size];
		}
	};
}
