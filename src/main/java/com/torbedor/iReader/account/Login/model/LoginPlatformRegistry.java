package com.torbedor.iReader.account.Login.model;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.account.LoginType;

import java.util.ArrayList;

/**
 * The ways to log in that the login screen's platform row offers, in order: WeChat, QQ, SMS code
 * and account password. The one equal to the last used type is marked.
 */
public class LoginPlatformRegistry {

    public static ArrayList<LoginPlatform> getPlatforms(LoginType lastUsedType) {
        ArrayList<LoginPlatform> platforms = new ArrayList<LoginPlatform>();
        add(platforms, LoginType.ThirdPlatformWeixin, R.drawable.login_platform_weixin, lastUsedType);
        add(platforms, LoginType.ThirdPlatformQQ, R.drawable.login_platform_qq, lastUsedType);
        add(platforms, LoginType.Phone, R.drawable.login_platform_phone, lastUsedType);
        add(platforms, LoginType.TorbedorId, R.drawable.login_platform_account, lastUsedType);
        return platforms;
    }

    private static void add(ArrayList<LoginPlatform> platforms, LoginType type, int iconRes, LoginType lastUsedType) {
        platforms.add(new LoginPlatform(type, iconRes, type == lastUsedType));
    }
}
