/*
 * Shows a grid of menu entries for starting work items and opens the chosen one. The grid is
 * filled from one of three sources picked by the "TYPE_BEGIN" setting: a remote request to the
 * fragment's url, a list already held by ApiUtil, or a fixed list built from resources. Tapping an
 * entry whose id is "0" requests its link with the user id appended, marks the returned flowInfo
 * with isFQ, and hands it to WordTool. That happens at once when there is no PDF or the PDF is
 * already on disk, or after a download dialog finishes. initView must run before initData, because
 * initData fills the adapter that initView creates.
 */
package cn.com.quarelor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.CommonUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.MenuGridAdapter;
import cn.com.quarelor.oa.fragment.BaseFragment;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.CacheUrlModel;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.LineGridView;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads title and url from its arguments in onCreate, so it must be created with a Bundle holding
 * both keys.
 */
public class MyStartFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Shown as the action bar caption by the home action.
     */
    private String title;
    /**
     * Address of the remote column request, and also the key under which its response is cached.
     */
    private String url;
    /**
     * Retry button, shown only after the remote column request fails or returns an unusable body.
     */
    private TextView requestBtn;

    private LineGridView grid2;
    private MenuGridAdapter gridAdapter2;

    /**
     * Columns per grid row, raised to 4 on pads; it also divides the screen width to size each
     * cell.
     */
    private int lineColumns = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so a fragment created without arguments fails
        // here.
        title=getArguments().getString("title");
        url=getArguments().getString("url");

        if (Constant.PAD_FLAG()) {
            lineColumns = 4;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View group = inflater.inflate(R.layout.fragment_mystart, container, false);
        // Order matters: the adapter is built in initView, and the loading view is set up before
        // initData may call showLoadImg.
        initView(group);
        initLoadImg((TextView) group.findViewById(R.id.load));
        initData();
        // Back action: getTitle returns null so only the caption from getTitleMsg appears, and a
        // tap goes back.
        setHomeAction(new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return title;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }
        });
        return group;
    }

    private void initData() {
        try {
            // A missing TYPE_BEGIN falls back to 0, which means the remote request.
            if (0 == Constant.getValue("TYPE_BEGIN", 0)) {
                requestBeginColumns();
            } else if (2 == Constant.getValue("TYPE_BEGIN", 0)) {
                // Type 2 reuses the list ApiUtil kept from an earlier successful remote request.
                gridAdapter2.addAll(ApiUtil.getInstance().getBeginColumn());
                gridAdapter2.notifyDataSetChanged();
            } else {
                List<MenuItem> beginMenu = new ArrayList<MenuItem>();
                try {

                        // Fixed list: entry i takes its label from this array and its icon and
                        // workflow id from position i of the two arrays below.
                        String[] workMenuString = getResources().getStringArray(
                                cn.com.quarelor.oa.R.array.oa_myprojects);
                        // Icons line up by position with the labels; some icons repeat.
                        int[] icon = new int[]{R.drawable.oa_task_2,
                                R.drawable.oa_task_6, R.drawable.oa_task_7,
                                R.drawable.oa_task_1, R.drawable.oa_task_4,
                                R.drawable.oa_icon_done, R.drawable.oa_task_5,
                                R.drawable.oa_task_2, R.drawable.oa_task_3,
                                R.drawable.oa_task_7};

                        // Workflow ids line up by position with the labels, each becoming the
                        // itemId of that entry's link.
                        String[] workFlowIsMap = new String[]{"5764F15F-6A97-422B-A42F-E0B39994F843",
                                "47B5ACC7-0C30-46C1-A3EF-601E766149D4",
                                "BEFCE429-1195-473D-B064-4F95FEB2E74B",
                                "138D6DA4-BEBA-4FCB-849A-E7A5DD6C724B",
                                "6CD93D99-3A19-4ABD-B9B4-A1B190E15127",
                                "66F15E6E-7E6E-4EE9-B2EB-F8C9952F0035",
                                "970D00DD-94C0-475C-B6CE-2987E1F478D4",
                                "4499399D-B748-45A7-A44B-868111D5B836",
                                "E511CECC-7B6A-43A7-887D-5D27439ABA8E",
                                "FD851078-9CAB-4DA9-BDA5-B68593A27DB4"};

                        for (int i = 0; i < workMenuString.length; i++) {
                            MenuItem item = new MenuItem(icon[i], workMenuString[i]);
                            // Id "0" is the only id that pick acts on, so every fixed entry is
                            // openable.
                            item.setId("0");
                            // The link already carries a query string, so open can append more
                            // parameters with "&".
                            item.setLinkUrl(Constant.WORKFLOW_URL()
                                    + "table_getFirstOfMoblie.do?itemId=" + workFlowIsMap[i]
                                    + "&needFj=0");
                            beginMenu.add(item);
                        }



                } catch (Exception e) {
                }
                // If building failed part way, the entries added before the exception are still
                // shown.
                gridAdapter2.addAll(beginMenu);
                gridAdapter2.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestBeginColumns() {
        Logger.w("====sss===" + url);
        // Both callbacks below dismiss this loader, whichever way the request ends.
        showLoadImg();
        OkHttpUtils.getInstance()
                .get()
                .url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        dismissLoadImg();
                        try {
                            // Expects the body shape {"data":{"content":[...]}}; any other shape
                            // lands in the catch and shows the retry button.
                            JSONArray array = response.getJSONObject("data")
                                    .getJSONArray("content");
                            // Stores the columns in ApiUtil so a later TYPE_BEGIN of 2 can read
                            // them back without a request.
                            ApiUtil.getInstance().initBeginColumn(array);

                            gridAdapter2.addAll(ApiUtil.getInstance().getBeginColumn());
                            gridAdapter2.notifyDataSetChanged();

                            // 缓存
                            CacheUrlModel.addUrlCache(url, response.toString());

                        } catch (Exception e) {
                            // The callback can arrive after the fragment has left its activity, so
                            // the view is touched only while attached.
                            if(getActivity()!=null){
                                requestBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        dismissLoadImg();
                        // The toast needs both an added fragment and an activity for getString and
                        // the context.
                        if(isAdded()&&getActivity()!=null){
                            ToastUtil.showMessage(getActivity(), getString(R.string.oa_server_err));
                        }
                        if (getActivity() != null) {
                            requestBtn.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * Retry hides the button first and then repeats the remote request, which shows it again if it
     * fails.
     */
    View.OnClickListener onReauestListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestBtn.setVisibility(View.GONE);
            requestBeginColumns();
        }
    };


    private void initView(View group) {
        requestBtn= (TextView) group.findViewById(R.id.request);
        requestBtn.setOnClickListener(onReauestListener);

        grid2 = (LineGridView) group.findViewById(R.id.level_3);
        grid2.setNumColumns(lineColumns);
        grid2.setShow_line(false);
        gridAdapter2 = new MenuGridAdapter(getActivity());
        // Width and height are the same, giving square cells; for example a 1080 px wide screen
        // with 3 columns gives 360 px cells.
        gridAdapter2.setWidth(CommonUtils.getWidthPixels(getActivity())
                / lineColumns);
        gridAdapter2.setHeight(CommonUtils.getWidthPixels(getActivity())
                / lineColumns);
        gridAdapter2.setLoadImage(true);
        grid2.setAdapter(gridAdapter2);
        grid2.setFocusable(false);
        // The adapter forwards cell clicks to onClick below, which reads the MenuItem from the
        // clicked view's tag.
        gridAdapter2.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // The clicked view's tag must be a MenuItem, or the cast throws.
        pick((MenuItem) v.getTag());
    }

    private void pick(MenuItem item){
        // The id must be numeric, or parseInt throws; items with any id other than 0 are ignored.
        int id = Integer.parseInt(item.getId());
            if (id == 0) {
                open(item);
            }
    }
    private void open(final MenuItem item) {


        showLoadImg();
        // Appends the URL-encoded user id and fixed flags to the item's link, which must already
        // contain "?".
        String url = item.getLinkUrl()
                        + "&userId=" + URLEncoder.encode(MyOAApp.getInstance()
                        .getAccount().getUserId()) + "&jsonType=new&needImage=1";

        OkHttpUtils.getInstance()
                .get()
                .url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        super.onSuccess(object);
                        try {
                            dismissLoadImg();
                            // A missing flowInfo or pdfurl throws into the catch below, which
                            // shows the server-error toast.
                            JSONObject flowInfo = object
                                    .getJSONObject("flowInfo");
                            // The flag is written into flowInfo before it is passed on, so the
                            // receiver sees isFQ set to "true".
                            flowInfo.put("isFQ", "true");
                            String path = object.getString("pdfurl");
                            // An empty pdfurl opens the item without a document, using the
                            // four-argument call.
                            if (TextUtils.isEmpty(path)) {
                                WordTool.turntoWorkPard(getActivity(),
                                        item.getTitle(), flowInfo,
                                        object.toString());

                            } else {
                                // The file name is everything after the last slash: "a/b/c.pdf"
                                // gives "c.pdf"; with no slash, lastIndexOf returns -1 and the
                                // whole path is kept.
                                String name = path.substring(
                                        path.lastIndexOf("/") + 1, path.length());
                                // A file of that name under FileUtil.getBasePath() is treated as
                                // already downloaded, so the item opens at once.
                                if (new File(FileUtil.getBasePath(), name)
                                        .exists()) {
                                    WordTool.turntoWorkPard(getActivity(),
                                            item.getTitle(), flowInfo,
                                            object.toString(), "");
                                } else {
                                    // Otherwise the PDF is fetched first, and the item is opened
                                    // only when the download finishes.
                                    downloadPdf(path, flowInfo, item.getTitle(),
                                            object.toString());
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isAdded() && getActivity() != null) {
                                ToastUtil.showMessage(getActivity(),
                                        getString(R.string.oa_server_err));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        // Clears the loader on failure too, so it never stays on screen.
                        dismissLoadImg();
                        if (isAdded() && getActivity() != null) {
                            ToastUtil.showMessage(getActivity(),
                                    getString(R.string.oa_server_err));
                        }
                    }
                });
    }


    /**
     * Downloads the PDF through a dialog, then opens the item with the same five-argument call
     * used for an already cached file.
     */
    private void downloadPdf(String url,final JSONObject flowJson,final String title,final  String result) {
        FileItem file = new FileItem();
        file.setPath(url);
        // File type 2 is the value this fragment uses for PDF downloads.
        file.setFileType(2);
        new TwDownloadDialogBuilder(getActivity()).setFinishListener(new DownloadCallback() {
            @Override
            public void downloadFinish(FileItem file) {
                // Runs only after the dialog reports the download finished, reusing the captured
                // title, flow JSON and raw response.
                WordTool.turntoWorkPard(getActivity(),
                        title, flowJson,
                        result, "");
            }
        }).setTitle(R.string.oa_downloading).setData(file).create().show();
    }
}
