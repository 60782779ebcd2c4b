package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.gctx.R;

/**
 * One cell of the emoji pages: key is the text a face stands for, value its drawable (0 for an
 * empty cell). A favourite face has its picture in value2 (thumbnail thumbPath, w by h) and its
 * id in oneid. Emoji(true) is the delete key that closes each page (value emoji_del); Emoji(false),
 * the first cell of the favourites, and Emoji(false, false), the first cell of the favourites
 * manager, are the "add##add" cell that opens the manager or its picker.
 */
public class Emoji {
    public String key;
    public int value;
    public String value2;
    public String thumbPath;
    public String oneid;
    public int w;
    public int h;
    public boolean isGif;
    public boolean isSelected;

    public Emoji() {
    }

    public Emoji(boolean isDelete) {
        this.key = isDelete ? "" : "add##add";
        this.value = isDelete ? R.drawable.emoji_del : R.drawable.addwg;
    }

    public Emoji(boolean isDelete, boolean isSelected) {
        this(isDelete);
        this.isSelected = isSelected;
    }
}
