package com.torbedor.iReader.uploadicon;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads a picture the user picks (the user's icon) for a web page: the page names the upload
 * address and, optionally, the JavaScript function to call back with the result.
 */
public class UploadIconHelper {

    /** The message a finished upload sends to the screen: obj is the server's answer, "" on failure. */
    public static final int MSG_UPLOAD_FINISH = 8100;

    /** The web page's function told of the result (callbackName + callbackArgs); empty for none. */
    public static String callbackName;
    public static String callbackArgs;
    /** The picked picture goes through the crop screen (ActivityUploadIconEdit) before upload. */
    public static boolean needCrop;
    /** Where the picture is posted. */
    public static String uploadUrl;

    private static final String ALBUM_FILE = "upload_icon.jpg";

    /** The file the picked picture is written to. */
    public static Uri getAlbumUri() {
        return Uri.fromFile(new File(PATH.getCacheDir(), ALBUM_FILE));
    }

    /** Asks for a picture from the gallery, written to getAlbumUri(). */
    public static Intent createPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getAlbumUri());
        return intent;
    }

    /** The file path of a file:// URI (or of a plain path). */
    public static String resolvePath(String uri) {
        if (uri == null) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        return parsed.getPath() != null ? parsed.getPath() : uri;
    }

    /**
     * Posts the file at path to uploadUrl; when the answer comes, MSG_UPLOAD_FINISH goes to the
     * activity's handler. showProgress: a progress dialog shows meanwhile.
     */
    public static void uploadIcon(final ActivityBase activity, String path, boolean showProgress) {
        byte[] body;
        try {
            body = readFile(new File(path));
        } catch (IOException | RuntimeException e) {
            sendResult(activity, "");
            return;
        }
        if (showProgress) {
            activity.showProgressDialog("");
        }
        HttpChannel channel = new HttpChannel();
        channel.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int code, Object data) {
                if (code == 5) {
                    sendResult(activity, data == null ? "" : String.valueOf(data));
                } else if (code == 0) {
                    sendResult(activity, "");
                }
            }
        });
        channel.post(uploadUrl, body);
    }

    private static void sendResult(ActivityBase activity, String state) {
        if (activity.getHandler() != null) {
            Message msg = Message.obtain();
            msg.what = MSG_UPLOAD_FINISH;
            msg.obj = state;
            activity.getHandler().sendMessage(msg);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        }
    }
}
