package com.torbedor.iReader.ui.view.booklibrary;

/**
 * The spacing of the channel manager's 4-column grids (layout booklibrary_window_channel_manager
 * sets the same values, in px), used to work out where a channel lands when it moves.
 */
public class ChannelGridDimens {
    /** Space between two columns, px. */
    public static final int COLUMN_SPACING = 24;
    /** Space between two rows, px. */
    public static final int ROW_SPACING = 30;
}
