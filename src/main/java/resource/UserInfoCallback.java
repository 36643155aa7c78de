package resource;

/**
 * Marks a Resources object that the application serves in place of its own (see
 * IreaderApplication.setNowResources).
 */
public interface UserInfoCallback {
}
