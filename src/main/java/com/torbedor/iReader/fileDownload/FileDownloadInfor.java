package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A downloadable file of the market: an APK (type 6), a skin (type 2) or a plug-in (type 17),
 * with what the lists show of it and its download (mDownload_INFO). FileDownloadDatabase keeps the
 * descriptive fields as one JSON text (toBaseStr / toBaseProperty) and the rest in columns.
 */
public class FileDownloadInfor {

    public int mType;
    public String mDownloadURL;
    public String mIconURL;
    public String mFileName;
    /** The size as the list shows it, e.g. "8.2M". */
    public String mFileSizeStr;
    public String mVersion;
    /** The lowest app version (a decimal number) the file works with. */
    public String mApplyVer;
    public String mIntroduce;
    public double mPrice;
    public String mShowName;
    /** Whether a stopped download goes on where it stopped. */
    public boolean isRange;
    public String mAuthor;
    public String mCategory;
    /** The preview images, a JSON array of addresses. */
    public String mPreviewImg;

    public boolean mAutoDownload;
    public boolean mNeedBuy;
    public long mStartDownloadTime;
    public DOWNLOAD_INFO mDownload_INFO;
    public ExtraInfo mFileInforExt;

    public FileDownloadInfor(int type, String filePath, String downloadURL, String iconURL, String fileName,
                             String fileSizeStr, double price, String showName, boolean isRange) {
        this(type, filePath, 0, downloadURL, iconURL, fileName, fileSizeStr, null, null, null, price, showName,
                isRange, null, null, null);
    }

    public FileDownloadInfor(int type, String filePath, int fileSize, String downloadURL, String iconURL,
                             String fileName, String fileSizeStr, String version, String applyVer, String introduce,
                             double price, String showName, boolean isRange, String author, String category,
                             String previewImg) {
        mType = type;
        mDownloadURL = downloadURL;
        mIconURL = iconURL;
        mFileName = fileName;
        mFileSizeStr = fileSizeStr;
        mVersion = version;
        mApplyVer = applyVer;
        mIntroduce = introduce;
        mPrice = price;
        mShowName = showName;
        this.isRange = isRange;
        mAuthor = author;
        mCategory = category;
        mPreviewImg = previewImg;
        mStartDownloadTime = System.currentTimeMillis();
        mDownload_INFO = new DOWNLOAD_INFO(filePath, downloadURL, fileSize, isRange, true);
    }

    /** Where the file is (or will be) kept; the key of its download. */
    public String getFilePath() {
        return mDownload_INFO == null ? null : mDownload_INFO.filePathName;
    }

    /** The descriptive fields as JSON text (FileDownloadDatabase's Base column). */
    public String toBaseStr() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", mType);
            json.put("url", mDownloadURL);
            json.put("icon", mIconURL);
            json.put("fileName", mFileName);
            json.put("sizeStr", mFileSizeStr);
            json.put("version", mVersion);
            json.put("applyVer", mApplyVer);
            json.put("introduce", mIntroduce);
            json.put("price", mPrice);
            json.put("showName", mShowName);
            json.put("isRange", isRange);
            json.put("author", mAuthor);
            json.put("category", mCategory);
            json.put("previewImg", mPreviewImg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads back what toBaseStr wrote. The download info is left for the caller to set (the file
     * path, size and state are kept in their own columns).
     */
    public static FileDownloadInfor toBaseProperty(JSONObject json) {
        FileDownloadInfor infor = new FileDownloadInfor(json.optInt("type"), null, 0,
                json.isNull("url") ? null : json.optString("url"),
                json.isNull("icon") ? null : json.optString("icon"),
                json.isNull("fileName") ? null : json.optString("fileName"),
                json.isNull("sizeStr") ? null : json.optString("sizeStr"),
                json.isNull("version") ? null : json.optString("version"),
                json.isNull("applyVer") ? null : json.optString("applyVer"),
                json.isNull("introduce") ? null : json.optString("introduce"),
                json.optDouble("price", 0),
                json.isNull("showName") ? null : json.optString("showName"),
                json.optBoolean("isRange", true),
                json.isNull("author") ? null : json.optString("author"),
                json.isNull("category") ? null : json.optString("category"),
                json.isNull("previewImg") ? null : json.optString("previewImg"));
        infor.mDownload_INFO = null;
        return infor;
    }
}
