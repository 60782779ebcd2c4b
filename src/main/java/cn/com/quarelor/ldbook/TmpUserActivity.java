/*
 * Lists entries from the "ids" extra, a comma-separated string whose entries are split on "-", and
 * keeps those with a non-empty second part. The "desc" extra is passed to the adapter as its
 * message, and the title bar has a back icon and no right item.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.TmpUserAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;

import java.util.ArrayList;
import java.util.List;

public class TmpUserActivity extends BaseActivity implements ConfigureTitleBar {

    @Override
    public BarItem getLeft() {
        BarItem left = new BarItem();
        left.drawable = R.drawable.to_back;
        return left;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.tmp_accountstr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list);
        String ids = getIntent().getStringExtra("ids");
        String desc = getIntent().getStringExtra("desc");
        String[] ps = ids.split(",");
        List<String[]> list = new ArrayList<String[]>();
        try {
            for (String p : ps) {
                // An entry ending in "-", such as "c-", splits to just ["c"], so index 1 throws.
                // The catch then closes the whole screen rather than skipping that entry.
                if (!TextUtils.isEmpty(p) && !TextUtils.isEmpty(p.split("-")[1])) {
                    // Each kept entry is stored as its full split array, so "a-b" becomes ["a",
                    // "b"].
                    list.add(p.split("-"));
                }
            }
            ListView mListView = (ListView) findViewById(R.id.list);
            TmpUserAdapter mAdapter = new TmpUserAdapter(this, list);
            mAdapter.setMsg(desc);
            mListView.setAdapter(mAdapter);
        } catch (Exception e) {
            finish();
        }
    }
}
