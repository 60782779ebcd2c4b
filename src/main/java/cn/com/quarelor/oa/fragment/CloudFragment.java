/*
 * Shows a cloud-drive browser in two modes, chosen by the "type" argument. With type 0 it lists
 * fixed root categories whose labels depend on the app name, and fetches a badge count for the
 * third entry; tapping one pushes a new CloudFragment whose type is that category's type plus one.
 * Any other type posts userId, webId, folderType (type minus one) and folderId to the files
 * service, and parses folders, then files, into source and the adapter. That mode also supports
 * pull-to-refresh and a title search. Tapping a folder pushes another instance for that folder id;
 * tapping a file opens its local copy or shows a download dialog.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.CloudCCV2Adapter;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云盘
 */
public class CloudFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{

    /**
     * Created in onCreate with the page type and shared by both modes: category rows on the root
     * page, folder and file rows elsewhere.
     */
    private CloudCCV2Adapter mAdapter;

    private String title;
    /**
     * Set only when type is not 0, and it defaults to "-1" when the argument is empty. The request
     * methods branch on its length.
     */
    private String folderId;
    private LinearLayout searchBar;
    private EditText searchET;
    private ImageView searchDel;
    /**
     * Assigned only in the non-root branch of onCreateView, and loadFinish dereferences it.
     */
    private XListView lv;
    /**
     * 0 for the root category page; otherwise the chosen category's getType code plus one, so the
     * folderType sent to the server is type - 1.
     */
    private int type;

    private boolean isFirst; // 标记是否为第一次进来 初始化进度条dialog
    /**
     * parseFileData clears and refills this list. toSearch points it at a temporary list while
     * results are parsed, so it keeps holding the last full listing.
     */
    private List<FileItem> source; // 文件源

