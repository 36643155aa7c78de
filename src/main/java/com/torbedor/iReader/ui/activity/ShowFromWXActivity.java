/*
 * Handles a message handed over from WeChat, then finishes at once. start stores the request in
 * the static pendingRequest and launches this activity, and onCreate reads that field, so start
 * must run first; the field is cleared in finally after one use. A shared file is renamed to
 * FILE.getPath of its path plus extInfo and opened in WelcomeActivity. A payment callback is
 * broadcast, and in other cases WelcomeActivity starts only when the bookshelf is not running.
 */
package com.torbedor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.IOException;

public class ShowFromWXActivity extends AppCompatActivity {

    public static ShowMessageFromWX.Req pendingRequest;

    public static void start(Activity context, ShowMessageFromWX.Req req) {
        ShowFromWXActivity.pendingRequest = req;
        context.startActivity(new Intent(context, ShowFromWXActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleRequest(pendingRequest);
    }

    private void handleRequest(ShowMessageFromWX.Req req) {
        try {
            // A null request or a media object of another type throws here; the catch below
            // swallows the exception, and finally still clears the request and finishes.
            WXAppExtendObject appExt = (WXAppExtendObject) req.message.mediaObject;
            String ext = appExt.extInfo;
            // 来自微信分享的文件
            if (!TextUtils.isEmpty(appExt.filePath) && !TextUtils.isEmpty(ext)) {
                File file = new File(appExt.filePath);
                if (file.exists()) {
                    String changed = FILE.getPath(appExt.filePath) + ext;// 拼接全路径名称
                    // The new name is used only if it resolves inside the source file's folder.
                    boolean inFolder = isInFolder(file, new File(changed));
                    // Renaming is skipped when the name would not change; the result of renameTo
                    // is not checked, so the existence test below decides what opens.
                    if (inFolder && !appExt.filePath.equals(changed)) {
                        file.renameTo(new File(changed));
                    }
                    File temp = new File(changed);
                    if (inFolder && temp.exists()) {
                        Intent intent = new Intent(this, WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setData(Uri.fromFile(temp));
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(this, WelcomeActivity.class));
                    }
                } else {
                    // When the source file is absent, the target is still opened if it already
                    // exists inside the same folder.
                    String changed = FILE.getPath(appExt.filePath) + ext;// 拼接全路径名称
                    File temp = new File(changed);
                    if (isInFolder(file, temp) && temp.exists()) {
                        Intent intent = new Intent(this, WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setData(Uri.fromFile(temp));
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(this, WelcomeActivity.class));
                    }
                }
                // 来自微信支付的回调
            } else if (!TextUtils.isEmpty(ext) && ext.equals("from=weixin_papay")) {
                Intent intent = new Intent("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK");
                sendBroadcast(intent);
                if (!ActivityBookShelf.isRunning) {
                    startActivity(new Intent(this, WelcomeActivity.class));
                }
            }
            else if (!ActivityBookShelf.isRunning){
                startActivity(new Intent(this, WelcomeActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pendingRequest = null;
            finish();
        }
    }

    /**
     * Compares canonical paths, so dot segments and links are resolved. Example: source /a/b/x
     * gives the base /a/b/. The target /a/b/book.txt passes; /a/b/../c/book.txt becomes
     * /a/c/book.txt and fails; /a/bc/book.txt fails because of the appended separator.
     */
    private static boolean isInFolder(File source, File target) {
        File folder = source.getAbsoluteFile().getParentFile();
        // A source with no parent folder has nothing to compare against, so it never counts as
        // inside.
        if (folder == null) {
            return false;
        }
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // Canonicalization failure is treated as outside the folder.
            return false;
        }
    }
}
