/*
 * Previews the local file given by the "path" and "fileName" arguments. Files ending in .jpg, .png
 * or .jpeg go to ImageViewActivity and the host activity is closed; other files open in a
 * TbsReaderView embedded in the layout when preOpen accepts their extension. If the reader
 * refuses, the file goes to UtilsHelper.openFile and a failure toast is shown. The root view is
 * kept in a field and reused, so the file is opened only on first inflation.
 */
package cn.com.quarelor.ldbook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.oa.activity.ImageViewActivity;
import cn.com.quarelor.oa.fragment.BaseFragment;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class PreviewFragment extends BaseFragment implements TbsReaderView.ReaderCallback {

    TbsReaderView tbsReaderView;

    /**
     * Returns the text after the last dot, with case kept: "a/b.doc" gives "doc" and "a.tar.gz"
     * gives "gz"; an empty or null path, or a path with no dot, gives "".
     */
    public String getFileType(String path) {
        String str = "";

        if (TextUtils.isEmpty(path)) {
            return str;
        }

        int i = path.lastIndexOf('.');
        if (i <= -1) {
            return str;
        }

        str = path.substring(i + 1);
        return str;
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o2) {

    }

    /**
     * The root view is cached across onCreateView calls.
     */
    View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return "文件预览";
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        // A view can have only one parent, so the cached view is detached before being returned
        // again; initView is skipped so the file is not opened twice.
        if(view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }else {
            view = inflater.inflate(R.layout.preview_layout, container, false);
            initView(view);
        }
        return view;
    }

    public void initView(View view){
        // Created before the image check, so it exists even when an image is redirected and onStop
        // can call it.
        tbsReaderView = new TbsReaderView(getContext(), this);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.main);
        frameLayout.addView(tbsReaderView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        Bundle bundle = new Bundle();
        String name = getArguments().getString("fileName");
        // The path argument is required, because the suffix checks below call methods on it
        // without a null check.
        String path = getArguments().getString("path");
        bundle.putString("filePath", path);
        bundle.putString("tempPath", FileUtil.getBasePath().getAbsolutePath());
        // The suffix match is case-sensitive, so a file ending in ".JPG" goes to the reader
        // instead.
        if(path.endsWith(".jpg") || path.endsWith(".png")
         || path.endsWith(".jpeg")){
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.putExtra("localpath", path);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        // preOpen is given the extension from getFileType, so the reader decides from the suffix
        // alone.
        if (tbsReaderView.preOpen(
                getFileType(bundle.getString("filePath")), false)) {
            tbsReaderView.openFile(bundle);
        }else{
            // If the reader cannot open the file, it is handed to UtilsHelper.openFile and the
            // failure toast is still shown.
            UtilsHelper.openFile(getContext(), name,new File(path));
            ToastUtil.showMessage(getActivity(),"打开失败");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Lets the reader stop along with the fragment.
        tbsReaderView.onStop();
    }
}
