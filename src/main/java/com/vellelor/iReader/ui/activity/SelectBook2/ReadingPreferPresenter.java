/*
 * Turns a reading-preference choice into a gender string and stores it on the hosting
 * CollectUserInfoActivity. It then either moves that activity to step 1 or ends collection. The
 * activity is captured as a weak reference in onAttach, and submitPreference reads it from there.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.app.Activity;

import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.lang.ref.WeakReference;

public class ReadingPreferPresenter extends FragmentPresenter<CollectReadingPreferFragment> {
    public static final int NONE = -1;
    public static final int ALL = 0;
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    private WeakReference<CollectUserInfoActivity> activityRef;

    public ReadingPreferPresenter(CollectReadingPreferFragment view) {
        super(view);
    }

    /**
     * A negative type stores "0" and finishes collection. ALL (0) becomes "1,2", and other values
     * are stored as their digits, so FEMALE gives "2". In the bt2 group the activity always shows
     * step 1; otherwise only guide type 2 shows step 1 and any other type finishes.
     */
    public void submitPreference(int type){
        String gender;
        if (type < 0){
            gender = "0";
            activityRef.get().setGender(gender);
            activityRef.get().finishCollect();
        }else{
            gender = String.valueOf(type);
            if (type == ALL){
                gender = "1,2";
            }
            activityRef.get().setGender(gender);
            if (!ABTestUtil.isBt2Group()) {
                int guideType = activityRef.get().getGuideType();
                if (guideType == 2) {
                    activityRef.get().showStep(1);
                } else {
                    activityRef.get().finishCollect();
                }
            } else {
                activityRef.get().showStep(1);
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a CollectUserInfoActivity is kept; any other activity leaves the reference unset.
        if (activity instanceof CollectUserInfoActivity){
            CollectUserInfoActivity act = (CollectUserInfoActivity) activity;
            activityRef = new WeakReference<>(act);
        }
    }
}
