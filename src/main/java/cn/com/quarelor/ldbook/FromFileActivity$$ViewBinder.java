/*
 * Binds FromFileActivity's rvFiles to the R.id.rv_files view as a required view, and sets the
 * field back to null in unbind.
 */
package cn.com.quarelor.ldbook;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;

public class FromFileActivity$$ViewBinder<T extends FromFileActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.rv_files, "field 'rvFiles'");
        target.rvFiles = (RecyclerView) finder.castView(view, R.id.rv_files, "field 'rvFiles'");
    }

    @Override
    public void unbind(T target) {
        target.rvFiles = null;
    }
}
