/*
 * Keeps one process-wide list of the shelf's dialogs so they can be closed together. Callers
 * register and unregister dialogs. dismissAll records a false stat for dialog types 1, 2 and 3
 * under "read_time", "local_book" and "read_history", then dismisses each dialog that is still
 * showing.
 */
package bookshelf;

import dialog.ShelfDialog;
import stats.ReadStatsRecorder;

import java.util.ArrayList;
import java.util.List;

public class ShelfDialogManager {

    /**
     * A plain ArrayList: adding the same dialog twice stores it twice, and remove takes out only
     * the first match.
     */
    public List<ShelfDialog> dialogs = new ArrayList<>();

    public static ShelfDialogManager instance;

    public static ShelfDialogManager getInstance() {
        // Creation happens under the class lock, so two concurrent first calls cannot build two
        // managers.
        synchronized (ShelfDialogManager.class) {
            if (instance == null) {
                instance = new ShelfDialogManager();
            }
        }
        return instance;
    }

    /**
     * 添加dialog
     */
    public void addDialog(ShelfDialog dialog) {
        dialogs.add(dialog);
    }

    /**
     * 移除
     */
    public void removeDialog(ShelfDialog dialog) {
        dialogs.remove(dialog);
    }

    public void clearDialogs() {
        if (dialogs == null) {
            return;
        }
        dialogs.clear();
    }

    /**
     * 消失所有弹窗
     */
    public void dismissAll() {
        if (dialogs == null || dialogs.size() == 0) {
            return;
        }
        // Dismissed dialogs stay in the list; clearDialogs or removeDialog must be used to drop
        // them.
        for (ShelfDialog dialog : dialogs) {
            if (dialog == null || !dialog.isShowing()) {
                continue;
            }
            switch (dialog.getDialogType()) {
                case 2:
                    ReadStatsRecorder.getInstance().recordStat("local_book", false);
                    break;
                case 1:
                    ReadStatsRecorder.getInstance().recordStat("read_time", false);
                    break;
                case 3:
                    ReadStatsRecorder.getInstance().recordStat("read_history", false);
                    break;
                default:
                    break;
            }
            dialog.dismiss();
        }
    }
}
