/*
 * Stores each message task's settings as a compressed UTF-8 JSON file in the backup directory,
 * through one shared instance. Each file is named by a hash-derived prefix, the current user and
 * device key, and the task name. Writes compress the data and replace the file; reads decompress
 * it and delete it when it cannot be read. The JSON helpers read a backup, rebuild it with one
 * field changed and write it back. Every path comes from getBackupPath, so the list, read, write
 * and delete calls agree on names.
 */
package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.AppInfoUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class BackupStore {
    /**
     * Computed once at class load, so the app context must already be available when BackupStore
     * is first touched; files without this prefix are not treated as backups by listBackups.
     */
    private static final String PREFIX = computePrefix();
    private static BackupStore sInstance;

    private BackupStore() {
    }

    private static final String computePrefix() {
        return MD5.getMD5(AppInfoUtil.getAppKey(APP.getAppContext()));
    }

    /**
     * Ties files to the signed-in user and the device; with no user the key is just "&" followed
     * by the device id, so logged-out backups get their own set of files.
     */
    private static final String buildUserKey() {
        String user = Account.getInstance().getUserName();
        if (StringUtil.isEmpty(user)) {
            user = "";
        }
        return user + "&" + Device.DEVICE_ID;
    }

    /**
     * Double-checked lazy creation; the lock only guards the first construction.
     */
    public static BackupStore getInstance() {
        if (sInstance == null) {
            synchronized (BackupStore.class) {
                if (sInstance == null) {
                    sInstance = new BackupStore();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null when the directory is missing or cannot be listed, otherwise the files whose
     * names start with the prefix plus the current user key; files without the prefix are neither
     * returned nor deleted.
     */
    public synchronized List<File> listBackups() {
        File dir = new File(PATH.getBackupDir());
        String key = buildUserKey();
        ArrayList<File> extras = new ArrayList<>();
        if (dir.exists()) {
            // Backups of other users are collected and deleted below
            File[] entries = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File directory, String name) {
                    if (StringUtil.isEmpty(name) || !name.startsWith(PREFIX)) {
                        return false;
                    }
                    // Example: for key "u1&d9", a file "<prefix>u2&d9_6" is queued for deletion,
                    // while "<prefix>u1&d9_6" passes the filter and is returned.
                    if (!name.startsWith(PREFIX + key)) {
                        File stale = new File(directory.getAbsolutePath() + File.separator + name);
                        extras.add(stale);
                        return false;
                    }
                    return true;
                }
            });
            // Deleting only after listFiles finishes keeps the directory unchanged while it is
            // being walked.
            for (int i = 0, n = extras.size(); i < n; i++) {
                File f = extras.get(i);
                if (f.exists()) {
                    f.delete();
                }
            }
            extras.clear();
            return entries != null ? Arrays.asList(entries) : null;
        }
        return null;
    }

    /**
     * Returns an empty string when the file is missing, is empty, or fails to read or decompress;
     * in the failure case the file is removed so the next write starts fresh.
     */
    public synchronized String readBackup(String name) {
        File f = new File(getBackupPath(name));
        String result = "";
        BufferedInputStream r = null;
        ByteArrayOutputStream buf = null;
        try {
            if (!f.exists()) {
                return result;
            }
            try {
                byte[] bytes = new byte[4096];
                int read = 0;
                r = new BufferedInputStream(new FileInputStream(f));
                buf = new ByteArrayOutputStream();
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 4096 bytes.
                while ((read = r.read(bytes, 0, 4096)) > 0) {
                    buf.write(bytes, 0, read);
                }
                if (buf.size() > 0) {
                    bytes = buf.toByteArray();
                    bytes = ZipUtil.decompress(bytes);
                    result = new String(bytes, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (f.exists()) {
                    f.delete();
                }
                result = "";
            }
            return result;
        } finally {
            FILE.close(r);
            FILE.close(buf);
        }
    }

    /**
     * Empty data is ignored and leaves any existing file in place. Compression runs before the old
     * file is deleted, so a compression failure keeps the previous backup.
     */
    public synchronized void writeBackup(String name, String data) {
        if (StringUtil.isEmpty(data)) {
            return;
        }
        String path = getBackupPath(name);
        File f = new File(path);
        BufferedOutputStream w = null;
        try {
            byte[] bytes = data.getBytes("UTF-8");
            bytes = ZipUtil.compress(bytes);
            if (f.exists()) {
                f.delete();
            }
            // If createNewFile returns false, nothing is written and no error is raised.
            boolean ok = f.createNewFile();
            if (ok) {
                w = new BufferedOutputStream(new FileOutputStream(f));
                w.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file so readBackup never sees truncated data.
            if (f.exists()) {
                f.delete();
            }
        } finally {
            FILE.close(w);
        }
    }

    /**
     * Stamps preTime with the current time and keeps the other fields. If task, version, interval,
     * flag or data is missing, the JSON exception is swallowed and the file is left unchanged.
     */
    public void refreshBackup(String name) {
        String content = readBackup(name);
        if (StringUtil.isEmpty(content)) {
            return;
        }
        try {
            JSONObject o = new JSONObject(content);
            int task = o.getInt(MsgScheduler.KEY_TASK);
            String version = o.getString(MsgScheduler.KEY_VERSION);
            long interval = o.getLong(MsgScheduler.KEY_INTERVAL);
            // flag is read as a string, matching the "Y"/"N" form that MsgTask writes.
            String flag = o.getString(MsgScheduler.KEY_FLAG);
            String data = o.getString(MsgScheduler.KEY_DATA);
            JSONObject out = new JSONObject();
            out.put(MsgScheduler.KEY_TASK, task);
            out.put(MsgScheduler.KEY_INTERVAL, interval);
            out.put(MsgScheduler.KEY_VERSION, version);
            out.put(MsgScheduler.KEY_PRE_TIME, System.currentTimeMillis());
            out.put(MsgScheduler.KEY_FLAG, flag);
            out.put(MsgScheduler.KEY_DATA, data);
            writeBackup(name, out.toString());
        } catch (Exception e) {
        }
    }

    public String getBackupPath(String name) {
        // The directory string is joined without a separator, so it must end with one. Example:
        // user "u1", device "d9" and name "6" give <dir><prefix>u1&d9_6.
        return PATH.getBackupDir() + PREFIX + buildUserKey() + "_" + name;
    }

    public boolean deleteBackup(String name) {
        BackupStore inst = BackupStore.getInstance();
        String path = inst.getBackupPath(name);
        File f = new File(path);
        // Returns true when the file was already absent or was deleted.
        return !f.exists() || f.delete();
    }

    /**
     * Returns only the data field of the stored JSON, or an empty string when there is no backup,
     * the backup is not JSON, or the field is absent.
     */
    public String readData(String name) {
        String backup = readBackup(name);
        if (StringUtil.isEmpty(backup)) {
            return "";
        }
        try {
            JSONObject obj = new JSONObject(backup);
            return obj.optString(MsgScheduler.KEY_DATA, "");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Replaces the data field and keeps the other fields. It does nothing when no backup exists,
     * so it cannot create a task's first file.
     */
    public void update(String name, String data) {
        String backup = readBackup(name);
        if (StringUtil.isEmpty(backup)) {
            return;
        }
        try {
            JSONObject old = new JSONObject(backup);
            int task = old.getInt(MsgScheduler.KEY_TASK);
            String version = old.getString(MsgScheduler.KEY_VERSION);
            long interval = old.getLong(MsgScheduler.KEY_INTERVAL);
            // A missing preTime is filled with the current time instead of failing the update.
            long preTime = old.optLong(MsgScheduler.KEY_PRE_TIME, System.currentTimeMillis());
            String flag = old.getString(MsgScheduler.KEY_FLAG);
            JSONObject out = new JSONObject();
            out.put(MsgScheduler.KEY_TASK, task);
            out.put(MsgScheduler.KEY_INTERVAL, interval);
            out.put(MsgScheduler.KEY_VERSION, version);
            out.put(MsgScheduler.KEY_PRE_TIME, preTime);
            out.put(MsgScheduler.KEY_FLAG, flag);
            out.put(MsgScheduler.KEY_DATA, data);
            writeBackup(name, out.toString());
        } catch (Exception e) {
        }
    }

}
