/*
 * Builds a one-row settings list whose switch turns the gesture lock on or off. The switch starts
 * on when "lock_key" in LOGIN_PREFERENCE is non-empty. Turning it off removes that key, while
 * turning it on opens GestureLockSetupFragment to record a new pattern. onCreate prepares the
 * adapter and its item before onCreateView inflates the list, attaches that adapter, and sets the
 * host activity's title and back action.
 */
package cn.com.quarelor.ldbook.gesturelock.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.SettingAdapter;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.oa.activity.BaseActivity;
import cn.com.quarelor.oa.widgets.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class GestureLockSettingFragment extends Fragment {

    private SettingAdapter adapter;
    private ListView listView;
    private SettingItem gestureLockItem;
    private SharedPreferences loginshare;
    private List<SettingItem> items;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SettingAdapter(getActivity());
        items = new ArrayList<>();

        gestureLockItem = new SettingItem(R.drawable.more_password, getResources().getString(R.string.chg_pwd));
        loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        if(gestureLockItem != null)
        {
            // TextUtils.isEmpty treats both a missing key (null) and an empty string as no
            // pattern, so either case starts the switch off.
            if(!TextUtils.isEmpty(loginshare.getString("lock_key", null)))
                //如果手势密码存在，开关显示开
                gestureLockItem.setSwtich(true);
            else //如果不存在，开关显示关闭
                gestureLockItem.setSwtich(false);
            gestureLockItem.setSwtichListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked view's selected state stands for the switch position; it is
                    // flipped here by hand before the stored key is changed.
                    if(view.isSelected()){ //开的情况
                        view.setSelected(false);
                        SharedPreferences.Editor editor = loginshare.edit();
                        editor.remove("lock_key"); //清除密码
                        // commit writes synchronously, so the key is already gone when the click
                        // handler returns.
                        editor.commit();
                    } else {//关的情况 ，需要设置密码
                        view.setSelected(true);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "设置手势密码");
                        // The switch shows on as soon as setup opens; nothing is written to the
                        // preferences here, so storing the new pattern is left to the setup
                        // screen.
                        FragmentUtil.navigateTo(getFragmentManager(), new GestureLockSetupFragment(), bundle);
                    }

                }
            });
        }
        // The single item is handed to the adapter as a one-element list, once, when the fragment
        // is created.
        items.add(gestureLockItem);
        adapter.addItems(items);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with a null parent, so no container layout parameters are applied
        // to its root. The host activity must be a BaseActivity, or the casts below throw
        // ClassCastException.
        View view = inflater.inflate(R.layout.gesture_lock_setting_layout, null);

        ((BaseActivity) getActivity()).changeTitle("设置");
        ((BaseActivity) getActivity()).setHomeAction(new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                // The back arrow calls the activity's own back handling, so it behaves the same as
                // the hardware back key.
                getActivity().onBackPressed();
            }

            @Override
            public int getDrawable() {
                return R.drawable.to_back;
            }

            @Override
            public String getTitle() {
                return "设置";
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });

        // The layout must give its ListView the id android.R.id.list. The adapter built in
        // onCreate is attached here, which relies on the fragment lifecycle running onCreate
        // first.
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        return view;
    }


}
