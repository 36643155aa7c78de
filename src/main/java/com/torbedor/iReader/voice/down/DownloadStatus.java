package com.torbedor.iReader.voice.down;

/**
 * The state of a chapter download as its listeners see it. DownloadTask.setStatus maps the
 * numeric codes onto these: -2 DEFAULT, 1 RUN, 2 STOP, 3 WAIT, 4 FINISH, -1 ERROR, 8 LOADING_FEE.
 */
public enum DownloadStatus {
    DEFAULT,
    RUN,
    STOP,
    WAIT,
    FINISH,
    ERROR,
    LOADING_FEE
}
