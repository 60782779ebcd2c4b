package cn.com.quarelor.ldbook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One set of faces split into pages. position is the index of its first page among the pages of
 * every set, so a pager index p belongs to this set when position <= p < position + total.
 */
public class EmojiGroup {
    private final List<List<Emoji>> pages = new ArrayList<List<Emoji>>();
    private int position;

    public void addEmojiList(List<Emoji> page) {
        pages.add(page);
    }

    /** The number of pages. */
    public int getTotal() {
        return pages.size();
    }

    /** The page at index i of this set. */
    public List<Emoji> getEmojis(int i) {
        return pages.get(i);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isIn(int pagerIndex) {
        return pagerIndex >= position && pagerIndex < position + pages.size();
    }
}
