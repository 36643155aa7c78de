package com.torbedor.iReader.app.identity.oaid;

import android.text.TextUtils;

import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.SPHelperIdentity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The certificate that the OAID (MSA) SDK needs: kept as a file in the app's files folder, and
 * obtained from the copy that the app ships in its assets (named after the package,
 * "&lt;package&gt;.cert.pem"). A "download request" marks the file as due for renewal: the next
 * request replaces it.
 */
public class MiitMdidCertManager {

    private static final String KEY_REQUEST = "oaid_cert_download_request";
    private static final MiitMdidCertManager sInstance = new MiitMdidCertManager();

    public interface ICertDownloadListener {
        void certDownloadSuccess();
    }

    public static MiitMdidCertManager getInstance() {
        return sInstance;
    }

    /** The name of the certificate in the app's assets. */
    public static String getCertName() {
        return IdentityInitHelper.getApplication().getPackageName() + ".cert.pem";
    }

    private File certFile() {
        return new File(new File(IdentityInitHelper.getApplication().getFilesDir(), "oaid"), "cert.pem");
    }

    /** The certificate file, or "" when there is none yet. */
    public String getCertFilePath() {
        File file = certFile();
        return file.isFile() ? file.getAbsolutePath() : "";
    }

    /**
     * The certificate's text, read from the file at path, or else from the asset of that name; ""
     * when neither holds a PEM certificate.
     */
    public String parseCert(String pathOrName) {
        if (TextUtils.isEmpty(pathOrName)) {
            return "";
        }
        String text = null;
        try {
            File file = new File(pathOrName);
            if (file.isFile()) {
                text = read(new FileInputStream(file));
            } else {
                text = read(IdentityInitHelper.getApplication().getAssets().open(pathOrName));
            }
        } catch (Throwable e) {
            return "";
        }
        return text != null && text.contains("-----BEGIN") ? text : "";
    }

    /** Marks the certificate for renewal. */
    public void getDownloadRequest() {
        SPHelperIdentity.getInstance().setString(KEY_REQUEST, String.valueOf(System.currentTimeMillis()));
    }

    public void clearRequestSp() {
        SPHelperIdentity.getInstance().remove(KEY_REQUEST);
    }

    /**
     * Writes the shipped certificate to the certificate file and tells the listener, on a thread of
     * its own. Without a shipped certificate the listener is not called.
     */
    public void requestCertDownloadUrl(final ICertDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cert = parseCert(getCertName());
                if (TextUtils.isEmpty(cert)) {
                    return;
                }
                try {
                    File file = certFile();
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(cert.getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                    clearRequestSp();
                } catch (Throwable e) {
                    return;
                }
                if (listener != null) {
                    listener.certDownloadSuccess();
                }
            }
        }, "oaid-cert").start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
