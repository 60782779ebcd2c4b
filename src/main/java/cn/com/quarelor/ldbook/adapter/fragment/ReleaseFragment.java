/*
 * Runs an article editor screen with a header (cover image, title, introduction) and a list of
 * text, image and video items. The fragment-level list holds the items, and every change is pushed
 * into the inner adapter by handing it the whole list again. New items come from the bottom option
 * buttons and from onActivityResult. Title and text edits come back as a TextEvent through
 * EventBus, and cover changes come back as a SetCoverEvent. In edit mode the article is loaded
 * from the CMS server first. On submit, combine turns the items into a marker string and an
 * ordered file list, then hands both to FileSetActivity.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.FileSetActivity;
import cn.com.quarelor.ldbook.ImagesGridActivity;
import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.event.BaseEvent;
import cn.com.quarelor.ldbook.event.TextEvent;
import cn.com.quarelor.ldbook.model.ContentBean;
import cn.com.quarelor.ldbook.model.ImageItem;
import cn.com.quarelor.ldbook.model.ParagraphModel;
import cn.com.quarelor.ldbook.tools.AndroidImagePicker;
import cn.com.quarelor.ldbook.tools.FileUtils;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;

import com.activeandroid.util.Log;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Stays false when no arguments are given; with arguments, onCreate reads "isEdit" and
     * defaults it to true if the key is absent.
     */
    private boolean isEdit = false;

    /**
     * Sent as the query parameter in getData when the editor opens an existing article.
     */
    private String messageId = "";
    //图片选择
    public static final int REQ_IMAGE = 1433;
    /**
     * Request code for the system video picker, handled by the REQ_VIDEO branch of
     * onActivityResult.
     */
    public static final int REQ_VIDEO = 1434;
    /**
     * Request code for picking the cover; its result replaces the cover's temp path and the first
     * list item's path.
     */
    public static final int REQ_CORVER_IMAGE = 1435;
    private TextView addTitleView;
    private ImageView addView;
    private LinearLayout optionView;
    private SimpleDraweeView image;
    private EditText introduction;
    private ListView listView;
    /**
     * Created in onCreate, so it already exists when initView attaches it to the ListView.
     */
    private ItemAdapter adapter;

    /**
     * Holds 10000 plus the adapter position of the image item whose icon was tapped, and doubles
     * as that request code. For example, tapping position 3 gives 10003, and a matching result
     * updates list index 10003 - 10000 = 3.
     */
    private int dynamic_code = 0;

    /**
     * The item list that drives the screen; the adapter keeps its own copy, refilled by each
     * addAll call.
     */
    private List<ContentBean> list = new ArrayList<>();

    /**
     * Cover entry: imgpath is the original or server path, and tempPath, when non-empty, is
     * preferred by combine.
     */
    private ContentBean coverBean;

    /**
     * Output of combine: the marker string describing the cover and each paragraph in list order.
     */
    private String msgContentStr = "";
    /**
     * Output of combine: the cover file first, then one entry per image or video item, in the same
     * order as their markers.
     */
    private List<ParagraphModel> tempList = new ArrayList<>();

    /**
     * Paragraph array parsed from the server's "msgcontentarr" string in getData.
     */
    private JSONArray msgcontentarr = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onUserEvent receives TextEvent and SetCoverEvent; it is paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            isEdit = getArguments().getBoolean("isEdit", true);
            messageId = getArguments().getString("messageId");
        }
        adapter = new ItemAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment container supplies the layout parameters.
        View rootView = inflater.inflate(R.layout.fragment_release, null);
        initView(rootView);
        return rootView;
    }

    public void initView(View rootView) {

        ImageView input_version = (ImageView) rootView.findViewById(R.id.input_version);
        // The back icon closes the whole host activity, not just this fragment.
        input_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ImageView add_img = (ImageView) rootView.findViewById(R.id.add_img);
        add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title is checked before the introduction, and combine only runs once both are
                // non-blank after trimming.
                if(TextUtils.isEmpty(addTitleView.getText().toString().trim())){
                    Utils.showToast("标题不能为空", getActivity());
                    return;
                }
                if(TextUtils.isEmpty(introduction.getText().toString().trim())){
                    Utils.showToast("导读不能为空", getActivity());
                    return;
                }
                // Must run before the extras below are filled, because it rebuilds msgContentStr
                // and tempList from the current items and cover.
                combine();
                Intent intent = new Intent(getActivity(), FileSetActivity.class);
                intent.putExtra("msgTitle", addTitleView.getText().toString());
                intent.putExtra("introduction", introduction.getText().toString());
                intent.putExtra("musicid", "");
                intent.putExtra("msgContentStr", msgContentStr);
                // The list's order matches the file indices written into the names by combine.
                intent.putExtra("fileMap", (Serializable)tempList);
                startActivity(intent);
                // The editor closes after handing off, so going back from FileSetActivity does not
                // return here.
                getActivity().finish();
            }
        });

        // The cover, title, introduction and music/cover buttons live in a list header, so they
        // scroll together with the items.
        View header = getActivity().getLayoutInflater().inflate(R.layout.header_content_listview, null);
        //顶部封面
        image = (SimpleDraweeView) header.findViewById(com.zhihu.matisse.R.id.image);
        //标题
        addTitleView = (TextView) header.findViewById(R.id.addTitleView);
        ImageView addMusicView = (ImageView) header.findViewById(R.id.addMusicView);
        ImageView editCoverView = (ImageView) header.findViewById(R.id.editCoverView);
        introduction = (EditText) header.findViewById(R.id.introduction);

        listView = (ListView) rootView.findViewById(R.id.listView);
        // The header is added before setAdapter below, an ordering older ListView versions
        // require.
        listView.addHeaderView(header);
        //底部选项
        ImageView addTextView = (ImageView) rootView.findViewById(R.id.addTextView);
        ImageView addImgView = (ImageView) rootView.findViewById(R.id.addImgView);
        ImageView addVideoView = (ImageView) rootView.findViewById(R.id.addVideoView);
        addView = (ImageView) rootView.findViewById(R.id.addView);
        optionView = (LinearLayout) rootView.findViewById(R.id.optionView);

        //监听器
        addTitleView.setOnClickListener(this);
        addMusicView.setOnClickListener(this);
        editCoverView.setOnClickListener(this);
        addTextView.setOnClickListener(this);
        addImgView.setOnClickListener(this);
        addVideoView.setOnClickListener(this);
        addView.setOnClickListener(this);

        // Underlines the title text, marking it as tappable.
        addTitleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        listView.setAdapter(adapter);

        // Edit mode fills the header and list from the server; new articles get the bundled
        // default cover instead.
        if(isEdit){

            getData();
        } else {
            int imgResId = getResources().getIdentifier("top_pic_31", "drawable",
                    getActivity().getPackageName());
            Uri uri = Uri.parse("res:///" + imgResId);
            image.setImageURI(uri);

            // The drawable is written once as a JPEG at quality 100 into the external cache as
            // cover.jpg. An existing file is reused, and a write failure is only logged.
            Bitmap bmp = ((BitmapDrawable)getResources().getDrawable(imgResId)).getBitmap();
            String path = FileUtils.getExternalCacheDirectory(getActivity()) +
                    "/cover.jpg";
            File file = new File(path);
            if(!file.exists()){
                try {
                    OutputStream outStream = new FileOutputStream(path);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.close();
                } catch (Exception e) {
                    Log.e("TAG", "", e);
                }
            }

            // The cover starts as the cached default file with an empty temp path, so combine will
            // use this path.
            coverBean = new ContentBean(new File(path).getAbsolutePath(), "", 0);

            // The first content item is an image item pointing at the same default cover file; the
            // cover result in onActivityResult keeps it in step.
            list.add(addItem(1, 0, new File(path).getAbsolutePath()));
            adapter.addAll(list);
        }
    }

    /**
     * Dispatches the header and bottom-bar buttons registered in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editCoverView:
                // The cover picker uses select mode 0 with the "isCrop" extra, while adding images
                // uses mode 1 with no crop flag.
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                Intent intentCover = new Intent();
                intentCover.putExtra("isCrop", true);
                intentCover.setClass(getActivity(), ImagesGridActivity.class);
                // Started from the host activity, so this fragment's onActivityResult sees the
                // result only if the activity passes it on.
                getActivity().startActivityForResult(intentCover, REQ_CORVER_IMAGE);
                break;
            case R.id.addTitleView:
                //添加标题
                Bundle bundle1 = new Bundle();
                // Position -1 tells onUserEvent(TextEvent) that the edited text is the title, not
                // a list item.
                bundle1.putInt("position", -1);
                bundle1.putString("title", "编辑标题");
                FragmentUtil.navigateToInNewFragment(getActivity(), AddTextFragment.class, bundle1);

                break;
            case R.id.addTextView:
                //添加文字
                list.add(addItem(0, R.drawable.icon_text_big, null));
                adapter.addAll(list);

                break;
            case R.id.addImgView:
                //添加图片
                AndroidImagePicker.getInstance().setSelectMode(1);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                Intent intent = new Intent();
                intent.setClass(getActivity(), ImagesGridActivity.class);
                getActivity().startActivityForResult(intent, REQ_IMAGE);

                break;
            case R.id.addVideoView:
                //添加视频
                Intent intent1 = new Intent(Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent1.setType("video/*");
                getActivity().startActivityForResult(intent1, REQ_VIDEO);

                break;
            case R.id.addView:

                // Swaps the single add button for the row of option buttons; nothing here swaps
                // them back.
                addView.setVisibility(View.GONE);
                optionView.setVisibility(View.VISIBLE);

                break;
        }
    }

    private void combine(){

        tempList.clear();
        File coverFile;
        // A non-empty temp path (for example a cropped cover) wins over the original image path.
        if(TextUtils.isEmpty(coverBean.getTempPath())){
            coverFile = new File(coverBean.getImgpath());
        } else {
            coverFile = new File(coverBean.getTempPath());
        }

        // Files are renamed "file" plus their index plus the original extension, so a cover
        // "photo.png" becomes "file0.png".
        ParagraphModel coverModel = new ParagraphModel("file" + tempList.size() + coverFile.getName().substring
                (coverFile.getName().lastIndexOf(".")), coverFile);

        tempList.add(coverModel);

        StringBuffer sb = new StringBuffer();
        // Example: a text item "Hi" followed by an image with no caption gives
        // "@cover@#paragraph#Hi#paragraph#@img@", with the image as tempList entry 1.
        sb.append("@cover@");
        for(ContentBean model : list){
            switch (model.getType()){
                case 0:

                    sb.append("#paragraph#");
                    // Text content is appended without escaping; an empty text item still adds its
                    // "#paragraph#" marker.
                    sb.append(model.getContent());

                    break;
                case 1:

                    sb.append("#paragraph#");
                    sb.append("@img@");

                    // The caption part "#text#..." is written only when the image has content.
                    if(!TextUtils.isEmpty(model.getContent())) {
                        sb.append("#text#");
                        sb.append(model.getContent());
                    }
                    File imgFile = new File(model.getImgpath());

                    // tempList.size() is taken before the add, so a second image after the cover
                    // is named "file1" plus its extension, even when text items come between them.
                    ParagraphModel imgModel = new ParagraphModel("file" + tempList.size() + imgFile.getName().substring
                            (imgFile.getName().lastIndexOf(".")), imgFile);

                    tempList.add(imgModel);

                    break;
                case 2:

                    sb.append("#paragraph#");
                    sb.append("@video@");

                    // Videos follow the same layout as images, with "@video@" in place of "@img@".
                    if(!TextUtils.isEmpty(model.getContent())) {
                        sb.append("#text#");
                        sb.append(model.getContent());
                    }

                    File videoFile = new File(model.getImgpath());

                    ParagraphModel videoModel = new ParagraphModel("file" + tempList.size() + videoFile.getName().substring
                            (videoFile.getName().lastIndexOf(".")), videoFile);

                    tempList.add(videoModel);
                    break;
            }
        }
        msgContentStr = sb.toString();
    }

    /**
     * Type 0 (text) keeps only the icon resource. Type 1 (image) uses the path when resId is 0 and
     * the resource otherwise. Type 2 (video) always uses the path and ignores resId. Any other
     * type returns null. Content always starts empty.
     */
    private ContentBean addItem(int type, int resId, String imgPath){
        if(type == 0){
            return new ContentBean(resId, "", type);
        } else if(type == 1){
            if(resId == 0){
                return new ContentBean(imgPath, "", type);
            } else
                return new ContentBean(resId, "", type);
        } else if(type == 2){
            return new ContentBean(imgPath, "", type);
        }

        return null;
    }



    /**
     * Routes picker results by request code. The fixed codes add or replace items, and any other
     * code is compared against dynamic_code for a per-item image swap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQ_IMAGE){

            // New images are read from the first source present: a single "photoPath" extra, an
            // "images" path list, or else the picker's own selected images.
            if (resultCode == Activity.RESULT_OK) {
                //返回图片数据
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("photoPath"))) {

                    // Each picked image becomes a new type 1 item appended at the end of the list.
                    list.add(addItem(1, 0, data.getStringExtra("photoPath")));
                }
                else if(data != null && data.getSerializableExtra("images") != null){

                    List<String> paths = (List<String>) data.getSerializableExtra("images");

                    for(String path : paths){
                        list.add(addItem(1, 0, path));
                    }
                }
                else {
                    List<ImageItem> imgs = AndroidImagePicker.getInstance().getSelectedImages();
                    if (imgs.size() > 0) {
                        for (int i = 0; i < imgs.size(); i++) {

                            list.add(addItem(1, 0, imgs.get(i).path));
                        }
                    }
                }

                adapter.addAll(list);
            }
        } else if(requestCode == REQ_VIDEO){

            // The content resolver below needs the activity, so a detached fragment drops the
            // result.
            if (getActivity() == null) {
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                // The picked content URI is resolved to a file path by querying its DATA column
                // and reading the first row.
                Uri uri = data.getData();
                String[] filePathColumns = {MediaStore.Video.Media.DATA};
                Cursor c = getActivity().getContentResolver().query(uri, filePathColumns, null,
                        null, null);
                c.moveToFirst();
                int columnIndext = c.getColumnIndex(filePathColumns[0]);
                String mVideoFilePath = c.getString(columnIndext);
                // The video path is stored as the item's image path; the resource argument is
                // ignored for type 2.
                list.add(addItem(2, R.drawable.icon_text_big, mVideoFilePath));
                adapter.addAll(list);
                c.close();
            }
        } else if(requestCode == REQ_CORVER_IMAGE){

            if (resultCode == Activity.RESULT_OK) {

                // Evicts any cached image for the returned path, so a reused path does not show
                // the old picture.
                if(data != null && !TextUtils.isEmpty(data.getStringExtra("photoPath")))
                    Fresco.getImagePipeline().evictFromCache(Uri.parse(data.getStringExtra("photoPath")));

                if (data != null && !TextUtils.isEmpty(data.getStringExtra("photoPath"))) {

                    // Only the temp path changes, so combine now uploads the picked file while
                    // imgpath keeps its previous value.
                    coverBean.setTempPath(data.getStringExtra("photoPath"));

                    image.setImageURI(Uri.parse("file://" + data.getStringExtra("photoPath")));

                    // Mirrors the new cover into the first list item, matching the default cover
                    // item that initView adds.
                    if(list.size() > 0)
                    list.get(0).setImgpath(data.getStringExtra("photoPath"));

                }

                adapter.addAll(list);
            }
        } else {

            // Replaces the image of the item at dynamic_code - 10000. When several paths arrive,
            // each overwrites the same item, so the last one stays.
            if(requestCode == dynamic_code){
                if (resultCode == Activity.RESULT_OK) {
                    //返回图片数据
                    if (data != null && !TextUtils.isEmpty(data.getStringExtra("photoPath"))) {

                        list.get(dynamic_code - 10000).setImgpath(data.getStringExtra("photoPath"));
                    }
                    else if(data != null && data.getSerializableExtra("images") != null){

                        List<String> paths = (List<String>) data.getSerializableExtra("images");

                        for(String path : paths){
                            list.get(dynamic_code - 10000).setImgpath(path);
                        }
                    }
                    else {
                        List<ImageItem> imgs = AndroidImagePicker.getInstance().getSelectedImages();
                        if (imgs.size() > 0) {
                            for (int i = 0; i < imgs.size(); i++) {

                                list.get(dynamic_code - 10000).setImgpath(imgs.get(i).path);
                            }
                        }
                    }

                    adapter.addAll(list);
                }
            }
        }

    }

    /**
     * Loads an existing article by messageId and fills the header and list once the response
     * arrives on the handler's callback.
     */
    private void getData(){
        // The server base comes from the "CMS_URL" setting and is also prefixed to every relative
        // image path below.
        String url = cn.com.quarelor.oa.tools.Constant.getValue("CMS_URL") + "/TrueCMS/articleController/getArticleContent.do?messageId=" + messageId;

        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);

                        try {
                            JSONObject msgAll = response.getJSONObject("msgAll");

                            // The cover is shown from the server URL, and coverBean gets that URL
                            // as imgpath with an empty temp path.
                            image.setImageURI(cn.com.quarelor.oa.tools.Constant.getValue("CMS_URL") + msgAll.getString("headImg"));

                            coverBean = new ContentBean(cn.com.quarelor.oa.tools.Constant.getValue("CMS_URL") + msgAll.getString("headImg"), "", 0);

                            JSONObject msgAllMap = response.getJSONObject("msgAllMap");

                            addTitleView.setText(msgAllMap.getString("msgtitle"));

                            introduction.setText(msgAllMap.getString("introduction"));

                            // The paragraph array arrives as a JSON string inside msgAllMap, so it
                            // is parsed a second time here.
                            msgcontentarr = new JSONArray(msgAllMap.getString("msgcontentarr"));

                            if(msgcontentarr != null){

                                for(int i = 0; i < msgcontentarr.length(); i++){
                                    JSONObject jobj = msgcontentarr.getJSONObject(i);

                                    String type = jobj.getString("type");

                                    ContentBean bean = null;

                                    // 保存段落信息到集合
                                    if (type.equals("text")) {
                                        // Each entry's "type" decides the item type, and its
                                        // "text" field becomes the item's content.
                                        bean = addItem(0, R.drawable.icon_text_big, null);
                                        bean.setContent(jobj.getString("text"));

                                    } else if (type.equals("img")) {

                                        bean = addItem(1, 0, cn.com.quarelor.oa.tools.Constant.getValue("CMS_URL") + jobj.getString("img"));
                                        bean.setContent(jobj.getString("text"));

                                    } else if(type.equals("video")){

                                        // Video entries take their path from the "img" field, just
                                        // as image entries do.
                                        bean = addItem(2, R.drawable.icon_text_big, cn.com.quarelor.oa.tools.Constant.getValue("CMS_URL") + jobj
                                                .getString("img"));
                                        bean.setContent(jobj.getString("text"));
                                    }

                                    // Items are appended one by one and the adapter is refilled
                                    // each time, so a JSONException part-way keeps the entries
                                    // already added.
                                    list.add(bean);
                                    adapter.addAll(list);

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
    }

    /**
     * Handles text returned from AddTextFragment on the main thread, since it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(TextEvent event) {
        // Position -1 updates the title; any other value is a list index. Empty content is ignored
        // in both cases, so this path cannot clear a text.
        if(event.getPosition() == -1){
            //编辑标题

            if(!TextUtils.isEmpty(event.getContent()))
            addTitleView.setText(event.getContent());

        } else {
            //编辑文字

            if(!TextUtils.isEmpty(event.getContent())) {
                list.get(event.getPosition()).setContent(event.getContent());
                adapter.addAll(list);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(SetCoverEvent event) {
        coverBean.setImgpath(event.getImgpath());
        coverBean.setTempPath(event.getTempath());
        Uri uri = Uri.parse(String.format("file://%s", coverBean.getTempPath()));
        Fresco.getImagePipeline().evictFromCache(uri);
        image.setImageURI(uri);
    }

    /**
     * Binds content items to rows, with an icon, a text line and a remove button in each.
     */
    private class ItemAdapter extends EnhancedAdapter<ContentBean> {

        public ItemAdapter(Context context) {
            super(context);
        }

        /**
         * Replaces rather than appends: the old rows are cleared first, so callers always pass the
         * complete item list.
         */
        @Override
        public void addAll(List<ContentBean> list) {
            this.dataList.clear();
            super.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View view, Context context, final int position) {

            ViewHolder holder = (ViewHolder) view.getTag();
            final ContentBean bean = dataList.get(position);

            if(bean.getType() == 0){

                Uri uri = Uri.parse("res:///" + bean.getResId());
                holder.iconView.setImageURI(uri);

            } else if(bean.getType() == 1){

                if(bean.getImgpath().contains("http")){
                    holder.iconView.setImageURI(bean.getImgpath());
                } else
                holder.iconView.setImageURI(Uri.parse("file://" + bean.getImgpath()));
            } else if(bean.getType() == 2){
                if(bean.getImgpath().contains("http")){
                    holder.iconView.setImageURI(bean.getImgpath());
                } else
                holder.iconView.setImageURI(Uri.parse("file://" + bean.getImgpath()));
            }

            // The text is reset or hinted on every bind, because rows are recycled and would
            // otherwise keep another item's text.
            if(!TextUtils.isEmpty(dataList.get(position).getContent())){
                holder.contentView.setText(dataList.get(position).getContent());
            }else {
                holder.contentView.setText("");
                holder.contentView.setHint("点击添加文字");
            }

            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only image items react to an icon tap; they open the single-select picker
                    // with a request code that encodes this position.
                    if(bean.getType() == 1){
                        dynamic_code = 10000 + position;
                        AndroidImagePicker.getInstance().setSelectMode(0);
                        AndroidImagePicker.getInstance().setShouldShowCamera(true);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ImagesGridActivity.class);
                        getActivity().startActivityForResult(intent, dynamic_code);
                    }
                }
            });

            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //编辑文字
                    Bundle bundle1 = new Bundle();
                    // The position comes back in the TextEvent, so onUserEvent updates this same
                    // item.
                    bundle1.putInt("position", position);
                    bundle1.putString("title", "编辑内容");
                    if(!TextUtils.isEmpty(bean.getContent()))
                    bundle1.putString("text", bean.getContent());
                    FragmentUtil.navigateToInNewFragment(getActivity(), AddTextFragment.class, bundle1);
                }
            });

            holder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item from both the adapter copy and the fragment list at the
                    // same index; otherwise the next addAll would bring it back.
                    dataList.remove(position);
                    ReleaseFragment.this.list.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        protected View newView(Context context, int viewType, ViewGroup parent) {

            // Each row is inflated once, and its views are stored in a ViewHolder tag that
            // bindView reads back.
            View view = LayoutInflater.from(context).inflate(R.layout.item_edit_content, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.closeView = (ImageView) view.findViewById(R.id.closeView);
            viewHolder.iconView = (SimpleDraweeView) view.findViewById(R.id.iconView);
            viewHolder.contentView = (TextView) view.findViewById(R.id.contentView);

            view.setTag(viewHolder);

            return view;
        }

        /**
         * Caches a row's remove button, icon and text views.
         */
        class ViewHolder {

            ImageView closeView;

            SimpleDraweeView iconView;

            TextView contentView;
        }
    }

    /**
     * Event payload for a cover picked elsewhere: imgpath becomes the cover's image path and
     * tempath its temp path, which the editor displays.
     */
    public static class SetCoverEvent extends BaseEvent {
        private String imgpath;
        private String tempath;

        public SetCoverEvent(String imgpath, String tempath) {
            this.imgpath = imgpath;
            this.tempath = tempath;
        }

        public String getImgpath() {
            return imgpath;
        }

        public void setImgpath(String imgpath) {
            this.imgpath = imgpath;
        }

        public String getTempath() {
            return tempath;
        }

        public void setTempath(String tempath) {
            this.tempath = tempath;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
