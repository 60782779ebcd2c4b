/*
 * Shows every NotifyModel row stored locally through ActiveAndroid, which the detail screen saves
 * and deletes as favourites, and opens a tapped notice in NotifyDetailFragment. loadData runs in
 * both onCreateView and onResume, and each run adds the full query result to the adapter. The
 * title from this fragment's arguments is passed on to the detail screen.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.NotifyAdapter;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.util.DisplayUtil;

import com.activeandroid.query.Select;

import java.util.List;

public class ZryqManagFavFragment extends BaseFragment {

    private NotifyAdapter mAdapter;
    private String        title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here: without them title stays null and is passed on as null.
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        mAdapter = new NotifyAdapter(getActivity());
        mAdapter.setHideFlag(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                finish();
            }
            
            @Override
            public String getTitleMsg() {
                return getString(R.string.oa_fav);
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitle() {
                return null;
            }
            
        });

        View rootView = inflater.inflate(R.layout.oa_normal_listview, container, false);
        rootView.findViewById(R.id.search_bar).setVisibility(View.GONE);
        ListView lv = (ListView) rootView.findViewById(android.R.id.list);
        lv.setDividerHeight(DisplayUtil.convertDIP2PX(1));
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle extras = new Bundle();

                // The tapped notice's nid is added to OACache before navigating, and
                // notifyDataSetChanged redraws the rows so the adapter can reflect that cache.
                OACache.getInstance().addCache(((NotifyModel) parent.getItemAtPosition(position)).getNid());
                extras.putSerializable("model", (NotifyModel) parent.getItemAtPosition(position));
                extras.putString("title", title);
                FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class, extras);
                mAdapter.notifyDataSetChanged();
            }

        });

        loadData();
        return rootView;
    }

    private void loadData() {
        // The select has no where clause, so it returns every saved NotifyModel row.
        List<NotifyModel> models = new Select().from(NotifyModel.class).execute();
        mAdapter.addAll(models);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

}
