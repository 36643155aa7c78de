package lb;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;

/**
 * The shelf's sign-in entrance (the "sign" / "today's benefit" button over the shelf): a tap by a
 * signed-in user opens the sign page.
 */
public class SignEntranceManager {

    private static final SignEntranceManager INSTANCE = new SignEntranceManager();

    public static SignEntranceManager getInstance() {
        return INSTANCE;
    }

    public void handleEntranceClick() {
        DynPluginLauncher.startPage(APP.getCurrActivity(), URL.appendURLParam(URL.URL_SIGN_DEFAULT), null);
    }
}
