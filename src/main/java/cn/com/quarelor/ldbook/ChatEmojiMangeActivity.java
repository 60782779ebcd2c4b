/*
 * Lets the signed-in account view, add and delete its saved favourite sticker images. Each one is
 * an EmojiFavPojo row, filtered by userid, plus a copied image file. initData rebuilds the grid
 * from the database every time, with a placeholder add tile at index 0. Tapping that tile opens
 * OneImageSelectorActivity with request code 3099; onActivityResult makes a thumbnail and
 * favImageMsg copies the file, saves a row and rebuilds the grid. A long press or the right bar
 * button enters edit mode, whose state lives in the bar title 管理/完成, and delFavEmojis removes the
 * selected files and rows and resets that mode.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.EmojiManageAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.ToastUtil;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatEmojiMangeActivity extends BaseActivity implements
        ConfigureTitleBar {

    /**
     * Key under which the selector returns its ArrayList of chosen paths.
     */
    public static final String EXTRA_RESULT = "select_result";
    private TextView btn_right;
    private RelativeLayout bottomRela;
    BarItem rightItem;
    private TextView textViewDel;
    private GridView gridView;
    private TextView textView, title;
    private List<Emoji> mList;
    private EmojiManageAdapter adapter;
    /**
     * imagePath, isGif and localThumb are set by onActivityResult for the current pick just before
     * favImageMsg reads them, so they must be assigned in that order.
     */
    private String imagePath = null;
    private ImageLoaderPro.LocalThumb localThumb = new ImageLoaderPro.LocalThumb();

    private boolean isGif = false;

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }

    };
    Intent data22 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_manage);
        gridView = (GridView) findViewById(R.id.gridView);
        textView = (TextView) findViewById(R.id.textView);
        title = (TextView) findViewById(R.id.actionbar_title);
        textViewDel = (TextView) findViewById(R.id.textViewDel);
        bottomRela = (RelativeLayout) findViewById(R.id.bottomRela);
        initData();
        textViewDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delFavEmojis();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // the title bar's 管理/完成 button, which the bar gets on the first resume
        btn_right = (TextView) findViewById(R.id.btn_right);
    }

    /**
     * Starts at index 1 because index 0 is always the add tile. Each selected tile's row is found
     * again by its oneid, then its copied file and the row are both deleted. Afterwards the bar
     * goes back to 管理, the grid is rebuilt and the title count is re-read from the database.
     */
    private void delFavEmojis() {
        if (mList != null) {
            for (int i = 1; i < mList.size(); i++) {
                Emoji emoji = mList.get(i);
                if (emoji.isSelected) {
                    EmojiFavPojo favPojo = new Select().from(EmojiFavPojo.class)
                            .where("oneid=?", emoji.oneid).executeSingle();
                    try {
                        if (favPojo.getPath() != null) {
                            File fileImg = new File(favPojo.getPath());
                            if (fileImg.exists()) {
                                fileImg.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (favPojo != null) {
                        favPojo.delete();
                    }
                }
            }
        }
        rightItem.title = "管理";
        btn_right.setText("管理");
        initData();
        // Runs after initData, which had set the label to 删除(0), so the bar shows the plain label
        // again.
        textViewDel.setText("删除");
        Smilies.updateImojiList();
        caculateTotalNum();
        bottomRela.setVisibility(View.GONE);

    }

    /**
     * Creates a new list and adapter on each call and registers the click listeners again, so any
     * selection state is lost. Rows whose image file no longer exists are deleted from the table
     * and skipped. For example, 5 rows with one missing file give a list of 5 tiles, the add tile
     * plus 4, and a title count of 4.
     */
    private void initData() {
        List<EmojiFavPojo> allList = new Select().from(EmojiFavPojo.class).where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
        mList = new ArrayList<Emoji>();
        // The add tile, which the click handler maps to the picker.
        Emoji add = new Emoji(false, false);
        mList.add(add);
        for (EmojiFavPojo item : allList) {
            File file = new File(item.getPath());
            if (!file.exists()) {
                if (item != null) {
                    item.delete();
                }
                continue;
            }
            Emoji e = new Emoji();
            e.key = item.getKey();
            // Every favourite gets value 2; value2 carries the file path and oneid links the tile
            // back to its row for deletion.
            e.value = 2;
            e.value2 = item.getPath();
            e.w = item.getThumbwidth();
            e.h = item.getThumbheight();
            e.thumbPath = item.getThumbPath();//缓存地址
            e.isSelected = false;
            e.oneid = item.getOneid();
            e.isGif = item.isGif();
            mList.add(e);
        }
        // The adapter receives the display width in pixels.
        adapter = new EmojiManageAdapter(this, mList, mHandler, getWindowManager().getDefaultDisplay().getWidth());
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                rightItem.title = "完成";
                btn_right.setText("完成");
                adapter.setIsEditMode(true);
                Emoji emoji = mList.get(position);
                mList.remove(position);
                boolean b = !emoji.isSelected;
                // Toggles the tile's selection, but the add tile is forced to stay unselected, so
                // a long press on position 0 only turns on edit mode. Removing and re-adding at
                // the same position keeps the order unchanged.
                emoji.isSelected = position != 0 && b;
                mList.add(position, emoji);
                adapter.notifyDataSetChanged();
                caculateNum();
                bottomRela.setVisibility(View.VISIBLE);
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 opens the picker even in edit mode; other tiles toggle only while
                // edit mode is on.
                if (position == 0) {
                    doSelectOnePhoto();
                } else {
                    boolean b = adapter.isEditMode();
                    if (b) {
                        adapter.setIsEditMode(true);
                        Emoji emoji = mList.get(position);
                        mList.remove(position);
                        emoji.isSelected = !emoji.isSelected;
                        mList.add(position, emoji);
                        adapter.notifyDataSetChanged();

                        caculateNum();
                    }
                }
            }
        });
        caculateNum();
        caculateTotalNum();
    }

    /**
     * Counts rows in the database rather than the list; after initData's purge the two agree,
     * excluding the add tile.
     */
    private void caculateTotalNum() {
        List<EmojiFavPojo> list = new Select().from(EmojiFavPojo.class).where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
        title.setText("添加的表情(" + list.size() + ")");
    }

    /**
     * Counts selected tiles into the 删除(n) label. The add tile is never selected by these
     * handlers, so n is the number of favourites marked for deletion.
     */
    private void caculateNum() {
        int nums = 0;
        if (mList != null) {
            for (int j = 0; j < mList.size(); j++) {
                Emoji emoji = mList.get(j);
                if (emoji.isSelected) {
                    nums++;
                }
            }
        }
        textViewDel.setText("删除(" + nums + ")");

    }

    /**
     * Clears every selection, turns edit mode off and hides the delete bar, without touching the
     * database.
     */
    private void exitEditMode() {
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                Emoji emoji = mList.get(i);
                emoji.isSelected = false;
                mList.remove(i);
                mList.add(i, emoji);
            }
        }
        adapter.setIsEditMode(false);
        adapter.notifyDataSetChanged();
        bottomRela.setVisibility(View.GONE);
    }

    @Override
    public BarItem getLeft() {
        BarItem leftItem = new BarItem();
        leftItem.drawable = R.drawable.to_back;
        leftItem.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back always returns RESULT_OK with an empty Intent, whatever was added or
                // deleted.
                setResult(RESULT_OK, new Intent());
                finish();

            }
        };
        return leftItem;
    }

    @Override
    public String getBarTitle() {
        // Builds the same text as caculateTotalNum so the title is correct before initData has
        // run.
        List<EmojiFavPojo> list = new Select().from(EmojiFavPojo.class).where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
        if (list != null) {
            return "添加的表情(" + list.size() + ")";
        } else {
            return "添加的表情(0)";
        }

    }

    @Override
    public BarItem getRight() {
        // The title text is the only record of edit mode: the long-press handler and delFavEmojis
        // also rewrite it. btn_right is looked up in onResume, so these clicks rely on it being
        // set by then.
        rightItem = new BarItem();
        rightItem.title = "管理";
        rightItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rightItem.title.equals("管理")) {
                    rightItem.title = "完成";
                    btn_right.setText("完成");
                    adapter.setIsEditMode(true);
                    adapter.notifyDataSetChanged();
                    caculateNum();
                    bottomRela.setVisibility(View.VISIBLE);
                } else {
                    rightItem.title = "管理";
                    btn_right.setText("管理");
                    textViewDel.setText("删除");
                    exitEditMode();
                }
            }
        };
        return rightItem;
    }


    /**
     * Asks for a single image without the camera. Any earlier paths are passed as default_list,
     * but onActivityResult clears them, so this normally opens with nothing preselected.
     */
    protected void doSelectOnePhoto() {
        Intent intent = new Intent(this, OneImageSelectorActivity.class);
        intent.putExtra("show_camera", false);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 1);

        if (mSelectPaths != null && mSelectPaths.size() > 0) {
            intent.putExtra("default_list", mSelectPaths);
        }
        startActivityForResult(intent, 3099);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.data22 = data;
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == 3099 && data != null) {
            // Each non-null path is handled in turn. A non-GIF needs a thumbnail, and if
            // createThumbImage returns null a toast is shown and that path is skipped. A GIF gets
            // an empty LocalThumb instead.
            mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
            for (String path : mSelectPaths) {
                if (path != null) {
                    imagePath = path;
                    if (!path.endsWith(".gif")) {
                        isGif = false;
                        localThumb = ImageLoaderPro.createThumbImage(imagePath);
                        if (localThumb == null) {

                            ToastUtil.showMessage(
                                    ChatEmojiMangeActivity.this, getResources()
                                            .getString(R.string.cjsltsb));

                            continue;
                        }
                    } else {
                        isGif = true;
                        localThumb = new ImageLoaderPro.LocalThumb();
                    }
                    favImageMsg();
                }
            }

            // Clearing here leaves the next picker launch with no default selection.
            if (mSelectPaths != null && mSelectPaths.size() > 0) {
                mSelectPaths.clear();

            }


        }

    }

    private ArrayList<String> mSelectPaths;

    /**
     * Derives the stored copy's path from the source. If any of the account's rows already points
     * at that path, it shows 表情已经存在 and returns before initData. Otherwise it copies the file,
     * saves a new row and rebuilds the grid. If imagePath is empty, only the rebuild happens.
     */
    private void favImageMsg() {
        if (!TextUtils.isEmpty(imagePath)) {
            String 下载图标地址 = FileUtil.favIamgePath(imagePath);
            List<EmojiFavPojo> list = new Select().from(EmojiFavPojo.class).where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
            for (EmojiFavPojo emoji : list) {
                if (emoji.getPath() != null && emoji.getPath().equals(下载图标地址)) {
                    ToastUtil.showMessage(ChatEmojiMangeActivity.this, "表情已经存在");
                    return;
                }
            }
            // If the source file is missing, copyFile writes nothing, so the saved row's path has
            // no file and the next initData deletes that row.
            copyFile(imagePath, 下载图标地址);
            EmojiFavPojo emojiItem = new EmojiFavPojo();
            emojiItem.setUserid(MyApp.getInstance().getAccount().getUserid());
            emojiItem.setKey("fav##fav");
            emojiItem.setMid(MyApp.getInstance().getAccount().getCid());
            emojiItem.setPath(下载图标地址);
            // If reading the thumbnail fields throws, width and height fall back to 0 and the
            // thumb path is tried once more.
            try {
                emojiItem.setThumbPath(localThumb.thumbPath);
                emojiItem.setThumbwidth(localThumb.w);
                emojiItem.setThumbheight(localThumb.h);
            } catch (Exception e) {
                try {
                    emojiItem.setThumbwidth(0);
                    emojiItem.setThumbheight(0);
                    emojiItem.setThumbPath(localThumb.thumbPath);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();

            }
            emojiItem.setIsGif(isGif);
            // The current time in milliseconds becomes the id that delFavEmojis later uses to find
            // this row.
            emojiItem.setOneid("" + System.currentTimeMillis());
            emojiItem.save();
            Smilies.updateImojiList();

        }
        initData();

    }

    /**
     * Any existing file at newPath is deleted first. The bytes are then copied in chunks of up to
     * 1444 bytes only when oldPath exists. Errors are printed rather than thrown, so callers get
     * no signal that the copy failed.
     */
    public static void copyFile(String oldPath, String newPath) {

        InputStream inStream = null;
        FileOutputStream fs = null;

        try {
            File newF = new File(newPath);
            if (newF != null && newF.exists()) {
                newF.delete();
            }

            int byteread = 0; //读取的字节数
            if (new File(oldPath).exists()) { //文件存在时
                inStream = new FileInputStream(oldPath); //读入原文件
                fs = new FileOutputStream(newPath);

                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
                fs.close();

                inStream.close();
            }
        } catch (Exception e) {
            System.out.println("复制文件出错");
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
