/*
 * Subclasses the OA dialog builder only to narrow return types. Every override hands its arguments
 * unchanged to the superclass method, drops whatever that returns and returns this instead, so a
 * chain started on this class stays typed as this class down to its last call.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框
 * The messaging screens' dialog builder: the same dialog as the OA one (oa_alert_dialog), with
 * every chained setter returning this type so that the callers can keep chaining on it.
 */
public class TwDialogBuilder extends cn.com.quarelor.oa.widgets.TwDialogBuilder {

    public TwDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Java allows the narrower return type here because an override may return a subtype of the
     * overridden method's type.
     */
    @Override
    public TwDialogBuilder setRotate() {
        super.setRotate();
        return this;
    }

    @Override
    public TwDialogBuilder showProgress() {
        super.showProgress();
        return this;
    }

    @Override
    public TwDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public TwDialogBuilder setItems(String[] mslist, DialogInterface.OnClickListener listener) {
        super.setItems(mslist, listener);
        return this;
    }

    /**
     * Both overloads are overridden; a call to an overload left out would return the superclass
     * type and end the typed chain.
     */
    @Override
    public TwDialogBuilder setMessage(int tid) {
        super.setMessage(tid);
        return this;
    }

    @Override
    public TwDialogBuilder setMessage(String text) {
        super.setMessage(text);
        return this;
    }

    @Override
    public TwDialogBuilder setStateMessage(int time_id) {
        super.setStateMessage(time_id);
        return this;
    }

    /**
     * The int and String forms of each button setter are both kept, for the same reason as the
     * setMessage pair.
     */
    @Override
    public TwDialogBuilder setNegativeButton(int tid, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(tid, listener);
        return this;
    }

    @Override
    public TwDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public TwDialogBuilder setPositiveButton(int tid, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(tid, listener);
        return this;
    }

    @Override
    public TwDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    /**
     * A new chained setter added to the superclass needs a matching override here for chains
     * through it to keep this type.
     */
    @Override
    public TwDialogBuilder setTitle(int tid) {
        super.setTitle(tid);
        return this;
    }

    @Override
    public TwDialogBuilder setTitle(String text) {
        super.setTitle(text);
        return this;
    }
}
