package com.torbedor.iReader.ui.view.widget.editor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An emoticon pack of the editor, as the pack list (URL_EDITOR_EMOT, field "list") gives it and
 * as table zyeditoremotpack keeps it (EmotPackDao); its stickers are kept in table zyeditoremot.
 */
public class EmotPackInfo implements Serializable {

    public int id;
    /** The pack's icon; a changed icon makes EmotPackManager delete the cached one. */
    public String icon;
    /** The zip of the pack's icon and sticker images. */
    public String pack_url;
    /** 0 for a pack to buy, 1 for a free one. */
    public int is_free;
    /** 1 once the user owns the pack. */
    public int own;
    public long updated_time;
    public List<EmotInfo> sticker_info;
}
