/*
 * An abstract Android activity base for handwriting annotation over a document. onCreate reads a
 * FileObject from the launching intent, registers a new ShapeCache with the ToolBox singleton
 * under this activity's hash id, and builds a MuPDFReaderView that subclasses set up in prepare()
 * before it joins the canvas layout. The top-bar buttons switch between pen, text and eraser
 * tools, and each switch first commits any pending text box or floating image through combine().
 * The bottom-bar buttons carry integer tags that setTab rewrites for each mode and that
 * onToolBarClick dispatches on. Gallery or camera photos come back through onActivityResult as a
 * downscaled bitmap in a movable image view, which combine() or the select toggle later commits to
 * the reader view.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.tools.TextTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.com.quarelor.word.widget.EditWidget;
import cn.com.quarelor.word.widget.MoveImageView;
import cn.com.quarelor.word.widget.TwPickDialogBuilder;

import com.githang.statusbar.StatusBarCompat;

import java.io.File;

import org.json.JSONObject;

/**
 * 手写签批基类<br>
 */
public abstract class DrawBaseActivity extends Activity implements
        CombineListener, View.OnClickListener, NativeComponentAddInterf,
        AttachListener {

    private LinearLayout slideBar;
    /**
     * Tag values that setTab stores on the bottom-bar buttons and that onToolBarClick switches on.
     * Only PAN_SETTING_ID, PIC_ID, EARSE_SETTING_ID, TEXT_SETTING_ID and CLEAN have a case there;
     * any other tag falls to the default branch and does nothing.
     */
    public static final int PAN_SETTING_ID = 1;
    public static final int PIC_ID = 2;
    public static final int RECORD_ID = 3;
    public static final int EARSE_SETTING_ID = 4;
    public static final int TEXT_SETTING_ID = 5;
    public static final int CLEAN = 6;
    public static final int SHARE = 7;
    public static final int MARK = 8;
    public static final int FAV = 9;
    public static final int WEBVIEW = 10;

    /**
     * The top-bar tool button that is currently selected. onClick returns early when this same
     * button is tapped again, and currentTabId reports its id to the reader view's listeners.
     */
    private View currentButton;
    private Button selectBtn;

    /**
     * Holds the most recently decoded photo. onActivityResult recycles the previous bitmap before
     * decoding a new one, so this field keeps at most one of them.
     */
    private Bitmap picBitmap;
    // 分享对话框;
    private Dialog shareDialog;

    public static final int FACTOR = 5;

    protected int total;

    /**
     * Set in onCreate: in mode 3 it is the FileObject's temp file, and in every other mode it is
     * the file id converted to a string.
     */
    protected String currentFolder;
    protected MuPDFReaderView readerView;

    /**
     * Each dialog is built lazily on its first tap and reused on later taps, so settings chosen in
     * it stay on screen between openings.
     */
    private Dialog pickDialog, picPickDialog, earsePickDialog, textPickDialog;
    private MoveImageView picImageView;

    protected FrameLayout recordLayout;

    /**
     * Overlay text-entry widget. Its tag holds a float[] whose first two entries combine() reads
     * as the text's x and y.
     */
    private EditWidget editText;

    protected FileObject fileObj;

    private int mMode;

    private TranslateAnimation popUpAnimation;
    private TextView button1, button2, button3;

    public static enum FileType {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; when PAD_FLAG is true the default orientation is kept.
        if (!Constant.PAD_FLAG())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        // From API 23 the status bar colour follows the stored bg_mode preference. Mode 0 uses the
        // title background colour, and any other value uses a fixed dark colour. The boolean
        // passed to StatusBarCompat differs between the two cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SharedPreferences preferences = getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
            int bg_mode = preferences.getInt("bg_mode", 0);
            if (bg_mode == 0) {
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.word_word_title_bg), true);
            } else {
                StatusBarCompat.setStatusBarColor(this, Color.parseColor("#001830"), false);
            }
        }
        setContentView(R.layout.word_activity_main_draw);
        // The cache is keyed by getHashId(), which is this instance's hashCode. The reader view
        // receives the same id below, so both look up the same cache.
        ShapeCache cache = new ShapeCache();
        ToolBox.getInstance().setShapeCache(getHashId(), cache);
        ToolBox.getInstance().setAppName(Constant.APP());
        // The "fileobj" extra is required. Without it fileObj is null, and the getMode() call on
        // the next line throws a NullPointerException.
        fileObj = (FileObject) getIntent().getSerializableExtra("fileobj");
        mMode = fileObj.getMode();
        // The else-if condition is always true when it is reached, so it acts as a plain else.
        if (mMode == 3) {
            currentFolder = fileObj.getTempFile();
        } else if (mMode != 3) {
            // 初始化Folder
            currentFolder = String.valueOf(fileObj.getFileId());
        }
        ToolBox.getInstance().setFileObject(fileObj);
        editText = (EditWidget) findViewById(R.id.moveEdit);
        unregisterForContextMenu(editText);

        // initView only wires views and listeners. Its click handlers use readerView only when a
        // button is tapped, which is after onCreate has created it below.
        initView();
        initData();
        ((TextView) findViewById(R.id.file_name)).setText(fileObj.getFileTitle());

        readerView = new MuPDFReaderView(this);
        readerView.setHashId(getHashId());
        // 设置合并监听
        readerView.setCombineListener(this);

        // prepare() runs after readerView exists and has its hash id and combine listener, but
        // before the view is added to the canvas layout.
        prepare();
        ((LinearLayout) findViewById(R.id.canvas)).addView(readerView);
    }

    private void initView() {
        // normal_edit starts as the selected tool. Its listener is set again a few lines below
        // with the same object, which has no further effect.
        Button defaultBtn = (Button) findViewById(R.id.normal_edit);
        defaultBtn.setSelected(true);
        defaultBtn.setOnClickListener(this);
        currentButton = defaultBtn;
        currentButton.setSelected(true);

        findViewById(R.id.finish).setOnClickListener(this);
        findViewById(R.id.normal_edit).setOnClickListener(this);
        findViewById(R.id.input_edit).setOnClickListener(this);
        findViewById(R.id.earse).setOnClickListener(this);
        button1 = (TextView) findViewById(R.id.button1);
        button2 = (TextView) findViewById(R.id.button2);
        button3 = (TextView) findViewById(R.id.button3);
        button1.setOnClickListener(onToolBarClick);
        button2.setOnClickListener(onToolBarClick);
        button3.setOnClickListener(onToolBarClick);

        findViewById(R.id.undo).setOnClickListener(biggerBtnListener);
        findViewById(R.id.redo).setOnClickListener(biggerBtnListener);
        findViewById(R.id.back).setOnClickListener(biggerBtnListener);
        selectBtn = (Button) findViewById(R.id.select);
        selectBtn.setOnClickListener(biggerBtnListener);

        slideBar = (LinearLayout) findViewById(R.id.slideBar);

        // If the layout lacks this view or it has another type, the exception is swallowed and
        // picImageView stays null; combine() tests for that null.
        try {
            picImageView = (MoveImageView) findViewById(R.id.picMoveImageView);
        }catch (Exception e){}
        // Calling setTab here gives button1 and button2 their tags before any tap, so the Integer
        // cast in onToolBarClick finds a value.
        setTab(R.id.normal_edit);
        prepareToolBar();
    }

    /**
     * Hook that runs at the end of initView; it is empty by default.
     */
    public void prepareToolBar() {
    }

    /**
     * 抽象方法:相关操作
     */
    public abstract void prepare();

    // 开启新的画板状态
    public void addNewFile() {
        // Delegates to the reader view to start a fresh drawing surface.
        readerView.prepareAddNew();
    }

    /**
     * The reader mode saved when the select toggle is turned on, and restored when it is turned
     * off.
     */
    private C.Mode lastMode;
    private View.OnClickListener onToolBarClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch ((Integer) v.getTag()) {
                // The first tap switches the current tool to LINE. A tap while LINE is already
                // current opens the paint settings dialog instead. The eraser case below follows
                // the same two-step pattern.
                case PAN_SETTING_ID: {
                    if (ToolBox.ToolName.LINE == ToolBox.getInstance().getCurrentTool().getName()) {
                        if (pickDialog == null) {
                            pickDialog = new TwPickDialogBuilder(DrawBaseActivity.this).createPaintDialog();
                        }
                        pickDialog.show();
                    } else {
                        ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
                    }
                    break;
                }
                case PIC_ID: {
                    if (picPickDialog == null) {
                        picPickDialog = new TwDialogBuilder(
                                DrawBaseActivity.this)
                                .setTitle(R.string.word_add_pic)
                                .setItems(
                                        new String[]{
                                                getString(R.string.word_albrum),
                                                getString(R.string.word_camera)},
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Item 0 (album) opens the gallery with request
                                                // 3021; any other item opens the camera with request
                                                // 3023.
                                                if (which == 0) {
                                                    doPickPhotoFromGallery();
                                                } else {
                                                    doTakePhoto();
                                                }
                                            }
                                        }).create();
                    }
                    picPickDialog.show();
                }
                break;
                case EARSE_SETTING_ID:
                    if (ToolBox.ToolName.ERASER == ToolBox.getInstance().getCurrentTool().getName()) {
                        if (earsePickDialog == null) {
                            earsePickDialog =
                                    new TwPickDialogBuilder(DrawBaseActivity.this)
                                            .createEarseDialog();
                        }
                        earsePickDialog.show();
                    } else {
                        ToolBox.getInstance().changeTool(ToolBox.ToolName.ERASER);
                    }
                    break;
                case TEXT_SETTING_ID: {
                    if (textPickDialog == null) {
                        // The builder receives this activity both as its context and as the
                        // argument to createTextDialog.
                        textPickDialog = new TwPickDialogBuilder(DrawBaseActivity.this).createTextDialog(DrawBaseActivity.this);
                    }
                    textPickDialog.show();
                }
                break;
                // Clearing asks for confirmation first. A new dialog is built on every tap, and
                // the null negative listener just dismisses it.
                case CLEAN:
                    new TwDialogBuilder(DrawBaseActivity.this).setTitle(R.string.word_to_clean).setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cleanDraw();
                        }
                    }).setNegativeButton(R.string.oa_cancel, null).create().show();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener biggerBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.undo) {
                readerView.undo();
            } else if (id == R.id.select) {
                // Turning the toggle on saves the current mode and enters SELECT. Turning it off
                // restores the saved mode and commits any floating image through moveImageSetting.
                // onClick also clears this toggle, but without restoring lastMode; it sets Drawing
                // mode itself.
                if (v.isSelected()) {
                    selectBtn.setSelected(false);
                    readerView.changeViewModel(lastMode);
                    moveImageSetting();
                } else {
                    selectBtn.setSelected(true);
                    lastMode = readerView.getMode();
                    readerView.changeViewModel(C.Mode.SELECT);
                }
            } else if (id == R.id.redo) {
                readerView.reDo();
            } else if (id == R.id.back) {
                onBack();
            }
        }
    };

    /**
     * Does nothing unless the floating image is visible. Otherwise it hides the image and builds a
     * MoveImage from its bitmap and scale, mapping the view position to document coordinates with
     * getSourceXY. replaceImage then swaps the new image for the one the view was showing.
     */
    private void moveImageSetting() {
        if (picImageView.getVisibility() == View.VISIBLE) {
            picImageView.setVisibility(View.GONE);
            float scale = picImageView.getScaleFactor();
            MoveImage newImage = new MoveImage();
            newImage.setImage(picImageView.getBitmap(), readerView.getSourceXY(picImageView.getPosX(), picImageView.getPosY()),
                    scale, "", "");
            readerView.replaceImage(newImage, picImageView.getMoveImage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public abstract void onBack();

    @Override
    public boolean isShowing() {
        // True while the text overlay is on screen.
        return editText.getVisibility() == View.VISIBLE;
    }

    public void addLogs(boolean flag, int startPage) {

    }

    @Override
    public boolean combine() {
        // Commits whatever input is pending, and returns true only when something was drawn. A
        // visible text overlay takes priority. The overlay and soft keyboard are hidden either
        // way, and blank text (only whitespace) returns false without drawing.
        if (editText.getVisibility() == View.VISIBLE) {

            editText.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getApplication()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            if (TextUtils.isEmpty(editText.getEditText().getText().toString()
                    .trim())
                    || TextUtils.isEmpty(editText.getEditText().getText()
                    .toString().trim().replaceAll("\n", ""))) {
                return false;
            } else {

                float[] tagFloats = (float[]) editText.getTag();
                // The value is false when no typeface is set; otherwise it is the paint's
                // fake-bold flag, which setTextBold keeps in step with the typeface.
                boolean isBold = editText.getEditText().getTypeface() == null ? false
                        : editText.getEditText().getPaint().isFakeBoldText();
                TextTool currentTool = (TextTool) ToolBox.getInstance().getCurrentTool();
                // The size is the overlay size minus 20dp of padding, divided by the reader scale
                // to get document units. Example: width 440px, 20dp = 40px at density 2, scale 2
                // gives (440 - 40) / 2 = 200. The position comes from the overlay's tag floats,
                // truncated to int.
                MoveText mtext = TextTool.setText(editText.getEditText()
                                .getText().toString(), (int) tagFloats[0],
                        (int) tagFloats[1],
                        isBold,
                        (int) ((editText.getEditText().getWidth() - DisplayUtil
                                .convertDIP2PX(20)) / readerView
                                .getScale()),
                        (int) ((editText.getEditText().getHeight() - DisplayUtil
                                .convertDIP2PX(20)) / readerView
                                .getScale()), "", "", 0, 0
                );

                // Text that ends up under 1 unit wide gets a minimum width of 10dp.
                if (mtext.getWidth() < 1) {

                    mtext.setWidth(DisplayUtil
                            .convertDIP2PX(10));
                }
                // A new RectF copies the shared static ToolBox.drawRectf, so later changes to that
                // rect do not move this text.
                mtext.setCurrentRect(new RectF(ToolBox.drawRectf));
                readerView.drawText(mtext);
                return true;
            }
        } else {
            // With no text overlay shown, a visible floating image is hidden instead, and it is
            // drawn only if it actually holds a bitmap.
            if (picImageView != null
                    && picImageView.getVisibility() == View.VISIBLE) {

                picImageView.setVisibility(View.GONE);
                if (picImageView.getBitmap() != null) {
                    readerView.drawImage(picImageView.getMoveImage());
                    return true;
                }
            }
        }
        return false;
    }

    // 点击工具按钮切换模式
    @Override
    public void onClick(View v) {
        // Tapping the already-selected tool is ignored, so combine() and the tool reset below do
        // not run twice.
        if (currentButton.getId() == v.getId()) {
            return;
        }
        // The finish button calls drawFinish and leaves the tool selection unchanged.
        if (v.getId() == R.id.finish) {
            drawFinish();
        } else {

            if (selectBtn.isSelected()) {
                selectBtn.setSelected(false);
            }

            v.setSelected(true);
            currentButton.setSelected(false);
            currentButton = v;
            // Pending text or image is committed before the tool changes, so it is drawn with the
            // settings it was created under.
            combine();
            if (editText.getVisibility() == View.VISIBLE) {
                editText.setVisibility(View.GONE);
            }
            // The bottom-bar tags are rewritten before the tool switch, so the next bottom-bar tap
            // dispatches to the new mode's settings.
            setTab(v.getId());
            int id = v.getId();
            if (id == R.id.normal_edit) {
                readerView.changeViewModel(C.Mode.Drawing);
                ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
            } else if (id == R.id.input_edit) {
                readerView.changeViewModel(C.Mode.Drawing);
                ToolBox.getInstance().changeTool(ToolBox.ToolName.TEXT);
            } else if (id == R.id.earse) {
                readerView.changeViewModel(C.Mode.Drawing);
                ToolBox.getInstance().changeTool(ToolBox.ToolName.ERASER);
            }

        }
    }

    /**
     * Hook for the finish button; it is empty by default.
     */
    protected  void  drawFinish(){

    }


    /**
     * Returns an empty string by default.
     */
    public String toExpert(String name, boolean isNetFile) {
        return "";
    }

    @Override
    public void setTextSize(float size) {
        // The overlay shows on-screen pixels (size × scale), while the shared text paint keeps the
        // unscaled size. Example: size 18 at scale 1.5 shows 27px. The size is also saved under
        // "<tool name>_width", which showText reads back.
        editText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, readerView.getScale() * size);
        ToolBox.getInstance().getTextPaint().setTextSize(size);
        ToolBox.getInstance().getTextPaint().setStrokeWidth(size);
        DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool().getName() +
                "_width", "" + size);
    }

    @Override
    public void setTextColor(int color) {
        // The colour goes both to the overlay, as a preview, and to the shared paint that the
        // drawn text uses.
        editText.getEditText().setTextColor(color);
        ToolBox.getInstance().getTextPaint().setColor(color);
    }


    @Override
    public void setTextBold(boolean isBold) {
        // The typeface and fake bold are both set on the overlay and on the shared paint.
        // combine() reads the overlay's fake-bold flag, so both must change together.
        if (isBold) {
            editText.getEditText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            editText.getEditText().getPaint().setFakeBoldText(true);
            Paint paint = ToolBox.getInstance().getTextPaint();
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paint.setFakeBoldText(true);
        } else {
            editText.getEditText().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            editText.getEditText().getPaint().setFakeBoldText(false);
            Paint paint = ToolBox.getInstance().getTextPaint();
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            paint.setFakeBoldText(false);
        }
    }


    // 设置底边Bar的tab变化
    private void setTab(final int id) {
        // In all three modes only button1 is visible. Normal mode tags button1 with pen settings
        // and button2 with picture; text mode tags button1 with text settings; eraser mode tags
        // button1 with eraser settings and button2 with clean, using the eraser icon. Text mode
        // leaves button2's earlier tag in place.
        if (id == R.id.normal_edit) {
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button1.setTag(PAN_SETTING_ID);
            button2.setTag(PIC_ID);

        } else if (id == R.id.input_edit) {
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button1.setTag(TEXT_SETTING_ID);
        } else if (id == R.id.earse) {
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button2.setBackgroundResource(R.drawable.word_earse);
            button1.setTag(EARSE_SETTING_ID);
            button2.setTag(CLEAN);
        }

    }

    private void initData() {

    }

    private void cleanDraw() {
        // Reached only from the confirmation dialog of the CLEAN button.
        readerView.cleanDraw();
    }

    @Override
    public void showFormEditButton() {
    }

    @Override
    public boolean isClickInput() {
        return false;
    }

    @Override
    public void editChange(int x, int y, int w, int h) {

    }

    @Override
    public void refershUndoRedo(boolean canUndo) {

    }

    /**
     * 拍照
     */
    protected void doTakePhoto() {
        // Returns silently when no temp path is available. onActivityResult reads this same path
        // back when the camera returns no data.
        String fileName = RecordUtil.tempPicPath();
        if (fileName == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File out = new File(fileName);

        // An extra of 1 is put under the video-quality key on this image capture intent.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        //如果当前为7.0以上版本获取Uri
        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", out);
            //添加权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        }
        startActivityForResult(intent, 3023);
    }

    /**
     * 从相册选择图片的Intent
     */
    public Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /**
     * 从相册选择图片
     */
    protected void doPickPhotoFromGallery() {
        // When no app handles the intent, the exception is swallowed and nothing happens.
        try {
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent,
                    3021);
        } catch (ActivityNotFoundException e) {

        }
    }

    //根据图片URI获取图片的绝对路径
    public String getPath(Uri uri) {
        // Looks up the MediaStore DATA column for the uri and returns the first column of the
        // first row. A null cursor raises a RuntimeException, which onActivityResult turns into a
        // toast. The finally block closes the cursor on every path out.
        Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            throw new RuntimeException(String.format("Could not resolve file name for url: %s", uri.toString()));
        }
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are dropped, except for request 3022, which is processed
        // whatever its result code.
        if (resultCode != Activity.RESULT_OK
                && requestCode != 3022) {
            return;
        }

        switch (requestCode) {
            case 3021:
            case 3023:
                try {
                    String picPath;
                    // With no returned intent or no data URI, the picture is read from the temp
                    // path the camera was told to write to. A file: URI is turned into a path
                    // directly; other URIs are looked up through MediaStore.
                    if (data != null && data.getData() != null) {
                        Uri picUri = data.getData();

                        if (picUri.toString().startsWith("file:///")) {
                            picPath = picUri.toString().substring(new String("file://").length());
                        } else {
                            picPath = getPath(picUri);
                        }
                    } else {
                        picPath = RecordUtil.tempPicPath();
                    }

                    // The image is decoded in two passes. The first reads only its bounds, so
                    // computeSampleSize can choose an inSampleSize that fits the maximum pixel
                    // count from DisplayUtil. The second pass decodes the downscaled bitmap.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(picPath, opts);

                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = DisplayUtil
                            .computeSampleSize(
                                    opts,
                                    -1,
                                    DisplayUtil
                                            .getMaxNumOfPixels(this));
                    if (picBitmap != null) {
                        picBitmap.recycle();
                        picBitmap = null;
                    }
                    picBitmap = BitmapFactory.decodeFile(
                            picPath, opts);
                    // The photo stays floating in the movable view until combine() or the select
                    // toggle commits it.
                    picImageView.setVisibility(View.VISIBLE);
                    picImageView.setImageBitmap(picBitmap);
                } catch (Exception e) {
                    Toast.makeText(this,
                            getString(R.string.oa_add_img_fail),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 3022:
                // A missing result intent ends handling for request 3022.
                if (data == null) {
                    break;
                }
                String currentRecord = data.getStringExtra("path");

                break;
            default:
                break;
        }
    }



    @Override
    public void showAttach(int position) {

    }

    @Override
    public void showText(int x, int y, int width, int height, float[] tagFloats, String text) {

        // A zero-width, zero-height area is ignored, so no overlay appears.
        if (!(width == 0 && height == 0)) {
            // The font size comes from the "<tool name>_width" preference saved by setTextSize and
            // defaults to 18, then is scaled by the reader scale.
            float size = TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() +
                    "_width")) ? 18.0F : Float.parseFloat(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width"));
            editText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, size * readerView.getScale());
            editText.setTag(tagFloats);
            editText.setVisibility(View.VISIBLE);
            editText.getEditText().setText("");
            int offset = DisplayUtil.convertDIP2PX(15);
            // The overlay is the area scaled to the screen, grown by 15dp on every side (offset <<
            // 1 doubles it). Example: width 100 at scale 2 with an offset of 30px gives 200 + 60 =
            // 260px.
            editText.setRect(x - offset, y - offset, (int) (width * readerView.getScale()) + (offset << 1), (int) (height * readerView.getScale()) + (offset << 1));
            editText.getEditText().requestFocus();
            InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }

    @Override
    public void showMoveView(MoveImage moveImage) {
        picImageView.setVisibility(View.VISIBLE);
        picImageView.initLocation(moveImage);
    }

    @Override
    public void showEidtText(MoveText model, int l, int t, boolean canEdit) {
        // The ToolBox text size is multiplied by the x value of MyApplication.getPointF() over
        // 1024, then by the reader scale. For example, size 20 with x = 2048 gives 40.
        float size = ToolBox.getInstance().getTextSize() * MyApplication
                .getPointF().x / 1024;
        editText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, size * readerView.getScale());
        float[] tagFloats = model.getXY();
        // The screen position is the model's document coordinates times the reader scale, plus the
        // l and t offsets passed in.
        tagFloats[0] = model.getXY()[0] * readerView.getScale() + l;
        tagFloats[1] = model.getXY()[1] * readerView.getScale() + t;
        // The width is scaled and padded by 40dp, while the height is the model's height plus
        // 20dp, not scaled.
        editText.setRect(
                (int) tagFloats[0] - DisplayUtil.convertDIP2PX(15), (int) tagFloats[1] - DisplayUtil.convertDIP2PX(15),
                (int) (model.getWidth() * readerView.getScale()) + DisplayUtil.convertDIP2PX(40),
                model.getHeight() + DisplayUtil.convertDIP2PX(20));
        float[] s = model.getXY();
        // The overlay opens for editing only while the text tool is the selected tab.
        if (currentButton.getId() == R.id.input_edit) {
            editText.setVisibility(View.VISIBLE);
            editText.getEditText().setText(model.getText());
            editText.setTag(s);
            editText.getEditText().requestFocus();
            InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * 创建拖动的图片对象
     */
    @Override
    public void addInitMoveImage() {

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void showBar() {
        // Toggles the slide bar, sliding it in from the left when hidden and out to the right when
        // shown.
        if (this.slideBar.getVisibility() == View.GONE) {
            Animation anima = AnimationUtils.loadAnimation(this, R.anim.oa_push_left_in);// 加载动画
            slideBar.setAnimation(anima);
            slideBar.setVisibility(View.VISIBLE);
        } else {
            Animation anima = AnimationUtils.loadAnimation(this, R.anim.oa_push_right_out);
            slideBar.setAnimation(anima);
            slideBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int currentTabId() {
        // Reports the selected tool button's id.
        return currentButton.getId();
    }

    @Override
    public boolean showImage() {
        // True while a floating image awaits commit.
        return picImageView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        // Plays a slide-right transition after the default back handling.
        super.onBackPressed();
        overridePendingTransition(R.anim.oa_push_right_in,
                R.anim.oa_push_right_out);
    }


    /**
     * 用于组件新增的操作监听
     */
    @Override
    public JSONObject getTrueString() {
        // Default for the form-component callback; subclasses override it. The methods below also
        // return empty defaults.
        return null;
    }

    @Override
    public String getFormString() {
        return "";
    }


    @Override
    public String getCallHashId() {
        return "";
    }

    @Override
    public String getEmpListString() {
        return "";
    }

    @Override
    public void formatVerify(NativeComponent mNativeComponent) {
    }

    @Override
    public void formatUrl(NativeComponent mNativeComponent) {
    }

    @Override
    public void valueFormat(NativeComponent mNativeComponent) {
    }

    @Override
    public View getParentView() {
        // The root layout of word_activity_main_draw.
        return findViewById(R.id.activity_main_layout);
    }

    @Override
    public float getScale() {
        return this.readerView.getScale();
    }

    @Override
    public String getHashId() {
        // The hash code stays fixed for this instance's lifetime, so it keys the ShapeCache
        // registered in onCreate.
        return String.valueOf(hashCode());
    }

    @Override
    public ReaderViewListener getReadListener() {
        return readerView;
    }

    @Override
    public int currentPage() {
        // Returns 0 until onCreate has created the reader view.
        if (readerView != null) {
            return readerView.getDisplayedViewIndex();
        }
        return 0;
    }
}
