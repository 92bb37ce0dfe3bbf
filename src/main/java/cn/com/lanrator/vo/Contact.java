/*
 * A contact record that travels in an Intent through Parcelable. writeToParcel and the Parcel
 * constructor must handle the same seven fields in the same order, or every later field is read
 * wrong. CREATOR is the entry Android uses to rebuild the object.
 */
package cn.com.lanrator.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人（个人通讯录或手机通讯录中的一条），可放入Intent传递。
 */
public class Contact implements Parcelable {
	public int contactId;
	public String contactName;
	public String contactNumber;
	public int contactGroupId;
	public String contactGroupName;
	/** 索引字母：A-Z或"#" */
	public String sortLetters;
	public boolean isCheck;

	public Contact() {
	}

	protected Contact(Parcel in) {
		contactId = in.readInt();
		contactName = in.readString();
		contactNumber = in.readString();
		contactGroupId = in.readInt();
		contactGroupName = in.readString();
		sortLetters = in.readString();
		isCheck = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(contactId);
		dest.writeString(contactName);
		dest.writeString(contactNumber);
		dest.writeInt(contactGroupId);
		dest.writeString(contactGroupName);
		dest.writeString(sortLetters);
		// The boolean is written as 1 or 0, and any nonzero value reads back as true.
		dest.writeInt(isCheck ? 1 : 0);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
