/*
 * Opens a fixed file, test.pdf under FileUtil.getBasePath(), with MuPDF and shows its pages in a
 * vertically scrolling list through ScrollPdfAdapter. The core is created in onCreateView,
 * appended to the adapter, and released in onDestroyView.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.MyRecyclerView;
import cn.com.quarelor.word.adapter.ScrollPdfAdapter;
import cn.com.quarelor.word.tools.SplitePdf;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.File;

public class SinglePdfFragment extends BaseFragment {

    /**
     * Set only when the PDF opens; stays null otherwise, which onDestroyView checks before
     * releasing it.
     */
    private MuPDFCore core;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public void performAction(View view) {
                // Back finishes the whole hosting activity rather than popping this fragment.
                getActivity().finish();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return "滚动查看pdf";
            }
        });
        View view = inflater.inflate(R.layout.oa_rv, container, false);
        MyRecyclerView list = (MyRecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        SplitePdf splitePdf = new SplitePdf();
        // The Handler is created on the thread running onCreateView, the main thread, and is
        // passed to the adapter with a new SplitePdf.
        ScrollPdfAdapter adapter = new ScrollPdfAdapter(getContext(), splitePdf, new Handler());
        list.setAdapter(adapter);
        try {
            // If the constructor throws, for example when the file is missing, the trace is
            // printed and the list stays empty with core left null.
            core = new MuPDFCore(getActivity(), new File(FileUtil.getBasePath(), "test.pdf").getAbsolutePath());
            adapter.append(core);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (core != null) {
            // Releases the native document when the view goes away; nulling the field stops a
            // second call from releasing it again.
            core.onDestroy();
            core = null;
        }
    }



}
