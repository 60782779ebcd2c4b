package cn.com.quarelor.ldbook.gesturelock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.gesturelock.LockPatternView;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 设置手势密码: the pattern is drawn twice; when both agree (and join at least four dots) it is
 * kept in LOGIN_PREFERENCE "lock_key", which GestureLockFragment then asks for, and the screen
 * goes back to the settings.
 */
public class GestureLockSetupFragment extends Fragment implements LockPatternView.OnPatternListener {

    private static final int MIN_CELLS = 4;

    private TextView tip;
    private LockPatternView patternView;
    private String first;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        tip = new TextView(getActivity());
        tip.setPadding(24, 24, 24, 24);
        tip.setText("请绘制手势密码");
        layout.addView(tip);
        patternView = new LockPatternView(getActivity());
        patternView.setOnPatternListener(this);
        layout.addView(patternView);
        return layout;
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (pattern.size() < MIN_CELLS) {
            tip.setText("至少连接" + MIN_CELLS + "个点，请重新绘制");
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            return;
        }
        String drawn = LockPatternView.patternToString(pattern);
        if (first == null) {
            first = drawn;
            tip.setText("请再次绘制手势密码");
            patternView.clearPattern();
            return;
        }
        if (!first.equals(drawn)) {
            first = null;
            tip.setText("两次绘制不一致，请重新绘制");
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            return;
        }
        getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("lock_key", drawn).commit();
        tip.setText("手势密码已设置");
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }
}
