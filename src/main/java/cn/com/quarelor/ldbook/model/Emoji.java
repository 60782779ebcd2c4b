package cn.com.quarelor.ldbook.model;

/**
 * One cell of the emoji pages: key is the text a face stands for, value its drawable (0 for an
 * empty cell). A favourite face has its picture in value2 (thumbnail thumbPath, w by h) and its
 * id in oneid. Emoji(true) is the delete key that closes each page; Emoji(false, false) is the
 * "add" cell of the favourites manager.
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
    public boolean isDelete;
    public boolean isAdd;

    public Emoji() {
    }

    public Emoji(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public Emoji(boolean isDelete, boolean isSelected) {
        this.isDelete = isDelete;
        this.isSelected = isSelected;
        this.isAdd = true;
    }
}
