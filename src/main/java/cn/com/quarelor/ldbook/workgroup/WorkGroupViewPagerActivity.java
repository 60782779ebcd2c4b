/*
 * Shows the picked picture paths in a ViewPager built in code, with a delete button above it. The
 * paths list is shared by the adapter, the delete handler and onBackPressed: delete removes the
 * current entry and refreshes the adapter, and going back, pressed or triggered after the last
 * delete, returns whatever remains.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.quarelor.ldbook.workgroup.fragment.NewImgPagerItemFragment;

import java.util.ArrayList;

/**
 * The pictures chosen for a new post, one page each from "index"; "删除" drops the shown one. Going
 * back answers with the pictures still kept under "select_result".
 */
public class WorkGroupViewPagerActivity extends FragmentActivity {

    private ArrayList<String> paths;
    private ViewPager pager;
    private FragmentStatePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives an empty list, so the adapter and delete handler never see null.
        paths = getIntent().getStringArrayListExtra("select_result");
        if (paths == null) {
            paths = new ArrayList<String>();
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button delete = new Button(this);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paths.isEmpty()) {
                    return;
                }
                // Removes by page position, which matches the list index because getItem reads
                // paths by position.
                paths.remove(pager.getCurrentItem());
                // With getItemPosition returning POSITION_NONE, every page is rebuilt, so no page
                // keeps showing a removed picture.
                adapter.notifyDataSetChanged();
                // Deleting the last picture leaves nothing to show, so the screen closes and
                // returns the empty list.
                if (paths.isEmpty()) {
                    onBackPressed();
                }
            }
        });
        layout.addView(delete);
        pager = new ViewPager(this);
        // The state pager adapter attaches its fragments to the pager by view id, so a view made
        // in code needs one.
        pager.setId(View.generateViewId());
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return NewImgPagerItemFragment.newInstance(paths.get(position));
            }

            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        pager.setAdapter(adapter);
        layout.addView(pager, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // An index beyond the list is clamped by ViewPager to its valid range.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The caller always gets RESULT_OK with the kept paths, even when nothing was deleted.
        data.putStringArrayListExtra("select_result", paths);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
