/*
 * Callback receiving an activity result's request code, result code and returned intent.
 */
package com.torbedor.router.api;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
