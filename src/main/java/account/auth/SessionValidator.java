package account.auth;

/**
 * A request that can be outdated by a newer one: newTask starts a new one, isVaild says whether
 * the reply at hand still belongs to the latest.
 */
public interface SessionValidator {
    boolean isVaild();

    void newTask();
}
