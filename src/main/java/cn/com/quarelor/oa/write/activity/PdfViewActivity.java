/*
 * Shows a PDF or OFD file read-only, loading it from the temp file held by fileObj. prepare hides
 * the bars and wires the external-open button, then calls initPdf. initPdf opens the document on a
 * pool thread through doOpenPDF, which fills splitePdf. Back on the UI thread it wraps splitePdf
 * in a MuPDFPageAdapter for readerView; onDestroy closes that adapter.
 */
package cn.com.quarelor.oa.write.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.tools.SplitePdf;

import com.artifex.mupdfdemo.MuPDFCore;
import com.nt.app.ofd.core.OFDCore;

import java.io.File;

public class PdfViewActivity extends BaseActivity {

    private SplitePdf splitePdf;
    private MuPDFPageAdapter adapter;

    @Override
    public void prepare() {
        viewFlag = true;

        findViewById(R.id.actionBar).setVisibility(View.GONE);
        findViewById(R.id.slideBar).setVisibility(View.GONE);
        // findViewById returns null when the id is absent from the inflated layout, so this bar is
        // hidden only when present.
        if (findViewById(R.id.ll_top_bar) != null)
            findViewById(R.id.ll_top_bar).setVisibility(View.GONE);

        //不需要侧边栏
        if (Constant.getValue("ZFB_VIEW_DZ", 0) == 1) {

            btnSlideMenu.setVisibility(View.GONE);
        }

        magnifiterViewGroup.initView(fileObj.getMode());
        if (findViewById(R.id.otherBtn) != null) {
            findViewById(R.id.otherBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.otherBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button hands the already downloaded temp file, with the file title, to
                    // FileUtil.openFile instead of this viewer.
                    File toFile = new File(fileObj.getTempFile());
                    FileUtil.openFile(getActivity(), fileObj.getFileTitle(), toFile, false, false);
                }
            });
        }

        // The document opens asynchronously, so prepare returns before any page is available.
        initPdf();

        if (findViewById(R.id.water) != null) {
            findViewById(R.id.water).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling never runs; onBack then
        // finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void prepareToolBar() {

    }

    @Override
    protected void onBack() {
        super.onBack();
        getActivity().finish();
    }

    private void initPdf() {

        // executeOnExecutor with THREAD_POOL_EXECUTOR runs this task in parallel rather than
        // queuing it behind other AsyncTasks on the serial executor.
        new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                return doOpenPDF();
            }

            @Override
            protected void onPostExecute(Boolean bOk) {
                super.onPostExecute(bOk);
                if (!bOk) {
                    Toast.makeText(PdfViewActivity.this, getString(R.string.oa_read_true_fail), Toast.LENGTH_SHORT).show();
                    finish();
                    downLoadDialog.dismiss();
                } else {
                    // The page count comes from the first model: odfCore when an OFD was appended,
                    // otherwise the MuPDF core. For a document of zero or one page the label is
                    // set to 1/1 directly.
                    SplitePdf.PdfModel pdfModel = splitePdf.findCore(0);
                    int count = pdfModel.odfCore != null ? pdfModel.odfCore.countPages() : pdfModel.core.countPages();
                    if (count <= 1) {
                        pageTextView.setText("1/1");
                    }

                    adapter = new MuPDFPageAdapter(PdfViewActivity.this, splitePdf);
                    readerView.setAdapter(adapter);

                    // The loading dialog is dismissed one second after the adapter is set, on the
                    // UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (downLoadDialog != null)
                                downLoadDialog.dismiss();
                        }
                    }, 1000);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on a worker thread. Any exception while opening is caught and turned into false, which
     * onPostExecute handles with a toast and by closing the screen. The format is chosen only by
     * the temp file's lower-cased extension; any other extension opens nothing and is false too.
     */
    private boolean doOpenPDF() {
        try {
            // The extension is compared in lower case, so "Report.PDF" takes this branch too.
            if (fileObj.getTempFile().toLowerCase().endsWith(".pdf")) {
                MuPDFCore core = new MuPDFCore(this, fileObj.getTempFile());
                splitePdf = new SplitePdf();
                splitePdf.appendPdf(core, "", "");
            } else if (fileObj.getTempFile().toLowerCase().endsWith(".ofd")) {
                OFDCore core = new OFDCore();
                splitePdf = new SplitePdf();
                splitePdf.appendOfd(core, "", "");
                File mFonts = new File(cn.com.quarelor.word.util.FileUtil.getBasePath(), "fonts");
                // setPath returns a pair: element 0 is the start index and element 1 is the page
                // count, both written back onto the core.
                int[] startAndCount = core.setPath(fileObj.getTempFile(), getAssets(), mFonts.getAbsolutePath());
                int count = startAndCount[1];
                core.setIndex(startAndCount[0]);
                core.setCount(count);
            }
            // splitePdf stays null when neither extension matched, which turns into false here.
            return splitePdf != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // adapter is still null if opening failed or the screen is destroyed before onPostExecute
        // ran.
        if (adapter != null) {
            adapter.close();
        }
    }
}
