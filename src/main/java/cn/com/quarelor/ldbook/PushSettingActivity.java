/*
 * Shows the user's push projects as switch rows and keeps them in step with the server through
 * three EventBus events. onCreate builds the screen and asks for the list, and GetPushListEvent
 * refills two parallel lists: projects for the server ids and shown for the adapter. A
 * SetPushEvent from a row becomes a state request for the project at the same index.
 * SetPushStateSuccessEvent then starts the round again, so the switches show the state the server
 * last reported.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.PushSetAdapter;
import cn.com.quarelor.ldbook.event.GetPushListEvent;
import cn.com.quarelor.ldbook.event.SetPushEvent;
import cn.com.quarelor.ldbook.event.SetPushStateSuccessEvent;
import cn.com.quarelor.ldbook.model.PushInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 消息推送 (settings): the server's push projects of this user, each with an on/off switch. The
 * list is asked for over the IM socket; a switch sends the project's new state, and the saved
 * state comes back as SetPushStateSuccessEvent, after which the list is asked for again.
 */
public class PushSettingActivity extends BaseActivity {

    /**
     * shown and projects are filled in the same loop, so row i of the adapter is project i; the
     * positions in SetPushEvent rely on that match.
     */
    private final List<PushInfo> shown = new ArrayList<PushInfo>();
    private final List<Method.PushProjectInfo> projects = new ArrayList<Method.PushProjectInfo>();
    private PushSetAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("消息推送");
        title.setPadding(24, 24, 24, 24);
        layout.addView(title);
        ListView list = new ListView(this);
        adapter = new PushSetAdapter(this, shown);
        list.setAdapter(adapter);
        layout.addView(list);
        setContentView(layout);
        // Registration comes before the first request so that the GetPushListEvent answering it
        // finds a subscriber.
        EventBus.getDefault().register(this);
        requestList();
    }

    private String me() {
        return MyApp.getInstance().getAccount().getUserid();
    }

    private void requestList() {
        PushSDK.getInstance().sendData(this, SendRequest.GetPushProjectList(me()));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetPushListEvent event) {
        // projects is cleared and rebuilt while the adapter gets a fresh list, so a second answer
        // replaces the rows instead of adding to them; a null list empties both.
        projects.clear();
        List<PushInfo> infos = new ArrayList<PushInfo>();
        if (event.getPushProjectInfoList() != null) {
            for (Method.PushProjectInfo p : event.getPushProjectInfoList()) {
                projects.add(p);
                infos.add(new PushInfo(p.szPushProjectName, p.iState));
            }
        }
        adapter.addAll(infos);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(SetPushEvent event) {
        // A position outside projects is dropped, for example one from a row shown before the list
        // shrank.
        if (event.getPosition() < 0 || event.getPosition() >= projects.size()) {
            return;
        }
        Method.PushProjectInfo p = projects.get(event.getPosition());
        PushSDK.getInstance().sendData(this, SendRequest.SetPushProjectState(me(),
                p.szPushProjectID, event.getState(), Method.TerminalType.TerminalType_Android));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(SetPushStateSuccessEvent event) {
        requestList();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops events that arrive after the screen is gone from reaching it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
