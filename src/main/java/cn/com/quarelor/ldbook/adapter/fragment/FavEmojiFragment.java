/*
 * Reuses EmojiFragment's grid, column choice and click handling, overriding only the adapter hook
 * so that FavEmojiAdapter draws the page. It needs its own newInstance because the parent's builds
 * an EmojiFragment, not this subclass.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.os.Bundle;

import cn.com.quarelor.ldbook.adapter.FavEmojiAdapter;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.Emoji;

import java.util.List;

/**
 * A page of my favourite (custom) emojis: like an emoji page, drawn by FavEmojiAdapter.
 */
public class FavEmojiFragment extends EmojiFragment {

    public static FavEmojiFragment newInstance(int page, EmojiListener listener) {
        FavEmojiFragment fragment = new FavEmojiFragment();
        fragment.page = page;
        fragment.listener = listener;
        Bundle args = new Bundle();
        // The page also goes into the arguments because onCreateView reads it back from there.
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected android.widget.BaseAdapter newAdapter(List<Emoji> emojis) {
        return new FavEmojiAdapter(getActivity(), emojis, page);
    }
}
