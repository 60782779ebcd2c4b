/*
 * Turns the JSON array passed as the "sub" argument into a list of TaskModel rows and shows them
 * in a plain list with the search bar hidden. The adapter is filled in onCreate and attached in
 * onCreateView. Tapping a row that carries an action URL opens WebActivity on it.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.widgets.ActionBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 便签
 */
public class BqFragment extends BaseFragment
{
    /**
     * Filled in onCreate before any view exists, then attached to the list in onCreateView, so
     * rows parsed once survive view recreation.
     */
    private TaskCenterAdapter taskAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        taskAdapter = new TaskCenterAdapter(getActivity());
        Bundle args = getArguments();
        String result = args.getString("sub");
        // A malformed or missing "sub" value, or an entry without "title" or "type", ends parsing
        // at that entry. The warning is logged and the rows added before it stay in the adapter.
        try
        {
            JSONArray jsonArray = new JSONArray(result);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++)
            {
                JSONObject object = jsonArray.getJSONObject(i);
                TaskModel item = new TaskModel();
                item.setType(-1);
                item.setTitle(object.getString("title"));
                String type = object.getString("type");
                // The type is compared as a string. "1" and "2" each get their own post-name
                // label, and any other value, such as "3" or "", falls to the third label.
                if ("1".equals(type))
                {
                    item.setPostName("公务邮件");
                }
                else if ("2".equals(type))
                {
                    item.setPostName("待办公文");
                }
                else
                {
                    item.setPostName("通知公告");
                }
                // actionUrl is optional and is kept in the commentJson field. A missing URL is
                // stored as an empty string, which the click handler treats as having no target.
                item.setCommentJson(object.has("actionUrl") ? object.getString("actionUrl") : "");
                item.setTime("");
                taskAdapter.addItem(item);
            }
        }
        catch (Exception wx)
        {
            Log.w("BqFragment", "Failed to parse sub argument", wx);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        setHomeAction(new ActionBar.Action()
        {
            @Override
            public int getDrawable()
            {
                return R.drawable.oa_icon_back;
            }

            @Override
            public void performAction(View view)
            {
                finish();
            }

            @Override
            public String getTitle()
            {
                return null;
            }

            @Override
            public String getTitleMsg()
            {
                return "便签";
            }
        });
        View view = inflater.inflate(R.layout.oa_normal_listview, container,
                false);
        View search = view.findViewById(R.id.search_bar);
        // The shared list layout includes a search bar that this page does not use.
        search.setVisibility(View.GONE);
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                TaskModel item = (TaskModel) parent.getItemAtPosition(position);
                // Rows whose stored URL is empty do nothing when tapped.
                if (TextUtils.isEmpty(item.getCommentJson()))return;
                Intent i = new Intent(getActivity(), WebActivity.class);
                // The URL and title saved in onCreate are passed as extras under the keys
                // "urladdress" and "title".
                i.putExtra("urladdress", item.getCommentJson());
                i.putExtra("title", item.getTitle());
                startActivity(i);
            }
        });

        lv.setAdapter(taskAdapter);
        return view;
    }
}
