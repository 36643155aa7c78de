/*
 * Records which SharedPreferences files have been copied into MMKV, keeping a true flag per
 * preferences name in a bookkeeping MmkvSharedPreferences opened under SP_NAME. migrate imports a
 * file once and then sets its flag. migrateKey copies MMKV data back into the file and clears the
 * flag, so a later migrate imports it again. The bookkeeping store is static but assigned in the
 * constructor, which the holder runs on the first getInstance.
 */
package com.vellelor.cata.zyts.mmkv;

import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpToMmkvMigrator {
    public static final String SP_NAME = "zy_move_sp_name";
    public static final String MMKV_TAG = "ZYMMKV";
    public static final String KEY_MMKV_SUCCESS = "zy_mmkv_success";
    private static MmkvSharedPreferences mmkvStore;
    private static boolean migrated = false;

    public SpToMmkvMigrator() {
        mmkvStore = new MmkvSharedPreferences(SP_NAME);
    }

    private static class Holder {
        private static SpToMmkvMigrator instance = new SpToMmkvMigrator();
    }

    public static SpToMmkvMigrator getInstance() {
        return Holder.instance;
    }

    private boolean isSpEmpty(SharedPreferences sp, String spName) {

        int size = sp.getAll().size();
        if (size == 0)
            return true;
        else
            return false;
    }

    /****
     * 判断是否该key已经迁移
     *
     * @param spName
     * @return true 已迁移过；
     * <p>
     * false 没有迁移过
     */
    public boolean isKeyMigrated(String spName) {
        return mmkvStore.getBoolean(spName, false);
    }

    public void migrateKey(String name, MmkvSharedPreferences mmkv, SharedPreferences sp) {
        mmkv.exportTo(sp);
        mmkvStore.remove(name);
    }

    public void markMigrationSuccess() {
        // Writes the marker and reads it back, so migrated reflects whether the write is visible;
        // the flag lives only in memory and stays false until this runs in the process.
        mmkvStore.putInt(KEY_MMKV_SUCCESS, 1);
        int migrateSuccess = mmkvStore.getInt(KEY_MMKV_SUCCESS, 0);
        if (migrateSuccess == 1)
            migrated = true;
        else
            migrated = false;
    }


    /***
     * 将sp中的全部数据导入mmkv
     * @param sp
     * @param mmkv
     */
    public void importAll(SharedPreferences sp, MmkvSharedPreferences mmkv) {
        mmkv.importFromSharedPreferences(sp);
    }

    public boolean isMigrated()
    {
        return migrated;
    }

    public boolean migrate(String spname, SharedPreferences sp, MmkvSharedPreferences mmkv) {
        if (TextUtils.isEmpty(spname)) {
            return false;
        }
        if (isKeyMigrated(spname)) {
            return false;
        }
        // An empty "theme" file is skipped without setting its flag, so a later call tries again.
        if (spname.startsWith("theme") && isSpEmpty(sp,spname)) {
            return false;
        }
        mmkv.importFromSharedPreferences(sp);
        // The flag is set only after the import returns, so an import that throws leaves the name
        // unmigrated.
        mmkvStore.putBoolean(spname, true);
        return true;
    }


}
