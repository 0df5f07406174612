/*
 * A park whose income can be queried, holding its id and name; it implements Parcelable, writing
 * the two strings in writeToParcel and rebuilding them through CREATOR, so instances can be put
 * into Intents or Bundles.
 */
package com.cyrotec.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可查询收入的公园
 */
public class IncomeParkList implements Parcelable {

	String parkID;//公园id
	String parkName;//公园名字

	public IncomeParkList() {
	}

	public String getParkID() {
		return parkID;
	}
	public void setParkID(String parkID) {
		this.parkID = parkID;
	}
	public String getParkName() {
		return parkName;
	}
	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(parkID);
		dest.writeString(parkName);
	}

	public static final Creator<IncomeParkList> CREATOR = new Creator<IncomeParkList>() {

		@Override
		public IncomeParkList createFromParcel(Parcel source) {
			IncomeParkList park = new IncomeParkList();
			// Fields must be read in the order writeToParcel wrote them, parkID then parkName;
			// changing the order on only one side would swap the two values.
			park.parkID = source.readString();
			park.parkName = source.readString();
			return park;
		}

		@Override
		public IncomeParkList[] newArray(int size) {
			return new IncomeParkList[size];
		}
	};

}
