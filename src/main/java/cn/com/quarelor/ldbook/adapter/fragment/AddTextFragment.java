/*
 * Lets the user edit one text value and sends it back over EventBus. onCreate reads the position
 * and starting text from the arguments, and onCreateView fills the EditText. The confirm icon
 * hides the keyboard, posts a TextEvent with the position and trimmed text, then leaves through
 * the activity's back press.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.event.TextEvent;

import de.greenrobot.event.EventBus;

public class AddTextFragment extends BaseFragment {

    private int position;
    private String title;
    private String text;
    private EditText editText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set before creation, since it is read here without a null
        // check.
        position=getArguments().getInt("position");
        title = getArguments().getString("title");
        text = getArguments().getString("text");
    }

    public void initView(View parent) {

        ImageView imageView = (ImageView) parent.findViewById(R.id.input_version);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first because that call uses the EditText's window token
                // while the view is still attached.
                hideSoft();
                EventBus.getDefault().post(new TextEvent(position,editText.getText().toString().trim()));
                getActivity().onBackPressed();
            }
        });

        editText = (EditText) parent.findViewById(R.id.editText);
        editText.setText(text);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent=inflater.inflate(R.layout.fragment_add_text,null);
        initView(parent);
        return parent;
    }


    private void hideSoft() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
