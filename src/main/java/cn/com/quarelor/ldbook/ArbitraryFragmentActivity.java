/*
 * Hosts any Fragment subclass named in the intent. onCreate reads the class name and title from
 * the extras. initializeFragment then creates the class by reflection through its public
 * no-argument constructor, passes it the EXTRAS_BUNDLE bundle as arguments, and puts it into
 * R.id.frame. The title extra goes to the title bar through getBarTitle, so callers must supply
 * the keys defined below.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.tools.Logger;

/**
 * 给定一个Fragment类名和扩展数据 该类通过反射将Fragment实例化并装配起来 使用ArbitraryFragement作为各个fragment的容器
 * 只需进行标准初始化操作即可，不必重复创建一个Activity
 * 
 */
public class ArbitraryFragmentActivity extends BaseActivity implements ConfigureTitleBar {

    /**
     * Intent extra keys: the fragment's arguments bundle, the fragment's fully qualified class
     * name, and the title text.
     */
    public static final String EXTRAS_BUNDLE = "ArbitraryFragmentActivity.EXTRAS_BUNDLE";
    public static final String EXTRAS_FRAGMENT_CLASS_NAME = "ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME";
    public static final String EXTRAS_TITLE_NAME = "ArbitraryFragmentActivity.TITLE_NAME";
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_base);

        // getExtras() returns null for an intent without extras, so callers must at least put the
        // class name.
        String clsName = this.getIntent().getExtras()
                .getString(EXTRAS_FRAGMENT_CLASS_NAME);
        title = this.getIntent().getExtras()
                .getString(EXTRAS_TITLE_NAME);
        // Runs on every onCreate, including when savedInstanceState is non-null; replace then
        // swaps out whatever fragment the frame already holds.
        initializeFragment(clsName);
    }

    public void initializeFragment(String clsName) {

        try {
            @SuppressWarnings("unchecked")
            Class<Fragment> newFragClazz = (Class<Fragment>) Class
                    .forName(clsName);
            Fragment frag = newFragClazz.newInstance();
            // getBundleExtra returns null when no bundle was supplied, and the fragment then gets
            // null arguments.
            frag.setArguments(getIntent().getBundleExtra(EXTRAS_BUNDLE));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame, frag).commit();

        } catch (Exception e) {

            // Any failure, such as an unknown class, no public no-argument constructor or the
            // wrong type, is only logged, and the frame stays empty.
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FragmentActivity routes the results of requests started from a fragment back to that
        // fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.to_back;
        return barItem;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public String getBarTitle() {
        return title;
    }
}
