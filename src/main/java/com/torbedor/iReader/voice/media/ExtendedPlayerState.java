/*
 * Adds one more player state value, 5, to PlayerState's constants.
 */
package com.torbedor.iReader.voice.media;

public class ExtendedPlayerState extends PlayerState {

	public static final int STATE_EXTRA = 5;

}
