package com.torbedor.iReader.ui.view.widget.editor.bean;

import java.io.Serializable;

/**
 * One sticker of an emoticon pack of the editor, as the pack list gives it (EmotPackInfo's
 * sticker_info) and as table zyeditoremot keeps it (EmotInfoDao).
 */
public class EmotInfo implements Serializable {

    public int id;
    public int pack_id;
    public String name;
    public int order;
    public String sticker_url;
    public int style;
    public int row;
    public String sticker_str;
    public long updated_time;
    /** 0 for a sticker withdrawn from its pack, 1 otherwise. */
    public int valid = 1;
}
