/*
 * Receives pendant results from PendantManager for one BookLibraryFragment. A ready pendant is
 * posted to the application handler as a PendantShowTask, and any failure turns pendants off in
 * PendantManager.
 */
package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.fetcher.PendantInfo;
import com.torbedor.iReader.ui.fetcher.PendantManager;

class PendantCallback implements PendantManager.PendantListener
{
    final BookLibraryFragment fragment;

    PendantCallback(BookLibraryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onPendantReady(PendantInfo info)
    {
        // The display work runs later on the handler's thread, not inside this callback; a null
        // info is still posted, and PendantShowTask then removes the float container.
        IreaderApplication.getInstance().getHandler().post(new PendantShowTask(this, info));
    }

    @Override
    public void onFail(int type, String message)
    {
        // The type and message are not used; every failure disables pendants the same way.
        PendantManager.getInstance().setPendantEnabled(false);
    }
}
