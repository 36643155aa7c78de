/*
 * Sends a version-list request for a user token and hands the decoded reply to the listener.
 * doSync builds a VersionListPayload from the user name, rights and token and sends it as JSON.
 * onDataReceived unzips the reply bytes, decodes them as UTF-8 and passes them to onFinish as a
 * one-element list. Failures inside either try block are reported through onError(0).
 */
package com.vellelor.cata.zyts.cloud;

import com.torbedor.iReader.cloud3.vo.CloudSyncResult;
import com.torbedor.iReader.cloud3.vo.VersionListPayload;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ZipUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CloudUploadTask extends CloudTask {

	private String userToken;

	public CloudUploadTask(String userToken, String policy, String userName, String userPass) {
		super(policy, userName, userPass);
		this.userToken = userToken;
	}

	@Override
	protected void onDataReceived(Object received) {
		// A reply that arrives after the task is no longer active is dropped.
		if (!isActive()) {
			return;
		}
		byte[] jsonData = ZipUtil.unzip((byte[]) received);
		try {
			ArrayList<String> tempList = new ArrayList<String>();
			tempList.add(new String(jsonData, "UTF-8"));
			if (listener != null) {
				listener.onFinish(tempList);
			}
		} catch (Exception e) {
			// Decoding failures and exceptions thrown by the listener both end up here.
			onError(0);
		}
	}

	@Override
	public void setListener(CloudSyncResult listener) {
		super.setListener(listener);

	}

	@Override
	protected void doSync() {
		// With an empty token nothing is sent and no listener callback occurs.
		if (StringUtil.isEmpty(userToken)) {
			return;
		}
		// Request parameters are replaced with a fresh map on each sync.
		params = new LinkedHashMap<>();
		try {
			VersionListPayload payload = new VersionListPayload();
			payload.userName = this.userName;
			payload.rights = this.rights;
			VersionListPayload.BookVersionInfo versionInfo = new VersionListPayload.BookVersionInfo();

			versionInfo.bookId = userToken;
			// The same fixed digest string is sent for the notes, scale notes and bookmarks
			// fields.
			versionInfo.booknotesMd5 = "670b14728ad9902aecba32e22fa4f6bd";
			versionInfo.scaleNotesMd5 = "670b14728ad9902aecba32e22fa4f6bd";
			versionInfo.bookmarksMd5 = "670b14728ad9902aecba32e22fa4f6bd";
			payload.versionList = versionInfo;
			sendRequest(payload.getJSONObject().toString());
		} catch (Exception e) {
			onError(0);
		}
	}

}
