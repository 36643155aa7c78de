package stats;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Records, per shelf prompt (read_time, local_book, read_history), whether the user acted on it
 * the last time it was shown; kept in the settings under "shelf_stat_" + the prompt's key.
 */
public class ReadStatsRecorder {

    private static final String KEY_PREFIX = "shelf_stat_";

    private static volatile ReadStatsRecorder instance;

    public static ReadStatsRecorder getInstance() {
        if (instance == null) {
            synchronized (ReadStatsRecorder.class) {
                if (instance == null) {
                    instance = new ReadStatsRecorder();
                }
            }
        }
        return instance;
    }

    public void recordStat(String key, boolean value) {
        SPHelper.getInstance().setBoolean(KEY_PREFIX + key, value);
    }
}
