package com.torbedor.iReader.account.Login.ui;

/**
 * A page of the login screen's pager, told when it is shown and whether the privacy terms are
 * agreed.
 */
public interface LoginView {

    void onSelected(boolean selected);

    void refresh();

    void setPrivacyChecked(boolean checked);
}
