/*
 * Checks how the chapter player reports a source that the platform player fails to open.
 * Robolectric's shadow media player is primed to throw an IOException for one path or address. The
 * test then starts playback and compares the error type passed to the listener with the type
 * expected for a local file or a network address.
 */
package com.torbedor.aac.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * The chapter player on the platform MediaPlayer: a file that cannot be opened is reported as
 * FILE_NOT_FOUND, an address that cannot be reached as NET_CONNECT_FAIL, and the player stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AacPlayerTest {

    /**
     * The exception is registered before the player exists, so it is thrown once the player hands
     * this source to the platform player. The one-element array lets the anonymous listener pass
     * the error back to this method. If no error was reported this returns null, which the
     * callers' assertNotNull rejects.
     */
    private AacError playAndFail(String source) {
        ShadowMediaPlayer.addException(DataSource.toDataSource(source), new IOException("cannot open"));
        final AacError[] error = new AacError[1];
        AacPlayer player = new AacPlayer();
        player.setOnErrorListener(new AacPlayer.OnErrorListener() {
            @Override
            public void onError(AacPlayer mp, AacError e) {
                error[0] = e;
            }
        });
        player.setDataSource(source, null);
        player.start();
        assertEquals(AacPlayer.STATE_STOPPED, player.getPlayState());
        return error[0];
    }

    @Test
    public void missingFileIsFileNotFound() {
        AacError error = playAndFail("/sdcard/missing/chapter.aac");
        assertNotNull(error);
        assertEquals(AacError.ErrorType.FILE_NOT_FOUND, error.mErrorType);
    }

    @Test
    public void unreachableAddressIsConnectFail() {
        AacError error = playAndFail("http://127.0.0.1:1/chapter.aac");
        assertNotNull(error);
        assertEquals(AacError.ErrorType.NET_CONNECT_FAIL, error.mErrorType);
    }
}
