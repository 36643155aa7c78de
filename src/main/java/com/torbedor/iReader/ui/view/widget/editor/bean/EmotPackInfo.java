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

    /**
     * The same pack in the same version: EmotPackManager downloads a pack only when the packs it
     * holds have no equal one, so a pack updated on the server is downloaded again.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EmotPackInfo)) {
            return false;
        }
        EmotPackInfo that = (EmotPackInfo) o;
        return id == that.id && updated_time == that.updated_time;
    }

    @Override
    public int hashCode() {
        return 31 * id + (int) (updated_time ^ (updated_time >>> 32));
    }
}
