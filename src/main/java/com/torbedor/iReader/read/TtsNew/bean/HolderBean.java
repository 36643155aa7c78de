package com.torbedor.iReader.read.TtsNew.bean;

/**
 * An item of the player page's list. Its holder type ("type_player_header", "type_player_control",
 * ...) picks the view holder that shows it (PlayerRecyclerAdapter).
 */
public abstract class HolderBean {

    public abstract String getHolderType();
}
