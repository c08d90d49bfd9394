/*
 * Holds an app's name, package name and path, and carries them between components as a Parcelable.
 * writeToParcel writes the three strings in the order name, package name, path, and CREATOR reads
 * them back in that same order into a new instance, so the two sides must change together.
 */
package iscon.dev.musicvideoeditor.splashexitdemo.modal;

import android.os.Parcel;
import android.os.Parcelable;

public class AppList implements Parcelable {

	public static final Creator<AppList> CREATOR = new Parcelable.Creator<AppList>() {
		@Override
		public AppList createFromParcel(Parcel source) {
			// Reads must keep the write order of writeToParcel; if two were swapped, each value
			// would land in the other's field without any error.
			AppList b = new AppList();
			b.setName(source.readString());
			b.setPackageName(source.readString());
			b.setPath(source.readString());
			return b;
		}

		@Override
		public AppList[] newArray(int size) {
			return new AppList[size];
		}

	};
	private String name;
	private String packageName;
	private String path;

	
	
	public AppList() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(packageName);
		dest.writeString(path);

	}

}
