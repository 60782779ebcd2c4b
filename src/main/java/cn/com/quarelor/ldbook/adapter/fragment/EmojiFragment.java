package cn.com.quarelor.ldbook.adapter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.quarelor.ldbook.adapter.EmojiAdapter;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.util.Smilies;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji panel: the emojis of that page (Smilies page index) in a grid; a tap hands
 * the emoji to the listener. The small emojis of the first group sit seven in a row, the larger
 * ones four.
 */
public class EmojiFragment extends Fragment {

    protected int page;
    protected EmojiListener listener;

    public static EmojiFragment newInstance(int page, EmojiListener listener) {
        EmojiFragment fragment = new EmojiFragment();
        fragment.page = page;
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            page = getArguments().getInt("page", page);
        }
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(Smilies.getEmojiGroup(0).isIn(page) ? 7 : 4);
        List<Emoji> emojis = Smilies.getEmojis(page);
        if (emojis == null) {
            emojis = new ArrayList<Emoji>();
        }
        final List<Emoji> shown = emojis;
        grid.setAdapter(newAdapter(shown));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.addEmoji(shown.get(position));
                }
            }
        });
        return grid;
    }

    protected android.widget.BaseAdapter newAdapter(List<Emoji> emojis) {
        return new EmojiAdapter(getActivity(), emojis, page);
    }
}
