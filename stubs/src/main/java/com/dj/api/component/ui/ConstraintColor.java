// Stand-in for the app's component API module (com.dj.api, not in the tree): a colour role with its strength and transposed variants.
package com.dj.api.component.ui;

public interface ConstraintColor {
    int getColor();

    int getSoft();

    int getStrong();

    int getWeak();

    int getTranspose();

    int getTransposeStrong();

    int getTransposeSoft();

    int getTransposeWeak();

    int getVersion();
}
