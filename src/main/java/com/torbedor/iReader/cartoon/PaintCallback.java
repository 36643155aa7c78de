package com.torbedor.iReader.cartoon;

/**
 * Told of a loaded chapter list (PaintLoadTask). type: PaintLoadTask.TYPE_NET (first load from the
 * server), TYPE_CACHE (the list stored on the device), TYPE_UPDATE (the server's list after a stored
 * one), TYPE_FAIL (nothing loaded; pPaints null, tip says why).
 */
public interface PaintCallback {
    void onResult(int type, ParserPaints pPaints, String tip);
}
