/*
 * Full-screen pager over the image paths passed in "select_result", opening at the page given by
 * "index" and showing a "current/total" counter in the top bar. Each path gets its own
 * NewImgPagerItemFragment, all built up front. The top bar is hidden once the user swipes. The
 * activity is registered on the EventBus from onCreate to onDestroy and closes itself when an
 * ImgGroupEvent is posted.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.workgroup.fragment.NewImgPagerItemFragment;
import cn.com.quarelor.ldbook.workgroup.utils.ImgGroupEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示图片
 */
public class ShowImageViewPagerActivity extends FragmentActivity {
    private ViewPager viewPager;
    private TextView backBtn, indexText, delBtn;
    private ArrayList<String> imgPaths = new ArrayList<String>();
    /**
     * Zero-based index of the page shown, kept in step by onPageSelected.
     */
    private int pos = 0;
    private List<Fragment> fragmentList;
    private PagerAdapter adapter;
    private RelativeLayout topRela;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_showimg_viewpager);
        // Registration is paired with the unregister in onDestroy; onUserEvent only receives
        // events in between.
        EventBus.getDefault().register(this);
        pos = getIntent().getIntExtra("index", 0);
        topRela = (RelativeLayout) findViewById(R.id.topRela);
        backBtn = (TextView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // The top bar's sendBtn view is reused here and hidden, since this viewer has no action
        // button.
        delBtn = (TextView) findViewById(R.id.sendBtn);
        delBtn.setVisibility(View.GONE);
        // The list is expected to be supplied, as its size is read right away for the counter and
        // the pages.
        imgPaths = getIntent().getStringArrayListExtra("select_result");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indexText = (TextView) findViewById(R.id.indexText);
        // Worked example: "index" 0 with three paths shows "1/3".
        indexText.setText((pos + 1) + "/" + imgPaths.size());
        topRela.setVisibility(View.VISIBLE);
        initViewPager();
    }

    private void initViewPager() {
        fragmentList = new ArrayList<Fragment>();
        for (int i = 0; i < imgPaths.size(); i++) {
            NewImgPagerItemFragment fragment = NewImgPagerItemFragment.newInstance(imgPaths.get(i));
            fragmentList.add(fragment);
        }
        adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Set after the adapter is attached, so the pager opens directly at the requested image.
        viewPager.setCurrentItem(pos);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // 滑动时隐藏顶部栏
                topRela.setVisibility(View.GONE);
            }

            @Override
            public void onPageSelected(int pos) {
                // Worked example: swiping to the third of five images gives pos 2 and the counter
                // "3/5".
                ShowImageViewPagerActivity.this.pos = pos;
                indexText.setText((ShowImageViewPagerActivity.this.pos + 1) + "/"
                        + imgPaths.size());
            }
        });
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public int getItemPosition(Object o) {
            // POSITION_NONE makes the ViewPager treat every page as changed, so a
            // notifyDataSetChanged rebuilds pages from fragmentList.
            return POSITION_NONE;
        }
    }

    /**
     * Runs on the main thread and closes the viewer whenever any ImgGroupEvent is posted while it
     * is registered.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ImgGroupEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int k = event.getKeyCode();
        // Every key, back included, goes to the default handling, so back closes the screen
        // without the slide animation the back button uses.
        return super.onKeyDown(keyCode, event);
    }
}
