package cn.com.quarelor.word.listener;

import android.view.View;

import cn.com.quarelor.word.shapes.NativeComponent;

/** The screen that places the native form fields (inputs, choices, web parts) of a form page. */
public interface NativeComponentAddInterf {

    void showFormEditButton();

    void showEditDialog(NativeComponent component);

    View getParentView();

    void valueFormat(NativeComponent component);

    void formatVerify(NativeComponent component);

    void formatUrl(NativeComponent component);

    float getScale();
}
