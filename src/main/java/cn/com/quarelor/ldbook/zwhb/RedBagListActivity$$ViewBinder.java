/*
 * Looks up the back button, title and list views of RedBagListActivity by id in the source and
 * casts each into its field, throwing if an id is missing. unbind nulls the three fields so the
 * activity stops referencing those views.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;

public class RedBagListActivity$$ViewBinder<T extends RedBagListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.textTitle, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.textTitle, "field 'textTitle'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    target.btnBack = null;
    target.textTitle = null;
    target.listView = null;
  }
}
