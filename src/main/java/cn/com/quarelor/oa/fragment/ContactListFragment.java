/*
 * Shows one contact group chosen by type: type 2 lists device contacts with a letter side bar, and
 * any other type shows a tree built from stored ContactModel rows. The tree is filled from the
 * local database, or from the server when the "model" flag is set or Refresh is tapped. Typing in
 * the search box switches the list to SearchAdapter, filtered from sources, the flat contact list
 * that each load path replaces. Tapping a row resolves a ContactModel and opens
 * ContactDetailFragment with it and the same type.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.adapter.LocalContactAdapter;
import cn.com.quarelor.oa.adapter.TreeViewAdapter;
import cn.com.quarelor.oa.models.ContactModel;
import cn.com.quarelor.oa.models.TreeElement;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oalibrary.widgets.ListSideBar;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListFragment extends BaseFragment {
    /**
     * Created only when type is not 2, while localAdapter is created only when type is 2, so code
     * that uses one of them checks type first.
     */
    private TreeViewAdapter treeAdapter;
    private ListSideBar listSideBar;
    private TextView fastPosition;
    private SearchAdapter searchAdapter;
    private LocalContactAdapter localAdapter;
    private String title;
    private ListView lv;
    private int type;
    private EditText searchET;
    private ImageView deleteView;
    /**
     * True while a server request started in onCreate has not yet answered; onCreateView uses it
     * to decide whether the loading indicator stays visible.
     */
    private boolean loadImgFlag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
		type = getArguments().getInt("type");
        // An empty list is set first so a search finds nothing, rather than failing, before any
        // data has loaded.
        sources = new ArrayList<>();
        searchAdapter =new SearchAdapter(getActivity());
        if (type==2){
            // For device contacts the same list serves as both the adapter's data and the search
            // source.
            sources=ContactModel.selectLocalContact(getActivity());
            localAdapter=new LocalContactAdapter(getActivity(), sources);
        }else {
            loadImgFlag = getArguments().getBoolean("model");
            ArrayList<TreeElement> datas = new ArrayList<>();
            treeAdapter = new TreeViewAdapter(getActivity(), datas);
            // The flag is set by ContactFragment when the group's count was zero, so the tree is
            // fetched from the server instead of the database.
            if (loadImgFlag) {
                requestContactData();
            } else if (type == 0) {
                List<TreeElement> treeElement = ContactModel.getDepartTree();
                treeAdapter.addAll(treeElement);
                // Department contacts are stored with type 0 and personal contacts with type 1;
                // the same queries run again after a server refresh.
                sources=new Select().from(ContactModel.class).where("departId = ? and type=?", "",0).execute();
            } else{
                List<TreeElement> treeElement = ContactModel.getSelfTree();
                treeAdapter.addAll(treeElement);
                sources=new Select().from(ContactModel.class).where("type=?", 1).execute();
            }
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {
			
			@Override
			public String getTitle() {
				return null;
			}
			
			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}
			
			@Override
			public void performAction(View view) {
                //隐藏键盘
                if (searchET!=null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The search field's window token tells the input method which window's
                    // keyboard to close.
                    imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
                }
                onBackPressed();
			}
			
			@Override
			public String getTitleMsg() {
				return title;
			}
		});
        if (type!=2) {
            // Refresh re-runs requestContactData for the current type and is offered only for the
            // tree views.
            addRightAction(new ActionBar.Action() {
                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public void performAction(View view) {
                    requestContactData();
                }

                @Override
                public String getTitle() {
                    return getString(R.string.oa_refresh);
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }
            });
        }
		
		View view = inflater.inflate(R.layout.oa_contact_list, container, false);

        initSearch(view);
        
        listSideBar=(ListSideBar) view.findViewById(R.id.fast_scroller);
        listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
        fastPosition=(TextView) view.findViewById(R.id.fast_position);
		lv = (ListView) view.findViewById(android.R.id.list);
        if (type!=2){
            // The indicator is hidden at once unless onCreate started a request, in which case the
            // response callbacks hide it.
            initLoadImg((TextView) view.findViewById(R.id.load));
            if (!loadImgFlag)
                dismissLoadImg();
            // The letter bar and its overlay are used only for device contacts, so they are hidden
            // for the tree.
            listSideBar.setVisibility(View.GONE);
            fastPosition.setVisibility(View.GONE);
            lv.setAdapter(treeAdapter);
        }else{
            lv.setAdapter(localAdapter);
            localAdapter.notifyDataSetChanged();
        }

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (type==2){
                    ContactModel item = (ContactModel) parent
                            .getItemAtPosition(position);
                    // A device row's pid is mapped to a raw contact id and the person is read
                    // again through getLocalPerson before the detail screen opens.
                    String rawId = ContactModel.lookupRawidByContactid(getActivity(),item.getPid());
                    ContactModel detail = ContactModel.getLocalPerson(getActivity(), rawId);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", detail);
                    bundle.putInt("type", type);
                    FragmentUtil.navigateTo(getFragmentManager(), new ContactDetailFragment(), bundle);
                }else {
                    Object obj=parent.getItemAtPosition(position);
                    ContactModel model;

                    // Search results and tree rows share this listener: search rows are
                    // ContactModel objects, while tree rows are TreeElement objects whose id is
                    // used to load the stored ContactModel row.
                    if (obj instanceof ContactModel){
                        model = (ContactModel) parent
                                .getItemAtPosition(position);
                    }else{
                    TreeElement element = (TreeElement) parent.getItemAtPosition(position);
                    //通过支持库ActiveAndroid查询
                        model= (ContactModel) new Select().from(ContactModel.class)
                                .where("Id=?", Long.valueOf(element.getId())).executeSingle();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", model);
                    bundle.putInt("type", type);
                    FragmentUtil.navigateTo(getFragmentManager(), new ContactDetailFragment(), bundle);
                }
			}
		});
		return view;
	}
    /**
     * Flat contact list searched by searchContact; it is replaced in onCreate and after each
     * successful server load.
     */
    private List<ContactModel> sources;

    private void initSearch(View view){
        searchET=(EditText)view.findViewById(R.id.search);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text puts the search adapter on the list and hides the letter bar.
                if (!TextUtils.isEmpty(searchET.getText())) {
                    lv.setAdapter(searchAdapter);
                    searchContact(searchET.getText().toString());
                    deleteView.setVisibility(View.VISIBLE);
                    listSideBar.setVisibility(View.GONE);
                }else{
                    // Clearing the text restores the adapter that matches the type.
                    if (type==2){
                        lv.setAdapter(localAdapter);
                        // the letter bar only works with the local contact list
                        listSideBar.setVisibility(View.VISIBLE);
                    }else {
                        lv.setAdapter(treeAdapter);
                    }
                    // The search results are cleared whenever the text becomes empty.
                    searchAdapter.clear();
                    searchAdapter.notifyDataSetChanged();
                    deleteView.setVisibility(View.GONE);
                }
            }
        });
        deleteView=(ImageView) view.findViewById(R.id.search_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which restores the normal list and
                // hides this button.
                searchET.setText("");
            }
        });

    }
    /**
     * A contact matches when its name contains the text exactly as typed, or when getAllLetter
     * starts with it ignoring case. For example, "zha" matches a contact whose getAllLetter is
     * "ZhangSan". The name test comes first, so each contact is added at most once.
     */
    private void searchContact(String content){
        List<ContactModel> list=new ArrayList<>();
        for (ContactModel model:sources){
            if (model.getName().contains(content)){
                list.add(model);
            }else{
                if (!TextUtils.isEmpty(model.getAllLetter())&&model.getAllLetter().toLowerCase().startsWith(content.toLowerCase())){
                    list.add(model);
                }
            }
        }
        searchAdapter.addAll(list);
        searchAdapter.notifyDataSetChanged();
    }
  //快速定位实现地方
  public class OnTouchingLetterChangedListenerImpl implements ListSideBar.OnTouchingLetterChangedListener{
	  @Override
	  public void onTouchingLetterChanged(String s) {
		  // The floating menu inherited from BaseFragment is closed before the list jumps to the
		  // touched letter.
		  if(floatingMenu != null && floatingMenu.isOpen()){
			  floatingMenu.close(true);
		  }
		  fastPosition.setText(s);
		  fastPosition.setVisibility(View.VISIBLE);
		  // scrollToString returns a negative value when no row matches the letter, and the list
		  // then stays where it is.
		  int position =localAdapter.scrollToString(s);
		  if (position >= 0) {
			  lv.setSelectionFromTop(position, 0);
		  }
	  }
	  


	@Override
	public void onTouchOver() {
		fastPosition.setText("");
		fastPosition.setVisibility(View.INVISIBLE);
	}
  }

	/**
	 * Row views come from oa_contact_items with the letter header and the second text line hidden;
	 * bindView sets the name and a fixed person icon.
	 */
	private class SearchAdapter extends EnhancedAdapter<ContactModel> {

        public SearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int pos) {
            ViewHolder vh = (ViewHolder) view.getTag();
            ContactModel model = getItem(pos);
            vh.name.setText(model.getName());
            //判断是否是市委特殊定制版本，
            if(Constant.APP().contains("市委")){
                vh.imgNoneRead.setVisibility(View.GONE);
            }
            vh.image.setImageResource(R.drawable.oa_icon_person);
        }

        @Override
        protected View newView(Context context, int pos, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.oa_contact_items, null);
            ViewHolder vh = new ViewHolder();
            View alphaView = view.findViewById(R.id.alpha);
            alphaView.setVisibility(View.GONE);
            vh.name = (TextView) view.findViewById(R.id.title);
            vh.image = (ImageView) view.findViewById(R.id.img);
            vh.imgNoneRead = (ImageView) view.findViewById(R.id.name);
            TextView textView=(TextView) view.findViewById(R.id.text);
            textView.setVisibility(View.GONE);
            view.setTag(vh);
            return view;
        }
        
        private class ViewHolder {
            TextView name;
            ImageView image;
            ImageView imgNoneRead;
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers type 2, where no tree adapter exists; the inherited floating menu
        // is handed to the tree adapter on each resume.
        if(treeAdapter != null) treeAdapter.setActionMenu(floatingMenu);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Called only when type is not 2. Type 0 posts the user id as JSON to the department URL, and
     * any other type sends a GET to the personal URL with the URL-encoded user id substituted. On
     * success the response is parsed and stored, the tree is rebuilt from storage, and sources is
     * reloaded with the query onCreate uses, so search sees the new data.
     */
    private void requestContactData(){
        showLoadImg();
        if (type==0){
            try {
                // JSONObject.put declares the checked JSONException, which is why this branch is
                // wrapped in try.
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                getHttpClient();

                OkHttpUtils.postString().url(ApiUtil.getInstance().DEPART_CONTACT_URL())
                        .content(jsonobj.toString()).build().execute(new MyJsonHttpResponseHandler(){

                    @Override
                    public void onSuccess(JSONArray arr) {
                        super.onSuccess(arr);
                        dismissLoadImg();
                        // The request has answered, so onCreateView no longer needs to keep the
                        // indicator visible.
                        loadImgFlag = false;
                        ContactModel.parseDepartContact(arr);
                        List<TreeElement> departTree = ContactModel.getDepartTree();
                        treeAdapter.addAll(departTree);
                        treeAdapter.notifyDataSetChanged();
                        // Same query as the type 0 path in onCreate, so search runs against the
                        // newly parsed department contacts.
                        sources=new Select().from(ContactModel.class).where("departId = ? and type=?", "",0).execute();
                        dismissLoadImg();
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        dismissLoadImg();
                        showToast(R.string.oa_server_err);
                        dismissLoadImg();
                        loadImgFlag = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            getHttpClient();

            // The personal URL is used as a format string, with the encoded user id substituted
            // into it.
            OkHttpUtils.get().url(String.format(ApiUtil.getInstance().SELF_CONTACT_URL(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()))).build().execute(new MyJsonHttpResponseHandler(){

                @Override
                public void onSuccess(JSONArray arr) {
                    super.onSuccess(arr);
                    dismissLoadImg();
                    loadImgFlag = false;
                    ContactModel.parseSelfContact(arr);
                    List<TreeElement> departTree = ContactModel.getSelfTree();
                    treeAdapter.addAll(departTree);
                    treeAdapter.notifyDataSetChanged();
                    // Same query as the personal path in onCreate.
                    sources=new Select().from(ContactModel.class).where("type=?", 1).execute();
                    dismissLoadImg();
                }
                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    // On failure the flag is cleared and a server error toast is shown.
                    loadImgFlag = false;
                    showToast(R.string.oa_server_err);
                    dismissLoadImg();
                }
            });
        }
    }

}
