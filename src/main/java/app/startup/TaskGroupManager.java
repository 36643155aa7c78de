package app.startup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start-up work deferred in named groups. A group runs at most once, on the thread of the first
 * caller of {@link #runGroup}, which returns after its tasks have run (another caller meanwhile
 * waits for them). Tasks added after the group ran run at once.
 */
public class TaskGroupManager {

    private static final TaskGroupManager INSTANCE = new TaskGroupManager();

    private final Map<String, List<Runnable>> pending = new HashMap<>();
    private final List<String> done = new ArrayList<>();

    public static TaskGroupManager getInstance() {
        return INSTANCE;
    }

    public void addTask(String groupId, Runnable task) {
        synchronized (this) {
            if (!done.contains(groupId)) {
                List<Runnable> tasks = pending.get(groupId);
                if (tasks == null) {
                    tasks = new ArrayList<>();
                    pending.put(groupId, tasks);
                }
                tasks.add(task);
                return;
            }
        }
        task.run();
    }

    public synchronized void runGroup(String groupId) {
        if (done.contains(groupId)) {
            return;
        }
        done.add(groupId);
        List<Runnable> tasks = pending.remove(groupId);
        if (tasks != null) {
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }
}
