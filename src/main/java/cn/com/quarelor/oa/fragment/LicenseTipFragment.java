/*
 * Shows a layout with a text view and a button, and tapping the button finishes the host activity.
 * When the fragment is destroyed, it posts a FinishMainTabEvent on the default EventBus so that
 * any subscriber can react.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.FinishMainTabEvent;

import de.greenrobot.event.EventBus;

public class LicenseTipFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.license, container, false);
        rootView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing the activity also destroys this fragment, which leads to the event
                // posted in onDestroy.
                getActivity().finish();
            }
        });
        TextView text = (TextView) rootView.findViewById(R.id.text);
        text.setText("fdsafdsafsdafasd");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted from onDestroy, so it fires whenever the fragment is destroyed, not only after
        // the button is tapped.
        EventBus.getDefault().post(new FinishMainTabEvent());
    }
}
