/*
 * Lists the notice messages stored locally for the signed-in user, newest first, and reloads the
 * list whenever either of two broadcast actions arrives. The title bar comes from the
 * ConfigureTitleBar methods: a back icon on the left and, on the right, a button that opens
 * ForwardActivity in "notice" mode. Tapping a row opens PublicNoticeActivity, and a long press
 * asks for confirmation before removing the row from the list and the database. The receiver is
 * registered in onCreate and unregistered in onDestroy, so the reloads happen only while this
 * activity exists.
 */
package cn.com.quarelor.ldbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.NoticeListAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * 公告消息列表
 */
public class NoticeActivity extends BaseActivity implements ConfigureTitleBar, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private NoticeListAdapter adapter;
    private ListView listView;

    @Override
    public BarItem getLeft() {
        // The left item sets only an icon; no listener is attached here.
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.to_back;
        return barItem;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.group_send_list);
    }

    @Override
    public BarItem getRight() {
        // The add button opens the same ForwardActivity screen in "notice" mode as the prompt
        // shown when the list is empty.
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.ic_add_local_contact70x70;
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoticeActivity.this, ForwardActivity.class);
                intent.putExtra("model", "notice");
                startActivity(intent);
            }
        };
        return barItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_list);

        //注册刷新列表广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("im_notice_msg");
        myIntentFilter.addAction("zwtx_action_refersh_noticelist");
        // Registration here is paired with unregisterReceiver in onDestroy; leaving either out
        // would leak or fail to release the receiver.
        registerReceiver(refershReceiver, myIntentFilter);

        adapter = new NoticeListAdapter(this);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        dataInit();

    }


    /**
     * 广播监听，刷新列表
     */
    private BroadcastReceiver refershReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions lead to the same full reload from the database.
            if ("zwtx_action_refersh_noticelist".equals(action)) {
                dataInit();

            } else if ("im_notice_msg".equals(action)) {
                dataInit();
            }
        }
    };

    private void dataInit() {
        String myId = MyApp.getInstance().getAccount().getUserid();
        // Rows whose pid equals the current user id, ordered by create_time with the newest first.
        List<NoticeList> list = new Select().from(NoticeList.class).where("pid=?", myId).orderBy("create_time desc").execute();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
        // When the user has no notices, a dialog offers to go straight to sending a group message;
        // cancel just closes it.
        if (list == null || list.isEmpty()) {
            new TwDialogBuilder(this)
                    .setTitle(R.string.word_reminder)
                    .setMessage(R.string.to_send_groupmsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(NoticeActivity.this, ForwardActivity.class);
                            intent.putExtra("model", "notice");
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.cancel, null).create().show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(refershReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoticeList tid = (NoticeList) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, PublicNoticeActivity.class);
        // The row is passed whole as "tid" and its id separately as "nid".
        intent.putExtra("tid", tid);
        intent.putExtra("nid", tid.mId);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getString(R.string.remove_now_talk))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is looked up by position at confirm time; it is removed from the
                        // adapter first so the list updates at once, then fetched again by Id and
                        // deleted only if it still exists.
                        NoticeList item = (NoticeList) parent.getItemAtPosition(position);
                        adapter.remove(item);
                        adapter.notifyDataSetChanged();

                        item = new Select().from(NoticeList.class).where("Id=?", item.getId()).executeSingle();
                        if (item != null) {
                            item.delete();
                        }
                    }
                }).create().show();
        // Returning true consumes the long press so onItemClick does not also open the notice.
        return true;
    }
}
