package com.vellelor.iReader.ui.activity.SelectBook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.SelectBook2.CollectReadingPreferFragment;
import com.vellelor.iReader.ui.activity.SelectBook2.CollectUserAgeFragment;
import com.vellelor.iReader.ui.activity.SelectGuideHelper;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The new user's info page that WelcomeActivity opens on a first launch: step 0 asks for the
 * reading preference (gender), step 1 for the age. The answers are kept in the preferences; the
 * launch goes on to the bookshelf from WelcomeActivity once this page closes.
 */
public class CollectUserInfoActivity extends ActivityBase {

    /** Set once the page was shown; WelcomeActivity then never opens it again. */
    public static final String SP_KEY_SHOWN = "sp_key_collect_user_info";
    public static final String SP_KEY_GENDER = "collect_user_gender";
    public static final String SP_KEY_AGE = "collect_user_age";

    /** Preference only. */
    public static final int GUIDE_TYPE_GENDER = 1;
    /** Preference, then age. */
    public static final int GUIDE_TYPE_GENDER_AGE = 2;

    private String gender;
    private String age;
    private int step = -1;

    public static void start(Activity activity, Intent launchIntent) {
        Intent intent = new Intent(activity, CollectUserInfoActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_user_info);
        SPHelper.getInstance().setBoolean(SP_KEY_SHOWN, true);
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("collect_step", -1);
            gender = savedInstanceState.getString("collect_gender");
            age = savedInstanceState.getString("collect_age");
        }
        if (step == -1) {
            showStep(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("collect_step", step);
        outState.putString("collect_gender", gender);
        outState.putString("collect_age", age);
    }

    /** Users in the select-guide group are asked their age too. */
    public int getGuideType() {
        return SelectGuideHelper.getGuideGroup() == SelectGuideHelper.STATE_IN_GROUP
                ? GUIDE_TYPE_GENDER_AGE : GUIDE_TYPE_GENDER;
    }

    public int getStep() {
        return step;
    }

    public void showStep(int step) {
        if (this.step == step || isFinishing()) {
            return;
        }
        this.step = step;
        Fragment fragment = step == 0 ? new CollectReadingPreferFragment() : new CollectUserAgeFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /** "0" none, "1" male, "2" female, "1,2" both. */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAge() {
        return age;
    }

    /** Keeps the answers given and closes the page. */
    public void finishCollect() {
        if (!TextUtils.isEmpty(gender)) {
            SPHelper.getInstance().setString(SP_KEY_GENDER, gender);
        }
        if (!TextUtils.isEmpty(age)) {
            SPHelper.getInstance().setString(SP_KEY_AGE, age);
        }
        finish();
    }

    /** Back skips the rest of the questions. */
    @Override
    public void onBackPressed() {
        finishCollect();
    }
}
