/*
 * Blocks the user on a pattern screen until they redraw the pattern saved under "lock_key" in the
 * LOGIN_PREFERENCE preferences. onCreate parses the saved string into cells and registers itself
 * as the LockPatternView listener. onPatternDetected then finishes on a match or marks the view
 * Wrong, and onKeyDown keeps the back key from dismissing the screen.
 */
package cn.com.quarelor.ldbook.gesturelock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.gesturelock.LockPatternView;

import java.util.List;

public class GestureLockFragment extends FragmentActivity implements LockPatternView.OnPatternListener{

    private LockPatternView lockPatternView;
    private List<LockPatternView.Cell> lockPattern;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_lock_layout);

        String pass = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE).getString("lock_key", null);
        // With no saved pattern there is nothing to check, so the screen leaves at once; the
        // return keeps the view and listener from being set up.
        if(pass == null) {
            onBackPressed();
            return;
        }
        lockPattern = LockPatternView.stringToPattern(pass);

        lockPatternView = (LockPatternView) findViewById(R.id.gesture_lock);
        lockPatternView.setOnPatternListener(this);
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
        // List.equals compares the drawn cells with the stored ones position by position, so the
        // same cells in another order count as wrong.
        if(pattern.equals(lockPattern)) {
            finish();
        } else {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the pattern is the only way out; other keys
        // fall through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
