/*
 * Connects the fragment's two ImageView fields to the views with ids application_settings and
 * delete_btn, found in the given source; the quoted field name labels the error thrown when a view
 * is missing or is not an ImageView.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;

public class ApplicationGridFragment$$ViewBinder<T extends cn.com.quarelor.ldbook.adapter.fragment.ApplicationGridFragment> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = (View) finder.findRequiredView(source, R.id.application_settings, "field 'applicationSettings'");
        target.applicationSettings = (ImageView) finder.castView(view, R.id.application_settings, "field 'applicationSettings'");

        view = (View) finder.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn'");
        target.deleteBtn = (ImageView) finder.castView(view, R.id.delete_btn, "field 'deleteBtn'");

    }

    @Override
    public void unbind(T target) {

        // Nulling both fields lets the fragment drop its views once they have been destroyed.
        target.applicationSettings = null;
        target.deleteBtn = null;

    }
}
