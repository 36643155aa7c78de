/*
 * Builds the one-tap login page that the given UMVerifyHelper displays, adding a heading and a
 * WeChat button to the stock page. setupAuthPage is the entry point. It runs configAuthUi, which
 * registers the two custom views in the page body and then styles the built-in number field, login
 * button, account switch link and privacy line through a UMAuthUIConfig. mActivity and
 * mUMAuthHelper come from the AuthViewBase constructor. A tap on the WeChat button is passed to
 * callback, which stays null with the two-argument constructor, so the tap then does nothing.
 */
package app.login;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import authview.AuthViewBase;

public class FastLoginView extends AuthViewBase {
    /**
     * Read when the tap happens, not when the button is built, so assigning it after setupAuthPage
     * still takes effect.
     */
    public FastLoginHelper.OnWechatClickListener callback;

    public FastLoginView(Activity mActivity, UMVerifyHelper mUMAuthHelper, FastLoginHelper.OnWechatClickListener callback) {
        super(mActivity, mUMAuthHelper);
        this.callback = callback;
    }

    /**
     * Leaves callback null; the WeChat button is still shown but its click is ignored by the null
     * check.
     */
    public FastLoginView(Activity mActivity, UMVerifyHelper mUMAuthHelper) {
        super(mActivity, mUMAuthHelper);
    }

    @Override
    public void setupAuthPage() {
        configAuthUi();
    }

    /**
     * Returns a full-width RelativeLayout holding one heading TextView. The 24/40/24/6 dp margins
     * are converted to pixels through Util.dipToPixel2 before they are set.
     */
    public View createContentView() {
        RelativeLayout layout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(Util.dipToPixel2(24), Util.dipToPixel2(40), Util.dipToPixel2(24), Util.dipToPixel2(6));
        layout.setLayoutParams(layoutParams);

        TextView contentTextView = new TextView(mActivity);
        contentTextView.setText("登录追读，体验更多功能");
        contentTextView.setTextColor(mActivity.getResources().getColor(R.color.color_D9000000));
        // Fake bold thickens the strokes on the paint instead of switching to a bold typeface.
        contentTextView.getPaint().setFakeBoldText(true);
        // The single-argument setTextSize takes scaled pixels (sp), so this heading follows the
        // system font scale.
        contentTextView.setTextSize(24);
        contentTextView.setId(R.id.content_view);
        layout.addView(contentTextView);
        return layout;
    }

    /**
     * Returns a row aligned to the bottom of the body root: a 50 dp framed icon centred
     * horizontally, with a label below it. The click listener sits on the whole row, so tapping
     * the label or the empty space beside it also fires callback.
     */
    private View createWechatButton() {
        RelativeLayout layout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.bottomMargin = Util.dipToPixel2(86);
        layout.setLayoutParams(layoutParams);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onWechatClick();
                }
            }
        });

        // The 10 dp padding on every side leaves a 30 dp area for the icon inside the 50 dp frame.
        int frameSize = Util.dipToPixel2(50);
        int iconPadding = Util.dipToPixel2(10);
        FrameLayout frameLayout = new FrameLayout(mActivity);
        // The frame needs an id because the label's BELOW rule refers to it; without one the label
        // would not be placed under the icon.
        frameLayout.setId(R.id.fast_iv_wechat);
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(frameSize, frameSize);
        frameParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        frameLayout.setLayoutParams(frameParams);
        layout.addView(frameLayout);

        frameLayout.setBackground(mActivity.getResources().getDrawable(R.drawable.login_wechat_bg));

        ImageView imageView = new ImageView(mActivity);
        imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(iconParams);
        imageView.setImageResource(R.drawable.img_login_weixin_selector);
        frameLayout.addView(imageView);

        TextView contentTextView = new TextView(mActivity);
        contentTextView.setText("微信登录");
        contentTextView.setTextColor(mActivity.getResources().getColor(R.color.font_black222));
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.BELOW, frameLayout.getId());
        labelParams.topMargin = Util.dipToPixel2(10);
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentTextView.setLayoutParams(labelParams);
        layout.addView(contentTextView);


        return layout;
    }


    /**
     * Clears both the XML and the view registrations first, so calling setupAuthPage again
     * replaces the custom views instead of adding a second copy. The keys "content_view" and
     * "share_layout" name each registration on the helper.
     */
    private void configAuthUi() {
        mUMAuthHelper.removeAuthRegisterXmlConfig();
        mUMAuthHelper.removeAuthRegisterViewConfig();
        mUMAuthHelper.addAuthRegistViewConfig("content_view",
                new UMAuthRegisterViewConfig.Builder()
                        .setView(createContentView())
                        .setRootViewId(UMAuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                        .build());

        mUMAuthHelper.addAuthRegistViewConfig("share_layout", new UMAuthRegisterViewConfig.Builder()
                .setView(createWechatButton())
                .setRootViewId(UMAuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .build());

        // The vertical offsets fix the order of the stock elements from the top: number at 146,
        // privacy line at 200, login button at 300 and the other-account link at 364. The logo and
        // slogan are hidden, and the status bar and navigation bar are transparent over the page
        // background drawable. The checkbox is kept visible, and the two agreement links are built
        // from URL.URL_BASE_PHP plus fixed paths.
        mUMAuthHelper.setAuthUIConfig(new UMAuthUIConfig.Builder()
                .setNavColor(mActivity.getResources().getColor(R.color.transparent))
                .setNavReturnImgDrawable(mActivity.getResources().getDrawable(R.drawable.ic_nav_back_new))
                .setNavReturnImgWidth(24)
                .setNavReturnImgHeight(24)
                .setNavText("")
                .setStatusBarHidden(false)
                .setLightColor(true)
                .setStatusBarUIFlag(0)
                .setStatusBarColor(mActivity.getResources().getColor(R.color.transparent))
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setNumberColor(mActivity.getResources().getColor(R.color.color_D9000000))
                .setNumberSize(24)
                .setNumberLayoutGravity(Gravity.CENTER)
                .setNumFieldOffsetY(146)
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(mActivity.getResources().getColor(R.color.color_D9000000))
                .setLogBtnTextSize(16)
                .setLogBtnMarginLeftAndRight(24)
                .setLogBtnBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.fast_login_submit_selector))
                .setLogBtnOffsetY(300)
                .setSwitchAccText("其他账号登录")
                .setSwitchAccTextColor(mActivity.getResources().getColor(R.color.color_8C000000))
                .setSwitchAccTextSize(13)
                .setSwitchOffsetY(364)
                .setCheckboxHidden(false)
                .setPrivacyBefore("点击一键登录即表示您已阅读并同意")
                .setAppPrivacyOne("用户协议", URL.URL_BASE_PHP + "/fe3/zybook/other/statement/agreement_zd.html")
                .setAppPrivacyTwo("隐私协议", URL.URL_BASE_PHP + "/fe3/zybook/other/statement/privacyagreement_zd.html")
                .setAppPrivacyColor(mActivity.getResources().getColor(R.color.color_4D000000), mActivity.getResources().getColor(R.color.color_FAC900))
                .setPrivacyOffsetY(200)
                .setCheckedImgDrawable(mActivity.getDrawable(R.drawable.switch_login_agree_selector))
                .setPrivacyTextSize(10)
                .setProtocolGravity(Gravity.LEFT)
                .setProtocolLayoutGravity(Gravity.LEFT)
                .setPrivacyMargin(24)
                .setAuthPageActOut("push_bottom_in", "push_bottom_out")
                .setAuthPageActIn("push_bottom_in", "push_bottom_out")
                .setPageBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.login_third_bg))
                .create());
    }
}
