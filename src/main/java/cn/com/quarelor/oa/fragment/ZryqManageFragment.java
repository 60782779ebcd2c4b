/*
 * Shows a paged list of entries fetched from the ZRYQ_LIST_URL endpoint in a pull-to-refresh list,
 * and opens each entry either as a web page or as a PDF attachment. The first view creation,
 * pull-to-refresh and load-more all go through requestNotifyData, and parseJsonArray fills the
 * adapter and moves the shared page counter. A tap on an entry without a path marks it read,
 * fetches its detail HTML through getAttachment, and checkAttachment pulls a URL and file name
 * from it for openFile. openFile downloads the file into the base folder when no local copy
 * exists, then opens it.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.NotifyAdapter;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.word.util.DisplayUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZryqManageFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private XListView lv;
    private NotifyAdapter mAdapter;
    private int page = 0;
    private String title;
    private String type;
    private boolean firstLoad;

    private Map<String, String> getPostEntity() {
        Map<String, String> map = new HashMap<>();
        map.put("columnId", "0");
        map.put("pageNum", String.valueOf(page));
        map.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        return map;
    }

    private String getPostEntity(String keyword) {
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("keyword", keyword);
            object.put("pageNum", String.valueOf(page));
            object.put("type", type);
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            return object.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so this fragment must be created with an
        // arguments bundle; "type" falls back to "zryq" when absent.
        title = getArguments().getString("title");
        type = getArguments().getString("type", "zryq");
        mAdapter = new NotifyAdapter(getActivity());
        mAdapter.setHideIcon(true);
        // The adapter's feedback button carries its NotifyModel as the view tag; the cast here
        // relies on that.
        mAdapter.setFeedbackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyModel model = (NotifyModel) v.getTag();
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", model.getTitle());
                intent.putExtra("urladdress", Constant.FUNCTION_URL() + model.getPath());
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHomeAction(new ActionBar.Action() {

            @Override
            public String getTitleMsg() {
                return title;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        addRightAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_search;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public void performAction(View view) {
                Bundle b = new Bundle();
                b.putString("title", title);
                b.putString("type", type);
                // The search screen gets the same title and type so its requests and header match
                // this list.
                FragmentUtil.navigateToInNewActivity(getActivity(), ZryqManageSearchFragment.class, b);
            }
        });
        View rootView = inflater.inflate(R.layout.oa_search_listview, container, false);
        // The layout's built-in search bar is hidden because searching happens on the separate
        // screen opened by the right action.
        rootView.findViewById(R.id.search_bar).setVisibility(View.GONE);
        lv = (XListView) rootView.findViewById(android.R.id.list);
        lv.setDividerHeight(DisplayUtil.convertDIP2PX(1));
        lv.setOnItemClickListener(this);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes parseJsonArray clear the adapter before adding the
                // fresh first page.
                page = 0;
                requestNotifyData(false);
            }

            @Override
            public void onLoadMore() {
                requestNotifyData(false);
            }
        });
        lv.setAdapter(mAdapter);
        // Load-more stays off until parseJsonArray sees a full page of at least 10 rows.
        lv.setPullLoadEnable(false);
        // Transition effects on the list are turned off only when the APP_NAME value contains this
        // text.
        if (Constant.getValue("APP_NAME").contains("高淳")) {
            lv.setTransitionEffect(0);
        }
        // firstLoad lives on the fragment instance, so if the view is recreated, the initial
        // request and loading image are not repeated.
        if (!firstLoad) {
            TextView loadText = (TextView) rootView.findViewById(R.id.load);
            initLoadImg(loadText);
            firstLoad = true;
            requestNotifyData(true);
        }
        return rootView;
    }

    /**
     * Ends both XListView indicators after a pull-triggered request, whether it succeeded or
     * failed, and stamps the refresh time.
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(Utils.getTime());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotifyModel model = (NotifyModel) parent.getItemAtPosition(position);
        if (model == null)
            return;

        // Entries with a path open as a web page at FUNCTION_URL plus that path. Entries without
        // one are marked read in the cache and in the model, then their detail is fetched to find
        // an attachment.
        if (!TextUtils.isEmpty(model.getPath())) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("title", model.getTitle());
            intent.putExtra("urladdress", Constant.FUNCTION_URL() + model.getPath());
            getActivity().startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            OACache.getInstance().addCache(((NotifyModel) parent.getItemAtPosition(position)).getNid());
            model.setIsRead(1);
            getAttachment(model);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts artId and userId as a JSON string. Any exception while building the request is
     * swallowed, and no loading image is shown in that case.
     */
    private void getAttachment(NotifyModel model) {
        try {
            JSONObject object = new JSONObject();
            object.put("artId", model.getNid());
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            showLoadImg();
            String url = ApiUtil.getInstance().ZRYQ_DETAIL_URL();
            getHttpClient();
            OkHttpUtils.postString().url(url).content(object.toString()).build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String html) {
                            // The fragment may already be detached when the response arrives;
                            // checkAttachment needs the activity for toasts and for opening files.
                            if (getActivity() != null)
                                checkAttachment(html);
                            dismissLoadImg();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            super.onFailure(error);
                            dismissLoadImg();
                        }
                    });
        } catch (Exception e) {

        }
    }

    private boolean checkAttachment(String html) {
        Pattern p = Pattern.compile("openFile\\('(.*)\\);");
        Matcher m = p.matcher(html);
        if (m.find()) {
            String str = m.group();
            str = str.replace("openFile(", "").replace("'", "");
            String url = str.substring(0, str.length() - 2);
            String[] arr = url.split(",");
            if (arr.length == 2) {
                openFile(arr[0], arr[1]);
                return true;
            } else {
                Utils.showToast(getString(R.string.oa_read_file_error), getActivity());
                return false;
            }
        }
        return false;
    }

    public void openFile(String url, String name) {
        LogsUtil.saveLog("notify url:" + url);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name))
            return;
        try {
            // The name arrives URL-encoded. If decoding fails, the raw name is kept.
            name = URLDecoder.decode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final FileItem data = new FileItem();
        data.setPath(url);
        data.setTitle(name);
        // The local target is the decoded name under the base folder. isInsideFolder rejects names
        // such as "../x.pdf" that would resolve outside it.
        data.setFileType(2);

        final File localFile = new File(FileUtil.getBasePath(), name);
        if (!isInsideFolder(new File(FileUtil.getBasePath(), "."), localFile)) {
            Utils.showToast(getString(R.string.oa_read_file_error), getActivity());
            return;
        }
        // Only URLs ending in .pdf, in any letter case, are opened. Other types show a message and
        // stop before any download.
        if (!data.getPath().toLowerCase().endsWith(".pdf")) {
            showToast("该文件不支持在线阅读，请使用电脑端下载查看");
            return;
        }
        // An existing local copy is opened directly, so a file already fetched is not downloaded
        // again.
        if (localFile.exists()) {
            FileUtil.openFile(getActivity(), name, localFile, false, true);
        } else {
            new TwDownloadDialogBuilder(getActivity()).setTitle(R.string.oa_downloading).setData(data).setFinishListener(new DownloadCallback() {
                @Override
                public void downloadFinish(FileItem file) {
                    String url = file.getPath();
                    String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                    File temp = new File(FileUtil.getBasePath(), fileName);
                    temp.renameTo(localFile);
                    FileUtil.openFile(getActivity(), localFile.getName(), localFile, false, true);
                }
            }).create().show();
        }
    }

    /**
     * Both paths are canonicalised, so "..", "." and symlinks are resolved before comparing.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            // The trailing separator stops a sibling such as "/base2/x" from passing as inside
            // "/base".
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * showLoading is true only for the first load, which uses the full-screen loading image. Pull
     * actions pass false and end the list indicators instead. The body is the keyword JSON with an
     * empty keyword plus the current page and type.
     */
    private void requestNotifyData(final boolean showLoading) {
        String url = ApiUtil.getInstance().ZRYQ_LIST_URL();
        getHttpClient();
        OkHttpUtils.postString().url(url).content(getPostEntity(""))
                .build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray array) {
                try {
                    JSONObject object = array.getJSONObject(0);
                    // The response is expected as an array whose first object holds the rows under
                    // "data". Parse errors are only printed, and loading still ends below.
                    parseJsonArray(object.getJSONArray("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (showLoading)
                    dismissLoadImg();
                else
                    onLoad();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (showLoading)
                    dismissLoadImg();
                else
                    onLoad();
            }
        });
    }

    private void parseJsonArray(JSONArray array) throws Exception {
        int count = array.length();
        // An empty page 0 leaves the current list untouched. An empty later page means the end was
        // reached, so load-more is switched off and a notice is shown.
        if (array.length() == 0) {
            if (page != 0) {
                lv.setPullLoadEnable(false);
                showToast(R.string.oa_last_msg_info);
            }
            return;
        }
        // Page 0 replaces the list, and later pages append to it.
        if (page == 0)
            mAdapter.clear();

        for (int i = 0; i < count; i++) {
            JSONObject json = array.getJSONObject(i);
            NotifyModel model = new NotifyModel();
            model.setTitle(json.getString("title"));
            model.setNid(json.getString("id"));
            model.setTime(json.getString("date"));
            model.setAuthor(json.getString("author"));
            model.setIsRead(json.optInt("isRead"));
            // "path" and "sffk" default to "" when missing, and an empty path sends a tap down the
            // attachment branch of onItemClick.
            model.setPath(!json.has("path") ? "" : json.getString("path"));
            model.setIsfx(!json.has("sffk") ? "" : json.getString("sffk"));
            model.setTypeName(json.optString("typeName"));

            // Rows the server reports as read are also recorded in the shared read cache.
            if (model.getIsRead() == 1)
                OACache.getInstance().addCache(model.getNid());
            mAdapter.addItem(model);
        }
        mAdapter.notifyDataSetChanged();
        // Example: a first response of 10 rows sets page to 1 and enables load-more, so the next
        // request sends pageNum "1". If that response has 4 rows, they are appended, load-more is
        // disabled and page stays 1.
        if (count < 10)
            lv.setPullLoadEnable(false);
        else {
            page++;
            lv.setPullLoadEnable(true);
        }
    }
}
