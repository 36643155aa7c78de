/*
 * Presenter for CollectUserAgeFragment that only passes its view to FragmentPresenter and adds no
 * behaviour.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class UserAgePresenter extends FragmentPresenter<CollectUserAgeFragment> {
    public UserAgePresenter(CollectUserAgeFragment view) {
        super(view);
    }
}
