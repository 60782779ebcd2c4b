/*
 * Offers a single blank page for freehand drawing on top of DrawBaseActivity. prepare() loads one
 * empty page and, after a delay, switches the reader into drawing mode with the line tool. Leaving
 * goes through onBack(), which finishes at once when nothing has been drawn. Otherwise it asks
 * whether to save, and saving writes the page bitmap to the path from the "img" extra and returns
 * RESULT_OK. Most other callbacks are empty because only drawing is used here.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.adapter.PageAdapter;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class DrawActivity extends DrawBaseActivity {


    /**
     * The output file path, taken from the "img" extra. It is also returned as the result data
     * URI.
     */
    private String imagePath;
    private Handler handler;
    private Dialog generatorDialog;
    private PageAdapter adapter;

    /**
     * Finishing a drawing goes through the same prompt as the back key.
     */
    @Override
    protected void drawFinish() {

        onBack();
    }

    @Override
    public void prepare() {
        handler = new Handler();
        imagePath = getIntent().getStringExtra("img");
        // One empty ContentPage gives the adapter exactly one page, so total becomes 1.
        List<FileObject.ContentPage> contentPages = new ArrayList<FileObject.ContentPage>();
        FileObject.ContentPage contentPage = new FileObject.ContentPage();
        contentPages.add(contentPage);
        adapter = new PageAdapter(this, contentPages);
        total = adapter.getCount();
        readerView.setAdapter(adapter);
        // Switching to drawing mode is delayed by 1000 ms. readerView is checked again because the
        // activity may have gone in the meantime.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (readerView != null) {
                    readerView.changeViewModel(C.Mode.Drawing);
                    ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
                }

            }
        }, 1000);
    }

    /**
     * Back is consumed here and routed to onBack(), so the page is never left without the save
     * prompt or the empty check.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBack() {
        // When no shape cache exists for this hash id, the empty check is skipped and the dialog
        // is always shown.
        if(ToolBox.getInstance().getShapeCache(getHashId()) != null) {
            // Reads the history stored under key "0", the only one looked up here for this single
            // page.
            ShapesHistory shape = ToolBox.getInstance()
                    .getShapeCache(getHashId()).findAll().get("0");
            int shapeSize = shape.getShapes().size();
            // With no shapes drawn there is nothing to save, so the activity closes without a
            // prompt or a result.
            if (shapeSize == 0) {
                finish();
                return;
            }
        }
        generatorDialog = new TwDialogBuilder(this)
                .setTitle(R.string.word_reminder)
                .setMessage(R.string.word_draw_has_finished)
                .setPositiveButton(R.string.word_draw_finish, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bitmap[] bitmaps = readerView.currentBackgroundBitmap();
                        // The image is saved and the result set only when the first background
                        // bitmap is non-null. Otherwise nothing happens.
                        if(bitmaps[0] != null){
                            DisplayUtil.saveBitmap2Img(bitmaps[0], imagePath);
                            Intent i = new Intent();
                            i.setData(Uri.parse(imagePath));
                            // "drawFlag" true, along with the image URI, tells the caller that a
                            // drawing was saved.
                            i.putExtra("drawFlag", true);
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        }
                    }
                })
                .setNeutralButton(R.string.word_draw_continue, null)
                .setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {

                    // Cancel finishes without setting a result, which discards the drawing.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                })
                .create();
        generatorDialog.show();
    }

    /**
     * The edit, paste, form and media callbacks below are left empty because this screen only
     * draws.
     */
    @Override
    public void dismissEditWindow() {

    }

    @Override
    public void dismissPasteWindow() {

    }

    @Override
    public String getFormDataString() {
        return null;
    }

    @Override
    public void removeCheck(int checkTagId) {

    }

    @Override
    public void showEditForm(TrueFormShape.EditRect editRect) {

    }

    @Override
    public void showEditDialog(NativeComponent nativeComponent) {

    }

    @Override
    public void showEditWindow(float currentViewX, float currentViewY, RectF rectf) {

    }

    @Override
    public void showMediaForm(SignDrawShape shape, TrueFormShape.EditRect editRect) {

    }

    @Override
    public void showPasteWindow(float currentViewX, float currentViewY, float width, float height) {

    }

    @Override
    public void viewClick(float currentViewZoom, float currentViewScale) {

    }

    @Override
    public void hideEditForm() {

    }

    /**
     * Returns task type 0.
     */
    @Override
    public int getTaskType() {
        return 0;
    }

    /**
     * Returns the handler created in prepare(), so it is null until prepare() has run.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }
}