    /**
     * Keys are lowercase suffixes with their dot and must match getSuffix exactly. A name like
     * "A.PDF" yields ".PDF", finds no key, and gets oa_cloud_other.
     */
    private HashMap<String, Integer> drawableMap = new HashMap<String, Integer>()
    {
        {
            put(".doc", R.drawable.oa_cloud_doc);
            put(".docx", R.drawable.oa_cloud_doc);
            put(".xls", R.drawable.oa_cloud_xls);
            put(".xlsx", R.drawable.oa_cloud_xls);
            put(".pdf", R.drawable.oa_cloud_pdf);
            put(".png", R.drawable.oa_cloud_png);
            put(".jpg", R.drawable.oa_cloud_jpg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        title = args.getString("title");
        type = args.getInt("type", 0);
        mAdapter = new CloudCCV2Adapter(getActivity(), type);
        if (type == 0)
        {
            String[] cloudTxt = getResources().getStringArray(
                    R.array.oa_file_cloud);
            int[] drawables = new int[]
                    {R.drawable.oa_file_private, R.drawable.oa_file_public,
                            R.drawable.oa_file_share};
            // Labels and icons are picked together by the app name. drawables must have at least
            // as many entries as cloudTxt, or the loop below indexes past its end.
            if (Constant.APP().contains("甲单位"))
            {
                cloudTxt = getResources().getStringArray(R.array.oa_file_cloud_5);
                drawables = new int[]
                        {R.drawable.oa_file_private, R.drawable.oa_file_public,
                                R.drawable.oa_file_share,
                                R.drawable.oa_file_private,
                                R.drawable.oa_file_private};
            } else if (Constant.APP().contains("乙单位"))
            {
                cloudTxt = getResources().getStringArray(R.array.oa_file_cloud_2);
                drawables = new int[]
                        {R.drawable.oa_file_private, R.drawable.oa_file_public};
            } else if (Constant.APP().contains("丙单位"))
            {
                cloudTxt = getResources().getStringArray(R.array.oa_file_cloud_1);
                drawables = new int[]
                        {R.drawable.oa_file_public};
            }

            for (int i = 0; i < cloudTxt.length; i++)
            {
                FileItem item = new FileItem();
                item.setIcon(drawables[i]);
                item.setTitle(cloudTxt[i]);
                // The numeric type comes from matching the label against string resources, so a
                // label from any array that matches none of them is typed 0.
                item.setType(getType(cloudTxt[i]));
                // When CLOUD_SHARE() returns 0, the label at index 2 is skipped; every other label
                // is always added.
                if (Constant.CLOUD_SHARE() != 0 || i != 2)
                    mAdapter.addItem(item);
            }
        }
        else
        {
            // The non-root page needs source and folderId; the root page never uses them.
            source = new ArrayList<FileItem>();
            folderId = getArguments().getString("folderId");
            if (TextUtils.isEmpty(folderId))
            {
                folderId = "-1";// 默认根目录
            }

        }
    }

    /**
     * 设置文件类型 个人 1；公共 0；共享 2；个人相册 3；公共相册 4
     */
    private int getType(String string)
    {
        // Checks the five resource strings in order and returns the first match's code. A label
        // matching none keeps the default 0, which is the same code as the public type.
        int type = 0;
        if (string.equals(getString(R.string.file_single)))
            type = 1;
        else if (string.equals(getString(R.string.file_public)))
            type = 0;
        else if (string.equals(getString(R.string.file_share)))
            type = 2;
        else if (string.equals(getString(R.string.album_single)))
            type = 3;
        else if (string.equals(getString(R.string.album_public)))
            type = 4;
        return type;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onPause()
    {
        super.onPause();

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
                // searchET exists only on non-root pages, so the keyboard is hidden there before
                // navigating back.
                if (null != searchET)
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
                }

                onBackPressed();
            }

            @Override
            public String getTitleMsg()
            {
                return title;
            }

            @Override
            public String getTitle()
            {
                return null;
            }
        });
        View root;
        if (type == 0)
        {
            root = inflater.inflate(R.layout.oa_normal_listview, container,
                    false);
            ListView lv = (ListView) root.findViewById(android.R.id.list);
            lv.setAdapter(mAdapter);
            int dip = Utils.convertDIP2PX(getActivity(), 10);
            lv.setPadding(dip, dip, dip, 0);
            View searchBar = root.findViewById(R.id.search_bar);
            searchBar.setVisibility(View.GONE);
            lv.setDividerHeight(Utils.convertDIP2PX(getActivity(), 10));
            lv.setOnItemClickListener(this);
            // isFirst lives on the fragment, not the view. When the view is rebuilt after
            // returning from the back stack, no loader is shown and no request is sent again.
            if (!isFirst)
            {
                isFirst = true;
                initLoadImg((TextView) root.findViewById(R.id.load));
                // A count of 0 from Constant.FILE_NUM() triggers the remind-count request, whose
                // handlers dismiss the loader. Any other value dismisses it at once.
                if (Constant.FILE_NUM() == 0)
                {
                    requestFileNum();
                }
                else
                {
                    dismissLoadImg();
                }

            }
        }
        else
        {

            // The search action is added only on folder pages; its toggle uses the searchBar field
            // assigned just below.
            setActionSearch();
            root = inflater.inflate(R.layout.oa_search_listview,
                    null);
            searchBar = (LinearLayout) root.findViewById(R.id.search_bar);
            searchBar.setVisibility(View.GONE);
            searchET = (EditText) root.findViewById(R.id.search);
            searchDel = (ImageView) root.findViewById(R.id.search_delete);
            searchDel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // setText("") runs the text watcher synchronously, which hands source back to
                    // the adapter. Then a search with an empty title is posted.
                    searchET.setText("");
                    toSearch();
                }
            });
            searchET.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    if (!TextUtils.isEmpty(searchET.getText()))
                    {
                        searchDel.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Emptying the field returns the adapter to the full listing kept in
                        // source.
                        searchDel.setVisibility(View.GONE);
                        mAdapter.addAll(source);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

            searchET.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // The soft keyboard's search key arrives with actionId IME_ACTION_SEARCH and a
                    // null event. A hardware Enter arrives as key events, and both cases are
                    // consumed by returning true.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    {
                        // Enter produces a down and an up event; searching only on ACTION_UP gives
                        // one search per press.
                        if (event != null && event.getAction() == KeyEvent.ACTION_UP)
                        {
                            toSearch();
                        }
                        else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null)
                        {
                            toSearch();
                        }
                        return true;
                    }
                    return false;
                }
            });

            lv = (XListView) root.findViewById(android.R.id.list);
            // Only pull-to-refresh is used; paging is off, matching the empty onLoadMore.
            lv.setPullLoadEnable(false);
            lv.setAutoLoadEnable(false);
            lv.setXListViewListener(new XListView.IXListViewListener()
            {
                @Override
                public void onRefresh()
                {
                    // Clearing the text first restores the full listing through the watcher; the
                    // request then reloads it from the server.
                    searchET.setText(""); // 清空搜索内容
                    showLoadImg();
                    requestFileData();
                }

                @Override
                public void onLoadMore()
                {

                }
            });
            lv.setAdapter(mAdapter);
            lv.setOnItemClickListener(this);
            if (!isFirst)
            {
                isFirst = true;
                initLoadImg((TextView) root.findViewById(R.id.load));
                requestFileData();
            }
        }
        // the root page (type 0) uses a plain ListView, so the XListView field is unset there
        if (lv != null && Constant.getValue("APP_NAME").contains("丙单位"))
        {
            lv.setTransitionEffect(0);
        }
        return root;
    }

    /**
     * 设置右边搜索事件
     */
    private void setActionSearch()
    {
        addRightAction(new ActionBar.Action()
        {
            @Override
            public int getDrawable()
            {
                return R.drawable.oa_icon_search;
            }

            @Override
            public void performAction(View view)
            {
                // Runs on tap, after onCreateView has assigned the searchBar field, even though
                // the action is registered before that assignment.
                if (searchBar.getVisibility() == View.GONE)
                {
                    searchBar.setVisibility(View.VISIBLE);
                }
                else
                {
                    searchBar.setVisibility(View.GONE);
                }
            }

            @Override
            public String getTitle()
            {
                return null;
            }

            @Override
            public String getTitleMsg()
            {
                return null;
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        FileItem item = (FileItem) parent.getItemAtPosition(position);
        if (item == null)
            return;
        // Example: tapping the root entry whose getType is 2 opens a page with type 3, which sends
        // folderType "2". Its folderId is the position, such as "2", which requestFileData sends
        // as "-1" because it is one character long.
        if (type == 0)
        {
            Bundle b = new Bundle();
            b.putString("title", item.getTitle());
            b.putInt("type", item.getType() + 1);
            b.putString("folderId", position + "");
            FragmentUtil.navigateTo(getFragmentManager(),
                    new CloudFragment(), b);
        }
        else
        {
            // Type 0 marks a folder row from parseFileData; the child page keeps this page's type
            // and uses the folder's server id.
            if (item.getType() == 0)
            {
                Bundle b = new Bundle();
                b.putString("title", item.getTitle());
                b.putInt("type", type);
                b.putString("folderId", item.getId());
                FragmentUtil.navigateTo(getFragmentManager(),
                        new CloudFragment(), b);
            }
            else
            {
                if (FileUtil.cloudFileExist(item))
                {

                    // Rows from the JSONObject parser always carry fileType 3; fileType 0 opens
                    // the file returned by getCloudFile for the path.
                    if (item.getFileType() == 0)
                    {
                        FileUtil.openFile(getActivity(), item.getTitle(), FileUtil.getCloudFile(item.getPath()),
                                false, true);
                    }
                    else if (item.getFileType() == 3)
                    {
                        String path = item.getPath();
                        // The suffix starts at the last dot, so the path must contain a dot;
                        // otherwise lastIndexOf returns -1 and substring throws. Example: a path
                        // ending "Plan.PDF" gives ".PDF", so the file looked up is the MD5 of the
                        // whole path plus ".pdf" under getTurePath().
                        String suffix = path.substring(
                                path.lastIndexOf("."),
                                path.length());
                        File sFile = new File(
                                FileUtil.getTurePath(),
                                Md5.encode(path)

                                        + suffix.toLowerCase());
                        FileUtil.openFile(getActivity(), item.getTitle(), sFile, false,
                                true);
                    }
                }
                else
                {
                    // No local copy: the dialog receives the whole item to fetch it.
                    TwDownloadDialogBuilder builder = new TwDownloadDialogBuilder(
                            getActivity());
                    builder.setTitle(R.string.oa_downloading)
                            .setData(item).create().show();
                }
            }
        }

    }

    /**
     * 结束刷新
     */
    private void loadFinish()
    {
        // Requires the lv field, so it is only called from requestFileData's handlers, which run
        // on non-root pages.
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(Utils.getTime());
    }

    /**
     * 请求更新数字
     */
    private void requestFileNum()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", MyOAApp.getInstance().getAccount()
                    .getUserId());
            MyJsonHttpResponseHandler handler = new MyJsonHttpResponseHandler()
            {

                @Override
                public void onSuccess(JSONObject response)
                {
                    super.onSuccess(response);
                    try
                    {
                        // Only the third adapter entry gets the count; with two or fewer entries
                        // the value is ignored. A missing remindNum is printed, and the list is
                        // still refreshed and the loader dismissed.
                        if (mAdapter.getCount() > 2)
                        {
                            mAdapter.getItem(2)
                                    .setNum(response
                                            .getInt("remindNum"));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    mAdapter.notifyDataSetChanged();
                    dismissLoadImg();
                }

                @Override
                public void onFailure(Throwable error)
                {
                    super.onFailure(error);
                    dismissLoadImg();

                }

            };
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().FILES_NUM_URL())
                    .content(jsonObject.toString()).build()
                    .execute(handler);

        }
        catch (Exception e)
        {
        }
    }

    /**
     * 请求数据
     */
    public void requestFileData()
    {
        try
        {
            // folderId must already be set, which onCreate does only for pages whose type is not
            // 0.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            jsonObject.put("webId", MyOAApp.getInstance().getAccount().getWebId());
            jsonObject.put("folderType", String.valueOf(type - 1));
            // Any one-character id, such as the single-digit position passed from the root page,
            // is sent as "-1". "-1" itself is two characters long and is sent unchanged.
            if (folderId.length() == 1)
            {
                jsonObject.put("folderId", "-1");
            }
            else
            {
                jsonObject.put("folderId", folderId);
            }

            MyJsonHttpResponseHandler handler = new MyJsonHttpResponseHandler()
            {

                @Override
                public void onSuccess(JSONObject response)
                {
                    // The response can arrive after the fragment has detached, when getActivity()
                    // returns null; parsing and all UI updates are then skipped.
                    if (getActivity() != null)
                    {
                        parseFileData(response);
                        dismissLoadImg();
                        loadFinish();
                    }

                }

                @Override
                public void onFailure(Throwable error)
                {
                    super.onFailure(error);
                    // Same detached-fragment guard as onSuccess, covering the loader, the refresh
                    // header and the toast.
                    if (getActivity() != null)
                    {
                        dismissLoadImg();
                        loadFinish();
                        showToast(R.string.oa_server_err);
                    }

                }

            };

            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().FILES_URL()).content(jsonObject.toString()).build()
                    .execute(handler);

        }
        catch (Exception e)
        {
        }

    }

    /**
     * 解析数据
     */
    private void parseFileData(JSONObject response)
    {

        try
        {
            // Cleared first so a refresh replaces the listing. Folders are read before files, so
            // they come first in source.
            source.clear();
            JSONArray folder = response.getJSONArray("folder");
            int size = folder.length();
            for (int i = 0; i < size; i++)
            {
                JSONObject jo = folder.getJSONObject(i);
                FileItem item = new FileItem();
                item.setIndex(jo.getInt("folder_Index"));
                item.setTitle(jo.getString("name"));
                item.setId(jo.getString("id"));
                item.setUploader(jo.getString("employeeGuid"));
                item.setUploadTime("");
                // Type 0 is what onItemClick uses to open a row as a folder instead of a file.
                item.setType(0);
                source.add(item);
            }
            JSONArray file = response.getJSONArray("file");
            int fileCount = file.length();
            for (int i = 0; i < fileCount; i++)
            {
                JSONObject jo = file.getJSONObject(i);
                FileItem item = new FileItem();
                item.setTitle(jo.getString("name"));
                item.setId(jo.getString("id"));
                item.setType(1);
                // Type 1 marks a file, and fileType 3 selects the MD5-named lookup in onItemClick.
                item.setFileType(3);
                item.setUploader(jo.getString("uploader"));
                item.setSize(jo.getString("size"));
                if (drawableMap.containsKey(getSuffix(jo.getString("name"))))
                {
                    item.setDrawableIcon(drawableMap.get(getSuffix(jo.getString("name"))));
                }
                else
                {
                    item.setDrawableIcon(R.drawable.oa_cloud_other);
                }
                item.setUploadTime(jo.getString("uploadTime"));

                // With CLOUD_FUNCTIONS set, backslashes in the server path become forward slashes
                // before it is prefixed. With it empty, the path is appended to FUNCTION_URL()
                // unchanged.
                if (!TextUtils.isEmpty(Constant.getValue("CLOUD_FUNCTIONS")))
                    item.setPath(Constant.getValue("CLOUD_FUNCTIONS") + jo.getString("path").replace("\\",
                            "/"));
                else
                    item.setPath(Constant.FUNCTION_URL() + jo.getString("path"));
                source.add(item);

            }
            // Reached only when every entry parses. A failure earlier leaves source holding the
            // rows read so far, and the adapter unchanged, because the catch does nothing.
            mAdapter.addAll(source);
            mAdapter.notifyDataSetChanged();

        }
        catch (Exception wx)
        {

        }

    }

    private String getSuffix(String filePath)
    {
        // Splits on literal dots and keeps the last piece. "plan.v2.docx" gives ".docx", while a
        // name with no dot, such as "readme", gives ".readme", which matches no icon key.
        String[] contents = filePath.split("\\.");
        return "." + contents[contents.length - 1];
    }

    /**
     * 解析数据
     */
    private void parseFileData(JSONArray response)
    {
        // Unlike the object parser, it fills a fresh list and leaves source alone. It sets no icon
        // or fileType, and since addAll sits after the try, rows read before a parse failure are
        // still shown.
        List<FileItem> sources = new ArrayList<FileItem>();
        try
        {
            int size = response.length();
            for (int i = 0; i < size; i++)
            {
                JSONObject jo = response.getJSONObject(i);
                FileItem item = new FileItem();
                item.setTitle(jo.getString("name"));
                item.setId(jo.getString("id"));
                item.setType(1);
                item.setUploader(jo.getString("uploader"));
                item.setSize(jo.getString("size"));
                item.setUploadTime(jo.getString("uploadTime"));
                item.setPath(Constant.FUNCTION_URL() + jo.getString("path"));
                sources.add(item);

            }
        }
        catch (Exception wx)
        {

        }
        mAdapter.addAll(sources);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id)
    {
        // Returning false leaves the long press unconsumed, so nothing happens on it.
        return false;
    }

    /**
     * Posts userId and folderType to the same count endpoint as requestFileNum. The handlers only
     * dismiss the loader, and a failure also shows the server-error toast.
     */
    private void requestLastFileData()
    {

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", MyOAApp.getInstance().getAccount()
                    .getUserId());
            jsonObject.put("folderType", String.valueOf(type - 1));
            MyJsonHttpResponseHandler handler = new MyJsonHttpResponseHandler()
            {

                @Override
                public void onSuccess(JSONObject response)
                {
                    super.onSuccess(response);
                    dismissLoadImg();

                }

                @Override
                public void onFailure(Throwable error)
                {
                    super.onFailure(error);
                    dismissLoadImg();
                    showToast(R.string.oa_server_err);
                }

            };
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().FILES_NUM_URL())
                    .content(jsonObject.toString()).build()
                    .execute(handler);

        }
        catch (Exception e)
        {
        }
    }

    private void toSearch()
    {
        // An empty title is sent as is. The response goes through the same parser as the listing,
        // while source keeps the full listing.
        String title = searchET.getText().toString();
        // The keyboard is hidden and the loader shown before the request is built.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
        showLoadImg();
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", MyOAApp.getInstance().getAccount()
                    .getUserId());
            jsonObject.put("webId", MyOAApp.getInstance().getAccount().getWebId());
            jsonObject.put("folderType", String.valueOf(type - 1));
            jsonObject.put("title", title);

            // Same folderId rule as requestFileData: a one-character id is sent as "-1".
            if (folderId.length() == 1)
            {
                jsonObject.put("folderId", "-1");
            }
            else
            {
                jsonObject.put("folderId", folderId);
            }

            MyJsonHttpResponseHandler handler = new MyJsonHttpResponseHandler()
            {

                @Override
                public void onSuccess(JSONObject response)
                {
                    super.onSuccess(response);
                    dismissLoadImg();
                    if (getActivity() != null)
                    {
                        // parseFileData clears and fills whatever list source refers to, so it is
                        // handed an empty list here. The results reach the adapter, then the full
                        // listing is put back.
                        List<FileItem> full = source;
                        source = new ArrayList<FileItem>();
                        parseFileData(response);
                        source = full;
                        dismissLoadImg();
                    }

                }

                @Override
                public void onFailure(Throwable error)
                {
                    // Unlike requestFileData, these handlers do not check getActivity() before
                    // dismissing the loader or showing the toast.
                    super.onFailure(error);
                    dismissLoadImg();
                    showToast(R.string.oa_server_err);
                }

            };

            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().FILE_SEARCH_NEW_URL()).content(jsonObject.toString()).build()
                    .execute(handler);

        }
        catch (Exception e)
        {
        }
    }

}
