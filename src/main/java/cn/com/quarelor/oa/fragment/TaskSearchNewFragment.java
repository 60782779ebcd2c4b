/*
 * Shows a searchable, paged list of workflow tasks and lets the user act on each row. onCreate
 * reads title and type from the arguments, builds a TaskCenterAdapter with listeners for its
 * favourite, get-back and status buttons, and registers a broadcast receiver that reloads the
 * first page. onCreateView wires the search box, the date-range pickers, the item-name chooser,
 * optional config-driven tabs and pull-to-refresh/load-more. Every load goes through
 * requestTaskData, which posts pageNum, type and the search fields; parseTaskData advances pageNum
 * only when a page returns rows. Most row actions post to a server endpoint and, on success, reset
 * pageNum to 0 and reload from the first page.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.speech.CbEditWindow;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.DateUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.SignEditPopuWin;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.tools.ToolBox;

import com.activeandroid.util.Log;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener itself, so row taps arrive in onItemClick. The loading indicator,
 * toast and HTTP client helpers used throughout (showLoadImg, dismissLoadImg, showToast,
 * getHttpClient) are inherited from BaseFragment.
 */
public class TaskSearchNewFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Endpoint for list loads. Filled from getMainTodoList on the first request while empty, then
	 * reused for every later request.
	 */
	private String url;
	private View emptyView;
	private XListView lv;
	/**
	 * Sent as the "column" parameter. It is reset to 0 before every fresh load and incremented in
	 * parseTaskData for each non-empty page. Example: a refresh returns 10 rows (pageNum becomes
	 * 1), then a load-more sends column=1.
	 */
	private int pageNum;
	/**
	 * Comes from the arguments and is sent as the "type" parameter. The tab listener for types 11
	 * and 12 overwrites it, and the value 38 switches the adapter to layout style 1.
	 */
	private int type;
    private TaskCenterAdapter adapter;
    private String title;
    /**
     * Any broadcast with the refresh action restarts paging at 0 and reloads with the spinner
     * shown, replacing the current rows.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d("TaskListFragment", "接收到广播");
            pageNum = 0;
            requestTaskData(true, true);
        }

    };

    private EditText searchET;
    /**
     * Set only when a search is submitted, so text typed but not submitted is not sent. It is
     * posted as "title" only while IS_SHOW_SERCH is 0.
     */
    private String searchTitle; // 搜索文本
    private ImageView oaSearchArrow;
    private LinearLayout search2, linSearchView, searchStartTime, searchEndTime;
    private RelativeLayout linSxMc;
    private TextView oaSxmc, txtStartTime, txtEndTime;
    private String msg;
    /**
     * Added to the request as "itemIds" only when non-null; otherwise the key is left out
     * entirely.
     */
    private String itemIds;
    private TimePickerView pvTime;
    /**
     * Written by searchOnClickListener just before the picker opens, so onTimeSelect knows which
     * TextView to fill.
     */
    private String searchTimeFlag; //0:start. 1:end
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is built here, before any views exist. Its select callback only touches
        // txtStartTime and txtEndTime when the user picks a date, and by then onCreateView has
        // assigned them.
        initTimePicker();
        // With no arguments, title stays null and type keeps its default of 0.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            type = getArguments().getInt("type");
        }
        adapter = new TaskCenterAdapter(getActivity());
        // Rows of type 38 use a different adapter layout, and the status listener routes them to
        // the urge dialog.
        if (38 == type) {
            adapter.setLayoutStyle(1);
        }
        adapter.setHideIcon(true);

        // The clicked view's tag is read as the row's TaskModel. favAction then adds or removes
        // the favourite depending on the model's current flag.
        adapter.setFavListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	TaskModel data= (TaskModel) v.getTag();
            	favAction(data);
            }
        });

        adapter.setGetBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   TaskModel data = (TaskModel) v.getTag();
			   // Checks run in a fixed order. An isInvalid of "0" does nothing. Model type 0 asks
			   // for a reason and uses the GC endpoint. isForceBack "1" uses the force-back call.
			   // Every other row uses the plain get-back request.
			   if ("0".equals(data.getIsInvalid())){
				   return;
			   }else if(data.getType()==0){
				   showGetBackDialog(data);   
			   } else if ("1".equals(data.getIsForceBack())) {
				   toForceBack(data);
			   } else {
				   toGetBack(data);
			   }
			   
			}
		});
        
        // Routes by model type. Types 8 and 2 go to recvTask. Types 9 and 10 go to showMore. Type
        // 13 opens the operation menu while its status is "0" and goes to showMore otherwise. Type
        // 38 opens the urge dialog. Any other type, or a view with no tag, does nothing.
        adapter.setStatusListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskModel data = (TaskModel) v.getTag();
				if (data != null) {
                    if (8 == data.getType() || 2 == data.getType()) {
						recvTask(data);
					} else if (9 == data.getType() || 10 == data.getType()) {
						showMore(data);
					} else if (13 == data.getType()) {
					    if ("0".equals(data.getStatus())) {
					        showOperate(data);
					    } else {
	                        showMore(data);
					    }
					} else if (38 == data.getType()) {
					    showCbSignDialog(data);
					    
					}

				}
			}
		});

		// The receiver is registered on the host activity, so onDestroy must unregister it through
		// the same activity.
		IntentFilter refreshIntent = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        getActivity().registerReceiver(refreshReceiver, refreshIntent);
    }

    /**
     * Opens a CbEditWindow prefilled with the row's message type, title, sender and time. The
     * confirmed text is sent as the urge content, and cancel does nothing.
     */
    private void showCbSignDialog(final TaskModel data) {
        CbEditWindow cb = new CbEditWindow(getActivity(), data.getMessage_type(),
                data.getTitle(), data.getSenderName(), data.getTime());
        cb.create(new CbEditWindow.SignCallBack() {

            @Override
            public void callBack(String name, int id) {
                addPressMsg(data, name);
            }

            @Override
            public void cancel() {

            }
        }).show();
    }

    /**
     * Posts form parameters naming the row's user, process and sender together with the current
     * user. Any non-empty response body is shown verbatim as the toast; an empty body shows a
     * failure message.
     */
    private void addPressMsg(TaskModel data, String content) {
        showLoadImg();
        Map<String, String> params = new HashMap<String, String>();
        params.put("pressContent", content);
        params.put("userId_wfp", data.getUserId());
        params.put("processId", data.getProcessId());
        params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        params.put("userName_wfp", data.getSenderName());

        getHttpClient();
        OkHttpUtils.post().url(ApiUtil.getInstance().addPressMsg()).params(params).build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        // Callbacks can arrive after the fragment is detached. Returning early
                        // avoids using a null activity for toasts and the reload.
                        if (getActivity() == null) {
                            return;
                        }
                        dismissLoadImg();
                        if (!TextUtils.isEmpty(content)) {
                            Utils.showToast(content, getActivity());
                        } else {
                            Utils.showToast("催办失败!", getActivity());
                        }
                        // The list is cleared and page 1 is reloaded whether the urge text came
                        // back or not, because both branches above fall through to this point.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(false, true);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (getActivity() == null) {
                            return;
                        }
                        dismissLoadImg();
                        Utils.showToast("催办失败，请重试!", getActivity());
                    }
                });
    }

    /**
     * isShowTip decides whether the spinner appears. refersh selects replace versus append in
     * parseTaskData and which XListView indicator loadFinish stops. The pull-up-to-load footer is
     * enabled only when exactly 10 rows come back; 10 rows allow another page, while 7 rows
     * disable it.
     */
    private void requestTaskData(boolean isShowTip, final boolean refersh) {
        if (TextUtils.isEmpty(url)) {
            url = ApiUtil.getInstance().getMainTodoList();
        }

        if (isShowTip) {
            showLoadImg();
        }

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("column", String.valueOf(pageNum));
            params.put("type", String.valueOf(type));
            // IS_SHOW_SERCH defaults to 0 here. When it is 1, onCreateView hides the search bar
            // and the title filter is not sent at all.
            if(Constant.getValue("IS_SHOW_SERCH", 0) == 0){
                params.put("title", TextUtils.isEmpty(searchTitle) ? "" : searchTitle);
            }
            // The date and item-name filters are read straight from the views, so this method
            // relies on onCreateView having run. Unset fields send whatever text the views hold.
            params.put("startTime", txtStartTime.getText().toString().trim());
            params.put("endTime", txtEndTime.getText().toString().trim());
            params.put("itemName", oaSxmc.getText().toString().trim());
            // The page size of 10 must match the row-count check in the success handler that
            // enables loading more.
            params.put("pagesize", String.valueOf(10));
            params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            if (itemIds != null) {
                params.put("itemIds", itemIds);
            }
            
            getHttpClient();
            OkHttpUtils.post().url(url).params(params).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray array) {
                    super.onSuccess(array);
                    dismissLoadImg();
                    try {
                        parseTaskData(array, refersh);
                        if (array.length() == 10) {
                            lv.setPullLoadEnable(true);
                        } else {
                            lv.setPullLoadEnable(false);
                        }
                    } catch (Exception e) {
                        loadFinish(refersh);
                        showToast(R.string.oa_server_err);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    loadFinish(refersh);
                    dismissLoadImg();
                    showToast(R.string.oa_server_err);
                }
            });
        } catch (Exception e) {
            dismissLoadImg();
            showToast(R.string.oa_server_err);
        }
    }

	/**
	 * 解析待办数据
	 * 
	 * @param data
	 * @param refersh
	 * @throws Exception
	 */
	private void parseTaskData(JSONArray data, boolean refersh) throws Exception {
		// The adapter converts the JSON into models using the current type, so a tab switch
		// changes how rows are parsed.
		List<TaskModel> postItems = adapter.parseTaskData(data, type);

		// A refresh hands rows to addAll, and a load-more hands them to addmore. An empty refresh
		// pins pageNum to 0, and an empty load-more leaves it unchanged. Example: the refresh
		// sends column=0 and gets 10 rows, so pageNum becomes 1; the load-more sends column=1,
		// gets 0 rows, and pageNum stays 1.
		if (refersh) {
			lv.removeAnimation();
			adapter.addAll(postItems);
			if (postItems.isEmpty()) {
				pageNum = 0;
			} else {
				pageNum += 1;
			}
		} else {
			adapter.addmore(postItems);
			if (!postItems.isEmpty()) {
				pageNum += 1;
			}
		}
		adapter.notifyDataSetChanged();
		loadFinish(refersh);
		// The empty view tracks the adapter's total count after the update, not the size of the
		// page just received.
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * These three fields are filled from the READ_TAB config only for types 11 and 12. types[i]
	 * holds the list type string for the tab at index i.
	 */
	private int tabSize = 0;
	private String[] types = null;
	private String[] documentTitles = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back action. It hides the soft keyboard using the search field's window token, then
        // finishes the host activity.
        ActionBar.Action homeAction = new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public void performAction(View view) {
                // hide soft key board
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
                getActivity().finish();
            }

            @Override
            public String getTitleMsg() {
                // The literal two-character sequence of backslash then n is removed; real newline
                // characters are left in the title.
                return title.replace("\\n", "");
            }

            @Override
            public String getTitle() {
                return null;
            }

        };
        setHomeAction(homeAction);

        View containeriew = inflater.inflate(R.layout.search_new_listview, container, false);
        emptyView = containeriew.findViewById(R.id.text);

		// Types 11 and 12 show a segment bar built from the READ_TAB JSON array. Each entry's
		// "title" and "icon" are resource field names, and "type" is the list type for that tab.
		// Any exception, such as bad JSON or a missing field, is printed and the segment is left
		// as it is.
		if (type == 11 || type == 12) {
			CustomSegment cs = (CustomSegment) containeriew.findViewById(R.id.main);
			cs.setVisibility(View.VISIBLE);
			try {
				String tabStr = Constant.getValue("READ_TAB");
				JSONArray array = new JSONArray(tabStr);
				tabSize = array.length();
				documentTitles = new String[tabSize];
				types = new String[tabSize];
				int[] drawables = new int[tabSize];
				for (int i = 0; i < tabSize; i++) {
					JSONObject json = array.getJSONObject(i);

					// Resource ids are looked up by name via reflection on another package's
					// generated R classes. getInt on these static fields ignores its argument.
					Class<?> stringClass = Class.forName("cn.com.quarelor.spbook.R$string");
					Field titleField = stringClass.getField(json.getString("title"));
					documentTitles[i] = getString(titleField.getInt(titleField));

					Class<?> drawableClass = Class.forName("cn.com.quarelor.spbook.R$drawable");
					Field drawableField = drawableClass.getField(json.getString("icon"));
					drawables[i] = drawableField.getInt(drawableField);

					types[i] = json.getString("type");
				}
				
				cs.initTabItems(tabSize);
				cs.initData(documentTitles, drawables);
				// The tab view's tag is an Integer index into types. Selecting a tab restarts
				// paging, switches the type and reloads with the spinner.
				cs.setDelegateListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) (v).getTag();
						pageNum = 0;
						type = Integer.parseInt(types[index]);
						requestTaskData(true, true);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        // Hides the search container when IS_SHOW_SERCH is 1. This is paired with requestTaskData,
        // which then omits the title parameter.
        if(Constant.getValue("IS_SHOW_SERCH", 0)==1){
            containeriew.findViewById(R.id.search).setVisibility(View.GONE);
        }
        searchET = (EditText) containeriew.findViewById(R.id.search_bar);
        search2 = (LinearLayout) containeriew.findViewById(R.id.search2);
        // List types 20, 21, 24 and 25 have no advanced-search toggle.
        if (type == 20 || type == 21 ||
                type == 24 || type == 25) {
            search2.setVisibility(View.GONE);
        }
        oaSearchArrow = (ImageView) containeriew.findViewById(R.id.oa_search_arrow);
        linSearchView = (LinearLayout) containeriew.findViewById(R.id.search_view);
        searchStartTime = (LinearLayout) containeriew.findViewById(R.id.search_start_time);
        // Both date rows share one listener, which tells start from end by the clicked view's id.
        searchStartTime.setOnClickListener(searchOnClickListener);
        searchEndTime = (LinearLayout) containeriew.findViewById(R.id.search_end_time);
        searchEndTime.setOnClickListener(searchOnClickListener);
        txtStartTime = (TextView) containeriew.findViewById(R.id.start_time);
        txtEndTime = (TextView) containeriew.findViewById(R.id.end_time);
        linSxMc = (RelativeLayout) containeriew.findViewById(R.id.lin_sxmc);
        oaSxmc = (TextView) containeriew.findViewById(R.id.oa_sxmc);
        containeriew.findViewById(R.id.search2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView();
            }
        });
        
        // The chosen item name only fills oaSxmc and starts no request. It is sent as "itemName"
        // with the next search or load.
        linSxMc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> sxmcList = ToolBox.getInstance().getItemList();
                final String[] items = sxmcList.toArray(new String[sxmcList.size()]);
                new TwDialogBuilder(getActivity()).setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                oaSxmc.setText(items[which]);
                            }
                        }).create().show();
            }
        });
        
        // Returns false for anything that is neither the IME search action nor an Enter key, so
        // default handling continues. For Enter, the search runs only on ACTION_UP, so the down
        // and up events do not fire two requests. The IME search action with no key event also
        // runs the search.
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH
                        && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                if(event!=null&& event.getAction() == KeyEvent.ACTION_UP){
                    pageNum = 0;
                    showLoadImg();
                    searchTitle = searchET.getText().toString().trim();
                    // Loading more is switched off until the response decides again from its row
                    // count.
                    lv.setPullLoadEnable(false);
                    requestTaskData(true, true);
                }else if(actionId == EditorInfo.IME_ACTION_SEARCH && event == null){
                    pageNum = 0;
                    showLoadImg();
                    searchTitle = searchET.getText().toString().trim();
                    lv.setPullLoadEnable(false);
                    requestTaskData(true, true);
                }
                return true;
            }
        });
        // Same submission path as the keyboard search. In addition, it collapses the advanced
        // panel with the push-out animation when the panel is open.
        containeriew.findViewById(R.id.search_go_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNum = 0;
                showLoadImg();
                searchTitle = searchET.getText().toString().trim();
                lv.setPullLoadEnable(false);
                if (linSearchView != null && linSearchView.getVisibility() == View.VISIBLE) {
                    oaSearchArrow.setImageResource(R.drawable.oa_arrow_down);
                    linSearchView.setAnimation(AnimationUtils.loadAnimation(getActivity(),
                            R.anim.oa_push_top_out));
                    linSearchView.setVisibility(View.GONE);
                }
                requestTaskData(true, true);
            }
        });

        // The loading indicator is bound to the layout's load view and hidden until a request
        // shows it.
        initLoadImg((TextView) containeriew.findViewById(R.id.load));
        dismissLoadImg();

        // Loading more starts disabled. A pull-down refresh restarts at page 0 without the
        // spinner, and a load-more appends using the current pageNum.
        lv = (XListView) containeriew.findViewById(android.R.id.list);
        lv.setTransitionEffect(0);
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageNum = 0;
                requestTaskData(false, true);
            }

            @Override
            public void onLoadMore() {
                requestTaskData(false, false);
            }
        });
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        return containeriew;
    }

	/**
	 * Builds a date-only picker in dialog mode: the boolean array shows year, month and day and
	 * hides hour, minute and second. The chosen date is written to the start field when
	 * searchTimeFlag is "0" and to the end field otherwise.
	 */
	private void initTimePicker() {//Dialog 模式下，在底部弹出
        pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                if("0".equals(searchTimeFlag)){
                    txtStartTime.setText(DateUtil.getDateDayFormat(date));
                }else{
                    txtEndTime.setText(DateUtil.getDateDayFormat(date));
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        android.util.Log.i("pvTime", "onTimeSelectChanged");
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .setContentTextSize(20)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        android.util.Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build();

        // In dialog mode, the content container is stretched to full width and pinned to the
        // bottom, and the window gets a slide animation, bottom gravity and a 0.3 dim.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window window = mDialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim);//修改动画样式
                window.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                window.setDimAmount(0.3f);//设置半透明
            }
        }
    }
	
    /**
     * The start-date row sets the flag to "0", and any other view sets it to "1", before the
     * picker opens.
     */
    View.OnClickListener searchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.search_start_time) {
                searchTimeFlag = "0";
            } else {
                searchTimeFlag = "1";
            }
            pvTime.show(v);
        }
    };
    
    /**
     * Toggles the advanced panel. A GONE panel is shown with the up arrow and push-in animation.
     * Any other visibility hides it with the down arrow and push-out animation.
     */
    private void showSearchView() {
        if (linSearchView != null && linSearchView.getVisibility() == View.GONE) {
            oaSearchArrow.setImageResource(R.drawable.oa_arrow_up);
            linSearchView.setAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.oa_push_top_in));
            linSearchView.setVisibility(View.VISIBLE);
        } else {
            oaSearchArrow.setImageResource(R.drawable.oa_arrow_down);
            linSearchView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.oa_push_top_out));
            linSearchView.setVisibility(View.GONE);
        }
    }

    /**
     * A refresh stops the pull-down header and stamps the refresh time. A load-more stops only the
     * footer.
     */
    private void loadFinish(boolean refersh) {
        if (refersh) {
            lv.stopRefresh();
            lv.setRefreshTime(Utils.getTime());
        } else {
            lv.stopLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the list rather than the adapter. Positions with no TaskModel
        // return early below.
        final TaskModel data = (TaskModel) parent.getItemAtPosition(position);

        if (data == null) {
            return;
        }
        // This local type is the row's model type and shadows the fragment's list type field.
        int type = data.getType();
        // Type -1 opens BqFragment with the row's comment JSON. Type 16 opens its PDF path in
        // WebActivity. For types 0, 1, 3 and 4, an isInvalid of "0" asks to confirm deletion and
        // stops there. All other rows fall through to the mail or document handling below.
        if (-1 == data.getType()) {
            Bundle bundle = new Bundle();
            bundle.putString("sub", data.getCommentJson());
            FragmentUtil.navigateToInNewActivity(getActivity(), BqFragment.class, bundle);
            return;
        } else if (16 == type) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("title", "详情");
            intent.putExtra("urladdress", data.getPdfPath());
            getActivity().startActivity(intent);
            return;
        } else if (0 == type || 1 == type
                || 3 == type || 4 == type) {
            if ("0".equals(data.getIsInvalid())) {
                new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention)
                        .setMessage("该文件已作废，是否确定删除?")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delPost(data);
                            }
                        }).setNegativeButton(R.string.oa_cancel, null).create().show();
                return;
            }
        }

        // Rows with a message id are turned into a MailItem and opened in MailDetailFragment. The
        // icon is the sent icon for message type "1" and the received icon otherwise, and the date
        // prefers sendTime over time.
        if (!TextUtils.isEmpty(data.getMessageId())) {
            // 将此数据转为邮件格式
            int iconRes = R.drawable.oa_mail_icon_rec;
            if (data.getMessage_type().equals("1")) {
                iconRes = R.drawable.oa_mail_icon_sent;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("drawable", iconRes);
            MailItem item = new MailItem();
            item.title = data.getTitle();
            if (!TextUtils.isEmpty(data.getSendTime())) {
                item.date = data.getSendTime();
            } else {
                item.date = data.getTime();
            }
            item.messageId = data.getMessageId();
            item.otherName = data.getPostName();
            bundle.putInt("drawable", iconRes);
            bundle.putSerializable("model", item);
            bundle.putBoolean("refersh", true);
            FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, bundle);

        } else {
            // Rows without a message id go to WordTool.callHand. The flag is true for message type
            // "2"; otherwise it is true for every model type except 0.
            if ("2".equals(data.getMessage_type())) {
                WordTool.callHand(getActivity(),"", data, true);
            } else {
                WordTool.callHand(getActivity(), "", data, !(0 == data.getType()));
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. It must use the same activity, or the receiver
        // stays registered after the fragment is gone.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * A row with no step index stops at a toast before any request. The URL template depends on
     * whether the app label contains either of two configured names; that variant also appends the
     * process id.
     */
    private void toGetBack(final TaskModel data) {
        if (TextUtils.isEmpty(data.getStepIndex())) {
            Utils.showToast("暂且无法收回", getActivity());
            return;
        }
    	showLoadImg();
    	String url ;
    	if(Constant.APP().contains("市府办oa")||Constant.APP().contains("市委办oa")){
    		url = String.format(ApiUtil.getInstance().ZFB_RECYCLE_TASK_URL(), data.getInstanceId(), data.getStepIndex(), MyOAApp.getInstance().getAccount().getUserId(), data.getStatus(),data.getProcessId());
    	}else {
    		url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), data.getInstanceId(), data.getStepIndex(), MyOAApp.getInstance().getAccount().getUserId(), data.getStatus());
    	}
    	getHttpClient();
    	OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

    		@Override
    		public void onSuccess(String content) {
    			try {
    				dismissLoadImg();
    				// Matching is by substring and "yes" is tested first, so a body containing
    				// both words counts as success. A body with neither only hides the spinner.
    				if (content.contains("yes")) {
    					Utils.showToast("收回成功", getActivity());
    					adapter.clear();
    					adapter.notifyDataSetChanged();
    	                pageNum = 0;
    	                requestTaskData(false, true);  
    				} else if (content.contains("no")) {
    					Utils.showToast("无法收回", getActivity());
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}

    		@Override
    		public void onFailure(Throwable error) {
    			try {
    				error.printStackTrace();
    				Utils.showToast("请求服务器失败", getActivity());
    				dismissLoadImg();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	});

    }
    
    /**
     * Used for type 0 rows. It collects a free-text reason with the drag button hidden and sends
     * it to toGetBackGC; cancel does nothing.
     */
    private void showGetBackDialog(final TaskModel data){
        SignEditWindow ew = new SignEditWindow(getActivity(), "",null,false,false,true);
        ew.hideDragBtn();
        ew.create(new SignEditWindow.SignCallBack() {
            @Override
            public void callBack(String name, int id) {
                toGetBackGC(data, name);
            }

            @Override
            public void cancel() {

            }
        }).show();
    }
    
    /**
     * Posts a JSON body with the process id and the trimmed reason. A body containing "success"
     * clears the list and reloads page 1, and one containing "fail" shows a refusal. If building
     * the JSON throws, the error is printed and the request is still sent.
     */
    private void toGetBackGC(final TaskModel data,String reson){
        showLoadImg();
        JSONObject param = new JSONObject();
        try {
            param.put("processId", data.getProcessId());
            param.put("sendbackReason", reson.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
     
        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().RECYCLE_TASK_URL_GC()).content(param.toString()).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    dismissLoadImg();
                    if (content.contains("success")) {
                        Utils.showToast("退回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(false, true);  
                    } else if (content.contains("fail")) {
                        Utils.showToast("无法退回", getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                try {
                    error.printStackTrace();
                    Utils.showToast("请求服务器失败", getActivity());
                    dismissLoadImg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } 
        });
    }
    
    // 强制拿回
    private void toForceBack(final TaskModel data) {
        showLoadImg();

        String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), data.getNowProcessId(), MyOAApp.getInstance().getAccount().getUserId());

        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    dismissLoadImg();
                    if (content.contains("yes")) {
                        Utils.showToast("拿回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(false, true);
                    } else if (content.contains("no")) {
                        Utils.showToast("无法拿回", getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                try {
                    error.printStackTrace();
                    Utils.showToast("请求服务器失败", getActivity());
                    dismissLoadImg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 我的收藏
    private void favAction(final TaskModel data) {
    	
    	try {
			JSONObject json = new JSONObject();
			json.put("instanceId", data.getInstanceId());
			json.put("workFlowId", data.getWorkFlowId());
			json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			if (data.isFav()) {
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().cancelFav()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
	                @Override
	                public void onSuccess(String content) {
	                    try {
	                        if ("1".equals(content)) {
	                            Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
	                            data.setIsFav(false);
	    					    adapter.notifyDataSetChanged();
	                        } else {
	                            Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
	                        }
	                    } catch (Exception e) {
	}
	                }

	    			@Override
	    			public void onFailure(Throwable error) {
	    				super.onFailure(error);
	    			}
	    		});
			} else {
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().toFav()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
	                @Override
	                public void onSuccess(String content) {
	                    try {
	                        if ("2".equals(content)) {
	                            Utils.showToast(getString(R.string.oa_faved), getActivity());
	                            data.setIsFav(true);
	    					    adapter.notifyDataSetChanged();
	                        } else {
	                            Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
	                        }
	                    } catch (Exception e) {
	}
	                }

	    			@Override
	    			public void onFailure(Throwable error) {
	    				super.onFailure(error);
	    			}
	    		});
			}
		} catch (Exception e) {
		}
    
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Builds the choice labels from each itemList entry's "vc_sxmc" and reads "vc_xxlx" into
     * icons. With FORWARD_MODE 1, a single entry is submitted at once without a dialog, using the
     * "lcid" variant when getJrdb is "1"; several entries open a picker. Otherwise, a picker
     * always opens and the choice goes to recvToDo. A null or empty list does nothing.
     */
    private void showMore(final TaskModel data) {
        try {
            if (data.getItemList() == null || data.getItemList().length() == 0) {
                return;
			}
			String[] items = new String[data.getItemList().length()];
			final int[] icons = new int[data.getItemList().length()];
			for (int i = 0; i < items.length; i++) {
				JSONObject objItem = data.getItemList().getJSONObject(i);
				items[i] = objItem.getString("vc_sxmc");
                icons[i] = objItem.getInt("vc_xxlx");
			}
			if (Constant.getValue("FORWARD_MODE", 0) == 1) {
				if (items.length == 1) {// 只有一项，默认收取办理
					try {
                        if (data.getJrdb().equals("1")) {
                            recvAndToDoTz(data, data.getItemList().getJSONObject(0).getString("id"),data.getItemList().getJSONObject(0).getString("lcid"));
                        } else {
                            recvAndToDo(data, data.getItemList().getJSONObject(0).getString("id"));
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					new TwDialogBuilder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {// 事项
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
                                        if (data.getJrdb().equals("1")) {
                                            recvAndToDoTz(data, data.getItemList().getJSONObject(which).getString("id"),data.getItemList().getJSONObject(which).getString("lcid"));
                                        } else {
                                            recvAndToDo(data, data.getItemList().getJSONObject(which).getString("id"));
                                        }
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).create().show();
				}
			} else {
				new TwDialogBuilder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {// 事项
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							recvToDo(data, data.getItemList().getJSONObject(which).getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).create().show();
			}
        } catch (Exception e) {
        }
    }
    
    /**
     * Posts the row id, the chosen item id, the process id and lcid as workFlowId. Any body other
     * than "noNode" counts as success: it reloads, calls updateInvalid, then parses the body as
     * JSON for WordTool.callHand. A non-JSON body throws only after the toast and reload, and is
     * printed.
     */
    private void recvAndToDoTz(final TaskModel data, final String itemName, String lcid) {
        showLoadImg();
        try {
            JSONObject object = new JSONObject();
            object.put("id", data.getId());
            object.put("itemId", itemName);
            object.put("processId", data.getProcessId());
            object.put("workFlowId", lcid);
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            OkHttpUtils.getInstance();
            OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_URL_GC_TZ()).content(object.toString()).build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            if (getActivity() == null) {
                                return;
                            }
                            try {
                                dismissLoadImg();
                                if (!"noNode".equals(content)) {
                                    Utils.showToast("收取办理成功!", getActivity());
                                    pageNum = 0;
                                    updateInvalid(data);
                                    requestTaskData(true, true);
                                    WordTool.callHand(getActivity(), new JSONObject(content));
                                } else {
                                    Utils.showToast("收取办理失败!", getActivity());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            dismissLoadImg();
                            Utils.showToast("转待办失败，请重试!", getActivity());
                        }
                    });
        } catch (JSONException e) {
            dismissLoadImg();
            Utils.showToast("转待办失败，请重试!", getActivity());
        }
    }

    // 将收取办理事项信息置为不可用
    private void updateInvalid(final TaskModel data) {
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(String.format(ApiUtil.getInstance().UPDATE_UPDATEINVALID(), data.getId())).build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            if ("sucess".equals(content)) {

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        dismissLoadImg();
                        Utils.showToast("转待办失败，请重试!", getActivity());
                    }
                });
    }

    /**
     * A body of "inner" means the row was already handled and only triggers a reload. "noNode"
     * means failure. Anything else is success and is parsed as JSON to open the document after the
     * reload starts.
     */
    private void recvAndToDo(final TaskModel data, final String itemName) {
        showLoadImg();
        try {
            JSONObject object = new JSONObject();
            object.put("id", data.getId());
            object.put("itemId", itemName);
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            OkHttpUtils.getInstance();
            OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_URL_GC()).content(object.toString()).build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            if (getActivity() == null) {
                                return;
                            }
                            try {
                                dismissLoadImg();
                                if ("inner".equals(content)) {
                                    Utils.showToast("请勿重复办理!", getActivity());
                                    pageNum = 0;
                                    requestTaskData(true, true);
                                } else if (!"noNode".equals(content)) {
                                    Utils.showToast("收取办理成功!", getActivity());
                                    pageNum = 0;
                                    requestTaskData(true, true);
                                    WordTool.callHand(getActivity(), new JSONObject(content));
                                } else {
                                    Utils.showToast("收取办理失败!", getActivity());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            dismissLoadImg();
                            Utils.showToast("转待办失败，请重试!", getActivity());
                        }
                    });
        } catch (JSONException e) {
            dismissLoadImg();
            Utils.showToast("转待办失败，请重试!", getActivity());
        }
    }

    /**
     * Type 13 rows go to the JSON-based variant. Other rows post form data, using uid as docguid
     * and falling back to processId when uid is null.
     */
    private void recvToDo(final TaskModel data, String itemName) {
        if (13 == data.getType()) {
            recvToDoGC(data, itemName);
            return;
        }
        
        showLoadImg();
        Map<String, String> params = new HashMap<String, String>();
        params.put("docguid", data.getUid() == null ? data.getProcessId() : data.getUid());
        params.put("itemId", itemName);
        params.put("userId", MyOAApp.getInstance().getAccount().getUserId());

        getHttpClient();
        OkHttpUtils.post().url(ApiUtil.getInstance().RECV_TO_DO_URL()).params(params).build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            dismissLoadImg();
                            // Checked in order: "inner" reloads with a duplicate notice, any body
                            // containing "fail" is a failure, and anything else is success and
                            // must parse as a JSON object.
                            if ("inner".equals(content)) {
                                Utils.showToast("请勿重复办理!", getActivity());
                                pageNum = 0;
                                requestTaskData(true, true);
                            } else if (content.contains("fail")) {
                                Utils.showToast("转待办失败!", getActivity());
                            } else {
                                Utils.showToast("转待办成功!", getActivity());
                                pageNum = 0;
                                requestTaskData(true, true);
                                WordTool.callHand(getActivity(), new JSONObject(content));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        dismissLoadImg();
                        Utils.showToast("转待办失败，请重试!", getActivity());
                    }
                });
    }

    /**
     * Sends both the row's own itemId and the item chosen in the picker, the latter as itemId2.
     * Only the exact body "noNode" counts as failure.
     */
    private void recvToDoGC(final TaskModel data, String itemName2) {
        showLoadImg();
        try {
            JSONObject object = new JSONObject();
            object.put("id", data.getId());
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            object.put("processId", data.getProcessId());
            object.put("itemId", data.getItemId());
            object.put("itemId2", itemName2);

            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_HANDLE_URL()).content(object.toString()).build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            if (getActivity() == null) {
                                return;
                            }
                            try {
                                dismissLoadImg();
                                if (!"noNode".equals(content)) {
                                    Utils.showToast("收取办理成功!", getActivity());
                                    pageNum = 0;
                                    requestTaskData(true, true);
                                    WordTool.callHand(getActivity(), new JSONObject(content));
                                } else {
                                    Utils.showToast("收取办理失败!", getActivity());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            dismissLoadImg();
                            Utils.showToast("收取办理失败，请重试!", getActivity());
                        }
                    });
        } catch (JSONException e) {
            dismissLoadImg();
            Utils.showToast("收取办理失败，请重试!", getActivity());
        }
    }

    /**
     * Deletes the single row by its instance id under the key "ids", posting the map as a JSON
     * string to the workflow base URL. Success requires the body to contain "success" and is
     * followed by a reload from page 1.
     */
    private void delPost(final TaskModel data) {
        showLoadImg();
        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", data.getInstanceId());
        params.put("userid", MyOAApp.getInstance().getAccount().getUserId());

        getHttpClient();
        OkHttpUtils.postString().url(Constant.WORKFLOW_URL() + "table_delectChecked.do")
                .content(new JSONObject(params).toString()).build().execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        if (getActivity() == null) {
                            return;
                        }
                        dismissLoadImg();
                        if (content.contains("success")) {
                            pageNum = 0;
                            requestTaskData(true, true);
                            Utils.showToast("提交成功!", getActivity());
                        } else {
                            Utils.showToast("提交失败!", getActivity());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (getActivity() == null) {
                            return;
                        }
                        dismissLoadImg();
                        Utils.showToast("提交失败，请重试!", getActivity());
                    }
                });
    }

    // 收取列表中的操作
    private void showOperate(final TaskModel data) {
        String[] items = { "收取办理", "仅收取", "拒收" };
        new TwDialogBuilder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int index) {
                switch (index) {
                case 0:
                    showMore(data);
                    break;
                case 1:
                    recvTaskGC(data, "1");
                    break;
                case 2:
                    showRecvTaskGCMsg(data);
                    break;
                default:
                    break;
                }
            }
        }).create().show();
    }

    /**
     * Holds the last rejection reason entered. recvTaskGC reads it only for status "4", so it must
     * be set before that call, which showRecvTaskGCMsg does.
     */
    private String recvTaskMsg = "";// 拒收

    // 拒收理由弹出框
    private void showRecvTaskGCMsg(final TaskModel data) {
        final SignEditPopuWin ew = new SignEditPopuWin(getActivity(), "", "拒收理由录入", false, false, false, false);
        ew.create(new SignEditPopuWin.SignCallBack() {
            @Override
            public void callBack(String name, int id) {
                recvTaskMsg = name;
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入拒收理由!");
                } else {
                    recvTaskGC(data, "4");
                    ew.destory();
                    ew.dismiss();
                }
            }

            @Override
            public void cancel() {

            }
        }).show();
    }

    /**
     * Sends a one-element JSON array. msg labels the toasts: "4" is reject, "1" is receive only,
     * and any other status, including "" from recvTask, is receive. Success requires the body to
     * be a JSON object whose "success" is "yes"; a non-JSON body shows the failure toast.
     */
    private void recvTaskGC(final TaskModel data, String status) {
        showLoadImg();
        try {
            JSONObject object = new JSONObject();
            object.put("id", data.getId());
            object.put("processId", data.getProcessId());
            object.put("itemId", data.getItemId());
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            object.put("status", status);

            // msg is a field, so the callbacks read whatever label the latest call left in it when
            // the response arrives.
            msg = "收取";
            if ("4".equals(status)) {
                msg = "拒收";
                object.put("rejectReason", recvTaskMsg);
            } else if ("1".equals(status)) {
                msg = "仅收取";
            }

            JSONArray array = new JSONArray();
            array.put(object);
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().TASK_RECV_URL_GC()).content(array.toString())
                    .build().execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            if (getActivity() == null) {
                                return;
                            }
                            dismissLoadImg();
                            try {
                                if ("yes".equals(new JSONObject(content).getString("success"))) {
                                    Utils.showToast(msg + "成功!", getActivity());
                                    pageNum = 0;
                                    requestTaskData(true, true);
                                } else {
                                    Utils.showToast(msg + "失败!", getActivity());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.showToast(msg + "失败!", getActivity());
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            if (getActivity() == null) {
                                return;
                            }
                            dismissLoadImg();
                            Utils.showToast(msg + "失败，请重试!", getActivity());
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 2 rows with RECV_MORE set to 1 open the operation menu while status is "0" and showMore
     * otherwise. Without RECV_MORE, they go straight to recvTaskGC with an empty status. All other
     * rows post their process id as recId, and success needs "success" in the body.
     */
    private void recvTask(final TaskModel data) {
        if (2 == data.getType()) {
            if (Constant.getValue("RECV_MORE", 0) == 1) {
            	// 收取列表中的操作
            	if ("0".equals(data.getStatus())) {
            		showOperate(data);
            	}else {
            		 showMore(data);
            	}
               
            } else {
                recvTaskGC(data, "");
            }
            return;
        }

        showLoadImg();
        Map<String, String> params = new HashMap<String, String>();
        params.put("recId", data.getProcessId());
        params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        getHttpClient();
        OkHttpUtils.post().url(ApiUtil.getInstance().TASK_RECV_URL()).params(params).build()
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        if (getActivity() == null) {
                            return;
                        }
                        dismissLoadImg();
                        if (content.contains("success")) {
                            Utils.showToast("收取成功!", getActivity());
                            pageNum = 0;
                            requestTaskData(true, true);
                        } else {
                            Utils.showToast("收取失败!", getActivity());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (getActivity() == null) {
                            return;
                        }
                        dismissLoadImg();
                        Utils.showToast("收取失败，请重试!", getActivity());
                    }
                });
    }



}
