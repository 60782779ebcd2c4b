/*
 * Shows the notes and sub-folders under one parent id as a draggable grid, and lets the user open,
 * create, rename and delete them. The button mode in currentModel is set only through btnChange
 * and decides what a grid tap does: open the entry, open the rename dialog, or toggle its check
 * mark. A drag sets the change flag, and changeIndex saves the new positions when the screen is
 * left by the back key or the left title button. Creating and renaming both use modifyNameDialog,
 * which stores its EditText in inputView for the positive-button callbacks to read when clicked.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.NoteGridAdapter;
import cn.com.quarelor.oa.models.NoteFilePojo;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.DynamicGridView;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

public class NoteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read by the grid click listener and the finish button, so a mode switch takes effect on the
     * next tap with no other state to reset.
     */
    private int currentModel;
    /**
     * Becomes true once any cell is moved; changeIndex skips the save loop while it is false, so
     * leaving without dragging writes nothing.
     */
    private boolean change = false;
    /**
     * 按钮模式（currentModel）0：默认，1：重命名，2：多选删除
     */
    private ImageView btn1, btn2, btn3;
    private TextView delBtn, finishBtn;
    private DynamicGridView gridView;
    /**
     * Parent folder id of the listed entries; it is narrowed to int when passed to findList and
     * createFile.
     */
    private long pid;
    private NoteGridAdapter adapter;
    /**
     * Rebuilt on every tap of button1; ButtonOnClickListener dismisses it whichever of its buttons
     * is pressed.
     */
    private PopupWindow popupWindow;
    private View popupWindowView;

    /**
     * EditText of the most recently built name dialog; the dialog callbacks read it at click time
     * rather than capturing it, so it always refers to the last dialog created.
     */
    private EditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        Intent intent = getIntent();
        // Without a "mid" extra the folder id falls back to 0.
        pid = intent.getLongExtra("mid", 0);


        findViewById(R.id.btn_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.jsb);

        btn1 = (ImageView) findViewById(R.id.button1);
        btn2 = (ImageView) findViewById(R.id.button2);
        btn3 = (ImageView) findViewById(R.id.button3);
        finishBtn = (TextView) findViewById(R.id.button4);
        delBtn = (TextView) findViewById(R.id.btn_del);

        finishBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        //设置1 2 3 4按钮状态
        btnChange(0);

        //设置GridView
        gridView = (DynamicGridView) findViewById(R.id.menu_gridView);
        // The grid is filled once here from the rows whose parent is pid; later changes are
        // applied to the adapter directly.
        adapter = new NoteGridAdapter(this, NoteFilePojo.findList((int) pid), 3);
        gridView.setAdapter(adapter);

        //GridView拖拽
        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Edit mode is stopped as soon as a cell changes place, and the flag makes the new
                // order persist on exit.
                gridView.stopEditMode();
                change = true;
            }
        });
        gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                gridView.stopEditMode();
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Returning true consumes the long press so the click listener does not also fire
                // for the same touch.
                gridView.startEditMode(position);
                return true;
            }
        });

        //设置GridView点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                NoteFilePojo bean = (NoteFilePojo) adapter.getItem(position);

                // Rename and select modes handle the tap in place; any other mode value falls
                // through to opening the entry.
                if (currentModel == 1) {
                    //重命名
                    reNameDialog(bean);
                } else if (currentModel == 2) {
                    //选中或取消选中
                    bean.setCheckFlag(!bean.isCheckFlag());
                    // Only the tapped bean's flag changes; the redraw shows its new check state,
                    // and toDelete later acts on these flags.
                    adapter.notifyDataSetChanged();
                } else {
                    // Entries with flag 1 open in TextWebActivity, with the bean itself passed as
                    // "target", so NoteFilePojo must be Serializable or Parcelable for this
                    // putExtra to compile.
                    if (bean.getFlag() == 1) {
                        Intent intent = new Intent(NoteActivity.this, TextWebActivity.class);
                        intent.putExtra("mid", bean.mId);
                        intent.putExtra("target", bean);
                        startActivity(intent);
                    } else {
                        // Other entries are treated as folders: a new NoteActivity is opened with
                        // this bean's id as its parent id, so folders nest screen by screen.
                        Intent intent = new Intent(NoteActivity.this, NoteActivity.class);
                        intent.putExtra("mid", bean.mId);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first back press while dragging only leaves edit mode; the order is saved and the
        // screen closed on the next one.
        if (gridView.isEditMode()) {
            gridView.stopEditMode();
        } else {
            changeIndex();
            super.onBackPressed();
        }
    }

    /**
     * Writes each item's current adapter position as its index and saves it, e.g. after dragging
     * the third of three cells to the front the items are stored as 0, 1, 2 in the order now
     * shown.
     */
    private void changeIndex() {
        if (change) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                NoteFilePojo bean = (NoteFilePojo) adapter.getItem(i);
                bean.setmIndex(i);
                bean.save();
            }
        }
    }

    /**
     * 修改名称对话框
     */
    private Dialog modifyNameDialog(Context ctx, String titleText, String content, DialogInterface.OnClickListener listener) {
        // TextUtils.isEmpty is true for null or "", so a new item gets the create label and an
        // existing name gets the modify label.
        int positiveButton = R.string.create;
        if (!TextUtils.isEmpty(content)) {
            positiveButton = R.string.modify;
        }
        TwDialogBuilder builder = new TwDialogBuilder(ctx)
                .setTitle(titleText)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel hides the soft keyboard using the edit field's window token
                        // before the dialog goes away.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0); //强制隐藏键盘
                    }
                })
                .setPositiveButton(positiveButton, listener);
        // The field is stored before its text is set, then the cursor is placed after the last
        // character so the user edits at the end of the current name.
        inputView = builder.setEditView("");
        inputView.setText(content);
        inputView.setSelection(inputView.getText().length());
        Dialog dialog = builder.create();

        return dialog;
    }

    private void reNameDialog(final NoteFilePojo pojo) {
        String content = pojo.getFileNmae();

        modifyNameDialog(this, getString(R.string.insert_new_filename), content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks run in order: blank after trimming, more than 20 characters in the
                // untrimmed text, then network; each failure shows a message and skips the rename.
                if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                    Toast.makeText(NoteActivity.this, getString(R.string.filename_noempty), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (inputView.getText().toString().length() > 20) {
                    Toast.makeText(NoteActivity.this, getString(R.string.filename_maxlen), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!UtilsHelper.haveInternet()) {
                    ToastUtil.showMessage(NoteActivity.this, R.string.network_not_available);
                    return;
                }

                // The trimmed text is saved, and notifyDataSetChanged redraws the grid with the
                // new name.
                NoteFilePojo.reName(pojo, inputView.getText().toString().trim());
                adapter.notifyDataSetChanged();

            }
        }).show();
    }


    /**
     * Flag 1 asks for a file name and 0 for a folder name; the same flag is passed on to
     * createFile.
     */
    private void showEditDialog(final int flag) {
        String msg = getString(R.string.insert_notefolder_name);
        if (flag == 1) {
            msg = getString(R.string.insert_file_name);
        }
        final String finalMsg = msg;

        modifyNameDialog(this, finalMsg, "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    // A blank name is replaced by DateUtil.currentTime(), so the next empty check
                    // only shows the prompt if that also returns empty.
                    name = DateUtil.currentTime();
                }
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(NoteActivity.this, finalMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Unlike rename, the limit is applied to the trimmed name, so "  abc  " counts as
                // 3 characters.
                if (name.length() > 20) {
                    Toast.makeText(NoteActivity.this, getString(R.string.filename_maxlen), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!UtilsHelper.haveInternet()) {
                    ToastUtil.showMessage(NoteActivity.this, R.string.network_not_available);
                    return;
                }
                createFile(name, flag);
            }
        }).show();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The left title button saves the drag order like the back key, then closes with a
            // slide-right animation.
            case R.id.btn_left:
                changeIndex();
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.btn_del:
                toDelete();
                break;
            case R.id.button1:
                // The popup is inflated fresh for each tap, fills the screen and is focusable.
                popupWindowView = LayoutInflater.from(this).inflate(R.layout.pick_window,
                        null);
                popupWindow = new PopupWindow(popupWindowView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.popupAnimation);

                // The pick_window buttons are relabelled: button1 creates a note file, button2 a
                // folder, button3 only dismisses, and button4 is hidden.
                Button btnPickPhoto = (Button) popupWindowView.findViewById(R.id.button1);
                btnPickPhoto.setText(R.string.create_note_file);
                btnPickPhoto.setOnClickListener(new ButtonOnClickListener());

                Button btnTakePhoto = (Button) popupWindowView.findViewById(R.id.button2);
                btnTakePhoto.setText(R.string.create_folder);
                btnTakePhoto.setOnClickListener(new ButtonOnClickListener());

                popupWindowView.findViewById(R.id.button3).setOnClickListener(new ButtonOnClickListener());
                popupWindowView.findViewById(R.id.button4).setVisibility(View.GONE);
                //showPopupWindow
                popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1),
                        Gravity.CENTER, 0, 0);
                break;
            case R.id.button2:
                // Rename mode is set before the hint dialog, so once it is closed each grid tap
                // opens the rename dialog until finish is pressed.
                btnChange(1);
                new TwDialogBuilder(this)
                        .setTitle(R.string.attention)
                        .setMessage(getString(R.string.click_to_rename))
                        .setPositiveButton(R.string.ok, null)
                        .setCancelable(false)
                        .create().show();
                break;
            case R.id.button3:
                btnChange(2);
                // Select mode also switches the adapter into its checking display so cells can
                // show their check state.
                adapter.setCheck(true);
                break;
            case R.id.button4:
                // The adapter's checking display is turned off only when leaving select mode; from
                // rename mode only the buttons are reset.
                if (currentModel == 2) {
                    adapter.setCheck(false);
                }
                btnChange(0);
                break;
        }

    }

    private void toDelete() {
        // All adapter items are passed to deleteCheck, which picks out the checked ones, and the
        // grid is then redrawn.
        NoteFilePojo.deleteCheck(adapter.getItems());
        adapter.notifyDataSetChanged();
    }

    private void createFile(final String name, final int flag) {
        // The record is created on the app's executor, off the main thread; the adapter is only
        // changed inside runOnUiThread, as list adapters must be updated on the UI thread.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                // The new entry is created under this screen's parent id, with the dialog's flag
                // choosing file or folder.
                final NoteFilePojo pojo = NoteFilePojo.createFile(name, flag, (int) pid, "");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.add(pojo);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }

    /**
     * Mode 0 shows the three action icons and hides finish and delete; mode 1 shows only finish;
     * any other value shows finish and delete.
     */
    private void btnChange(int flag) {
        currentModel = flag;
        if (flag == 0) {
            btn1.setImageResource(R.drawable.note_create);
            btn2.setImageResource(R.drawable.note_rname);
            btn3.setImageResource(R.drawable.note_edit);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            finishBtn.setVisibility(View.GONE);
            delBtn.setVisibility(View.GONE);
        } else if (flag == 1) {
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            finishBtn.setVisibility(View.VISIBLE);
            delBtn.setVisibility(View.GONE);
        } else {
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            finishBtn.setVisibility(View.VISIBLE);
            delBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * PopupWindow的点击事件实现类
     */
    private class ButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both create buttons open the name dialog first and then dismiss the popup.
            switch (v.getId()) {
                case R.id.button1:
                    showEditDialog(1);
                    popupWindow.dismiss();
                    break;
                case R.id.button2:
                    showEditDialog(0);
                    popupWindow.dismiss();
                    break;
                case R.id.button3:
                    popupWindow.dismiss();
                    break;
            }
        }


    }

}
