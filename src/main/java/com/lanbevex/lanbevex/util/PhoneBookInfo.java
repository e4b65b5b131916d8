/*
 * A named phone book entry that holds one or more users, each with a phone number, plus a flag
 * that tells whether any of them matched. addPhone builds users from bare numbers, and the two
 * match methods set the flag from a number list or from user records. getUser picks the one user
 * that PbList ranks by. Entries cross Android components through a Parcel, which is written and
 * read in the same field order.
 */
package com.lanbevex.lanbevex.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.E;

import java.util.ArrayList;

public class PhoneBookInfo extends ObjectParcelable implements E.PS {
	private static final String TAG = "PhoneBookInfo";
	private String mName;
	private ArrayList<UserInfo> mUsers;
	private boolean mMatched;
	
	public static final Parcelable.Creator<PhoneBookInfo> CREATOR = new Parcelable.Creator<PhoneBookInfo>() {
		public PhoneBookInfo createFromParcel(Parcel in) {
			return new PhoneBookInfo(in);
		}

		public PhoneBookInfo[] newArray(int size) {
			return new PhoneBookInfo[size];
		}
	};
	
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unchecked")
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(mName);
		out.writeList(mUsers);
		out.writeInt(mMatched ? 1 : 0);
	}
	
	private PhoneBookInfo(Parcel in) {
		mName = null;
		mUsers = new ArrayList<UserInfo>();
		mMatched = false;
		
		mName = in.readString();
		in.readList(mUsers, UserInfo.class.getClassLoader());
		mMatched = (0x1 == in.readInt());
	}
	
	public PhoneBookInfo(){
		mName = null;
		mUsers = new ArrayList<UserInfo>();
		mMatched = false;
	}
	
	public String getName(){
		return mName;
	}
	
	public void setName(String name){
		mName = name;
	}

	public ArrayList<UserInfo> getUsers(){
		return mUsers;
	}
	
	public boolean isMatched(){
		return mMatched;
	}
	
	/**
	 * Sets the flag once any user's number, parsed as a long, equals one in phones, and never
	 * clears it. A number that fails to parse is logged and skipped, and break only leaves the
	 * inner loop.
	 */
	public void match(ArrayList<Long> phones){
		if(null == phones){
			return;
		}
		for(UserInfo user : mUsers){
			for(long phone : phones){
				try{
					long curr = Long.parseLong(user.getPhoneNumber());
					if(curr == phone){
						mMatched = true;
						break;
					}
				}catch(Throwable e){
					DebugBase.Log_e(TAG, "onProgressUpdate e[" + e.toString() + "]");
				}
			}
		}
	}
	
	/**
	 * A user whose number equals several records, ignoring case, is updated from each in turn, so
	 * the last one wins.
	 */
	public void match(UserInfo[] users){
		if(null == users){
			return;
		}
		for(UserInfo user : mUsers){
			for(UserInfo temp : users){
				if(user.getPhoneNumber().equalsIgnoreCase(temp.getPhoneNumber())){
					user.update(temp);
					mMatched = true;
				}
			}
		}
	}

	public void addPhone(String phone){
		UserInfo user = new UserInfo();
		user.setPhoneNumber(phone);
		mUsers.add(user);
	}
	
	public int getPhoneCount(){
		return mUsers.size();
	}
	
	// Prefers a user with relation -3/0, then one with -6/1, then the first user
	public UserInfo getUser(){
		UserInfo result = null;
		int relation = -1;
		for(UserInfo temp : mUsers){
			switch(temp.getRelation()){
			case -3:
			case 0:
				if((-3 == relation)||(0 == relation)){					
				}else{
					relation = temp.getRelation();
					result = temp;
				}
				break;
			case -6:
			case 1:
				if(-1 == relation){
					relation = temp.getRelation();
					result = temp;
				}
				break;
			// Here relation stays -1, so each later user with another relation replaces result.
			// For relations 5 and 7 the second user is returned; for 5, 1 and 0 the loop ends on
			// the third.
			default:
				if(-1 == relation){
					result = temp;
				}
				break;
			}
			if((-3 == relation)||(0 == relation)){
				break;
			}
		}
		return result;
	}
	
}
