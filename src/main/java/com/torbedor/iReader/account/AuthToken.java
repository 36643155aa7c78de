package com.torbedor.iReader.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AuthToken implements Parcelable {

    private String uid;
    private String token;
    private long expire;
    private int errorno;
    public static final int ERR_CODE_USER_CANCEL  = -10;
	public static final int ERR_CODE_NO_ACCOUNT   = -11;//no account exist
	public static final int ERR_CODE_LOGIN_FAIL   = -12;//login fail
	public static final int ERR_CODE_NET_IO       = -1;
	public static final int ERR_CODE_NO_PACKAGE   = -100;//no package
	public static final int ERR_CODE_PACKAGE_OLD  = -101;//package version old
	public static final int ERR_CODE_AIDL_SECURITY= -102;//security check
	public static final int ERR_CODE_AIDL_FAIL    = -103;
	public static final int ERR_CODE_APP_INVAILD  = -104;
    public static final int ERR_CODE_UNKNOW       = -500;
    
	public AuthToken(){
		
	}
	
	public int getErrorCode(){
		return errorno;
	}
	
	public long getExpire() {
		return expire;
	}

	public void readFromParcel(Parcel in){
		uid = in.readString();
		token = in.readString();
		expire = in.readLong();
		errorno = in.readInt();
	}

	
	public void setExpire(long expire) {
		this.expire = expire;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setErrorCode(int code){
		errorno = code;
	}

	public boolean isValid(){
		return !TextUtils.isEmpty(uid)
				&& !TextUtils.isEmpty(token);
	}

	/** The open platform's user id for the calling app (the token flow's uid). */
	public void setOpenUid(String openUid) {
		this.uid = openUid;
	}

	/** The open platform's access token (the token flow's token). */
	public void setAccessToken(String accessToken) {
		this.token = accessToken;
	}

	/** Seconds the access token lasts. */
	public void setExpiresIn(long expiresIn) {
		this.expire = expiresIn;
	}

	/** The authorization code of the code flow, handed back in place of a token. */
	public void setAuthCode(String authCode) {
		this.token = authCode;
	}

	/** The signed-in user of the code flow, handed back as the uid. */
	public void setUserName(String userName) {
		this.uid = userName;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public static final Parcelable.Creator<AuthToken> CREATOR = new Parcelable.Creator<AuthToken>() {

		@Override
		public AuthToken createFromParcel(Parcel source) {
			return new AuthToken(source);
		}

		@Override
		public AuthToken[] newArray(int size) {
			return new AuthToken[size];
		}
		
	};

	public AuthToken(Parcel in){
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(token);
		dest.writeLong(expire);
		dest.writeInt(errorno);
	}

}
