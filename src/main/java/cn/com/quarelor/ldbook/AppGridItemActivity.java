/*
 * Lists every record from DragIconHttpInfo.getAll() in a ListView through SettingGridAdapter, for
 * setting up the app grid items. The back item finishes the screen. Each time the screen is
 * destroyed, it posts an ApplicationEvent on the default EventBus so that subscribers to that
 * event are told the settings screen has closed.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.SettingGridAdapter;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序Grid item 配置界面
 *
 */
public class AppGridItemActivity extends BaseActivity implements ConfigureTitleBar {


    private SettingGridAdapter adapter;
    private List<DragIconHttpInfo> items;
    private ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_item);
        // initView creates both of these again straight away, so only the objects made there reach
        // the list.
        adapter = new SettingGridAdapter(this);
        items = new ArrayList<DragIconHttpInfo>();
        initView();
    }


    public void initView() {
        // The app_item layout must give its ListView the android.R.id.list id.
        listView = (ListView) findViewById(android.R.id.list);
        items = new ArrayList<DragIconHttpInfo>();
        // Copies getAll's results into a new ArrayList before handing them to the adapter.
        items.addAll(DragIconHttpInfo.getAll());
        adapter = new SettingGridAdapter(this);
        adapter.addItems(items);
        listView.setAdapter(adapter);
    }

    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.to_back;
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        return barItem;
    }

    @Override
    public BarItem getRight() {
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy, on every destruction of this activity.
        EventBus.getDefault().post(new ApplicationEvent());
    }

    @Override
    public String getBarTitle() {
        // The title is a fixed literal, not a string resource.
        return "应用设置";
    }
}
