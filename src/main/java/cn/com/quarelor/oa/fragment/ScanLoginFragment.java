/*
 * Confirms or cancels a QR-code login for the signed-in user. One button closes the screen. One
 * goes back and then opens a scanner activity looked up by class name. The third posts the user id
 * and the "uuid" argument to the QR_LOGIN endpoint, and closes the screen once any response
 * arrives.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ScanLoginFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.scan_login, container, false);

		hideActionBar();
		
		root.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		root.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                try {
                    // The scanner class is resolved by name at run time. If it cannot be loaded,
                    // the exception is caught below, so only the back step has taken effect.
                    Intent intent = new Intent(getActivity(), Class.forName("cn.com.quarelor.ldbook.ScanActivity"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		
		initLoadImg((TextView) root.findViewById(R.id.load));
		
		// Dismissed right after binding, so the indicator stays out of view until qrLogin starts a
		// request.
		dismissLoadImg();
		
		root.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The uuid is read from the fragment arguments at click time. If the fragment has
				// no arguments, getArguments() returns null and this line throws outside any try.
				String uuid = getArguments().getString("uuid");
				qrLogin(uuid);
			}
		});
		
		return root;
	}

	private void qrLogin(String uuid) {
		try {
			showLoadImg();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			params.put("uuid", uuid);
			OkHttpUtils.getInstance();
			OkHttpUtils.post().url(Constant.getValue("QR_LOGIN")).params(params)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Utils.showToast(getContext().getString(R.string.oa_server_err), getContext());
						dismissLoadImg();
					}
	
					@Override
					public void onResponse(String response, int id) {
						dismissLoadImg();
						finish();
					}
				});
		} catch (Exception e) {
		}
	}
	
}
