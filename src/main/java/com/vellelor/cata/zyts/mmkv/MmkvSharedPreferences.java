/*
 * Adapts an MMKV store, opened in multi-process mode, to both the SharedPreferences and Editor
 * interfaces, so one object handles reads and writes. Every value is kept under the caller's key
 * plus "@" and a numeric type code. That suffix lets getAll rebuild typed values from raw MMKV
 * keys through parseType and decodeKey. Puts, gets, contains and remove all build the suffixed key
 * first. importFromSharedPreferences and exportTo copy whole maps between this store and an
 * ordinary SharedPreferences. Writes go straight to MMKV, so apply and commit only forward to it.
 */
package com.vellelor.cata.zyts.mmkv;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MmkvSharedPreferences implements SharedPreferences, SharedPreferences.Editor {
    // define types
    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_INT = 2;
    private static final int TYPE_LONG = 3;
    private static final int TYPE_FLOAT = 4;
    private static final int TYPE_DOUBLE = 5;
    private static final int TYPE_STRING = 6;
    private static final int TYPE_STRING_SET = 7;
    private static final int TYPE_NULL = 8;
    private MMKV mmkv;

    private static final String KEY_SEPARATOR = "@";
    /**
     * Type codes probed by contains and remove; TYPE_NULL is not among them, so a key held only
     * under code 8 is neither found nor removed there.
     */
    private static int[] TYPES = {
            TYPE_STRING, TYPE_INT, TYPE_BOOLEAN, TYPE_LONG, TYPE_FLOAT, TYPE_DOUBLE, TYPE_STRING_SET
    };
    private static final String DEFAULT_ID = "mmkv_default";

    public MmkvSharedPreferences() {
        this("dejian");
    }

    public MmkvSharedPreferences(String name) {
        // A null or empty name falls back to DEFAULT_ID instead of opening an MMKV instance with
        // an empty id.
        if (TextUtils.isEmpty(name)) {
            name = DEFAULT_ID;
        }
        mmkv = MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE);
    }

    @Override
    public void apply() {
        mmkv.apply();
    }

    @Override
    public Editor clear() {
        mmkv.clearAll();
        return this;
    }

    @Override
    public boolean commit() {
        return mmkv.commit();
    }

    @Override
    public boolean contains(String key) {
        for (int t : TYPES) {
            if (mmkv.contains(key + KEY_SEPARATOR + t)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Editor edit() {
        return this;
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<>();
        final String[] allKeys = mmkv.allKeys();
        if (allKeys == null) {
            return all;
        }
        // Each raw key must end in "@" and digits. lastIndexOf picks the last "@", so "a@b@6"
        // decodes to key "a@b" of type 6, while a key without "@" makes parseInt fail on the whole
        // key.
        for (String key : allKeys) {
            int type = parseType(key);
            // The defaults passed to the getters below only matter if a key vanished after
            // allKeys; codes other than 1 to 8 add no entry, and code 8 adds a null value.
            if (type == TYPE_BOOLEAN) {
                all.put(decodeKey(key), mmkv.getBoolean(key, false));
            } else if (type == TYPE_INT) {
                all.put(decodeKey(key), mmkv.getInt(key, 0));
            } else if (type == TYPE_LONG) {
                all.put(decodeKey(key), mmkv.getLong(key, 0L));
            } else if (type == TYPE_FLOAT) {
                all.put(decodeKey(key), mmkv.getFloat(key, 0f));
            } else if (type == TYPE_DOUBLE) {
                all.put(decodeKey(key), mmkv.decodeDouble(key));
            } else if (type == TYPE_STRING) {
                all.put(decodeKey(key), mmkv.getString(key, ""));
            } else if (type == TYPE_STRING_SET) {
                all.put(decodeKey(key), mmkv.decodeStringSet(key));
            } else if (type == TYPE_NULL) {
                all.put(decodeKey(key), null);
            }
        }
        return all;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        // Looks up only the boolean-suffixed key, so a value stored under the same name with
        // another type returns defValue.
        return mmkv.getBoolean(encodeKey(key, TYPE_BOOLEAN), defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return mmkv.getFloat(encodeKey(key, TYPE_FLOAT), defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return mmkv.getInt(encodeKey(key, TYPE_INT), defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return mmkv.getLong(encodeKey(key, TYPE_LONG), defValue);
    }

    @Override
    public @Nullable
    String getString(String key, @Nullable String defValue) {
        return mmkv.getString(encodeKey(key, TYPE_STRING), defValue);
    }

    @Override
    public @Nullable
    Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return mmkv.getStringSet(encodeKey(key, TYPE_STRING_SET), defValues);
    }

    /**
     * Copies every entry with a non-null key and value under its typed key, and returns the size
     * of the source map, which also counts skipped entries; an empty or null map returns 0.
     */
    public int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        if (all != null && all.size() > 0) {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (key == null || value == null) {
                    continue;
                }
                if (value instanceof Boolean) {
                    mmkv.putBoolean(typedKey(key, value), (Boolean) value);
                } else if (value instanceof Integer) {
                    mmkv.putInt(typedKey(key, value), (Integer) value);
                } else if (value instanceof Long) {
                    mmkv.putLong(typedKey(key, value), (Long) value);
                } else if (value instanceof Float) {
                    mmkv.putFloat(typedKey(key, value), (Float) value);
                } else if (value instanceof Double) {
                    // SharedPreferences has no put method for Double, so MMKV's encode stores it
                    // under code 5.
                    mmkv.encode(typedKey(key, value), (Double) value);
                } else if (value instanceof String) {
                    mmkv.putString(typedKey(key, value), (String) value);
                } else if (value instanceof Set) {
                    mmkv.encode(typedKey(key, value), (Set<String>) value);
                }
            }
            return all.size();
        }
        return 0;
    }

    /**
     * Relies on instanceof, so null and any unlisted type, including a null string or set, map to
     * TYPE_NULL.
     */
    int typeOf(Object value) {
        if (value instanceof Boolean) {
            return TYPE_BOOLEAN;
        } else if (value instanceof Integer) {
            return TYPE_INT;
        } else if (value instanceof Long) {
            return TYPE_LONG;
        } else if (value instanceof Float) {
            return TYPE_FLOAT;
        } else if (value instanceof Double) {
            return TYPE_DOUBLE;
        } else if (value instanceof String) {
            return TYPE_STRING;
        } else if (value instanceof Set) {
            return TYPE_STRING_SET;
        } else {
            return TYPE_NULL;
        }
    }

    /**
     * Builds a fresh editor and commits it for each entry, so each value is written synchronously
     * on its own; Double and null values match no branch, and their commit writes nothing.
     */
    public void exportTo(SharedPreferences sp) {
        Map<String, ?> all = getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            SharedPreferences.Editor putter = sp.edit();
            if (key != null && value != null) {
                if (value instanceof Boolean) {
                    putter.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    putter.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    putter.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    putter.putFloat(key, (Float) value);
                } else if (value instanceof String) {
                    putter.putString(key, (String) value);
                } else if (value instanceof Set) {
                    // A failing string-set put is swallowed so the remaining entries still export.
                    try {
                        putter.putStringSet(key, (Set<String>) value);
                    } catch (Exception e) {
                    }

                }
            }
            putter.commit();

        }
    }

    int parseType(String key) {
        // Parses the digits after the last "@"; "title@6" yields 6.
        return Integer.parseInt(key.substring(key.lastIndexOf(KEY_SEPARATOR) + 1, key.length()));
    }

    String typedKey(String key, Object value) {
        return encodeKey(key, typeOf(value));
    }

    String encodeKey(String key, int type) {
        return key + KEY_SEPARATOR + type;
    }

    String decodeKey(String key) {
        return key.substring(0, key.lastIndexOf(KEY_SEPARATOR));
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        // The primitive is boxed on its way into typedKey, so the boxed type picks the code, here
        // Boolean giving "@1".
        mmkv.putBoolean(typedKey(key, value), value);
        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        mmkv.putFloat(typedKey(key, value), value);
        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        mmkv.putInt(typedKey(key, value), value);
        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        mmkv.putLong(typedKey(key, value), value);
        return this;
    }

    @Override
    public Editor putString(String key, @Nullable String value) {
        if (value == null) {
            // A null string is written under the "@6" key, since "" is a String, and then under
            // "@8" by the next line, since null types as TYPE_NULL; a non-null value writes only
            // "@6".
            mmkv.putString(typedKey(key, ""), value);
        }
        mmkv.putString(typedKey(key, value), value);
        return this;
    }

    @Override
    public Editor putStringSet(String key, @Nullable Set<String> values) {
        // A null set types as TYPE_NULL, so it lands under "@8", not "@7".
        mmkv.putStringSet(typedKey(key, values), values);
        return this;
    }

    @Override
    public Editor remove(String key) {
        // Removes the name under every listed type, so values stored under the same name with
        // another type are removed too.
        for (int t : TYPES) {
            String keyFull = key + KEY_SEPARATOR + t;
            if (mmkv.containsKey(keyFull)) {
                mmkv.remove(keyFull);
            }
        }
        return this;
    }

    @Override
    @Deprecated
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }

    @Override
    @Deprecated
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }

}
