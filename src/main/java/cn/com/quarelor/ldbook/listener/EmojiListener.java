package cn.com.quarelor.ldbook.listener;

import cn.com.quarelor.ldbook.model.Emoji;

/**
 * Told when a face on the emoji pages is tapped.
 */
public interface EmojiListener {

    void addEmoji(Emoji emoji);
}
