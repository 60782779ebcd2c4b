/*
 * Hosts a web page in a WebView with its own title bar in place of the activity's action bar.
 * Links with a "target=self" query parameter load in place; every other link, and each menu entry,
 * opens in a new activity holding another instance of this fragment. When a page finishes loading,
 * filterUrl reads the query parameters of the page URL to set the title, the right-hand menu and
 * the close button. Downloads are handed to an outside app. Back, from the title bar or through
 * the activity's ActionBarListener, walks the WebView history before finishing the activity.
 */
package cn.com.quarelor.oa.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.ActionBarListener;
import cn.com.quarelor.oa.listener.BackListener;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.OpenFileWebChromeClient;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GatewayWebFragment extends Fragment {

	private WebView webView;

	private TextView rightView;
	private TextView titleView;

	private ImageView backView;
	private TextView closeView;

	private OpenFileWebChromeClient mOpenFileWebChromeClient;

	public void addBackListener(BackListener listener) {
		// Takes effect only when the hosting activity implements ActionBarListener; otherwise it
		// does nothing.
		if (getActivity() != null && getActivity() instanceof ActionBarListener) {
			ActionBarListener actionBarListener = (ActionBarListener) getActivity();
			actionBarListener.addBaclListener(listener);
		}
	}

	public void removeBackListener() {
		if (getActivity() != null && getActivity() instanceof ActionBarListener) {
			ActionBarListener actionBarListener = (ActionBarListener) getActivity();
			actionBarListener.removeBaclListener();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the activity's action bar because the inflated layout provides its own back, title
		// and close controls, and it routes the activity's back events to goback.
		getActivity().findViewById(R.id.actionBar).setVisibility(View.GONE);
		addBackListener(new BackListener() {
			@Override
			public void onBackListener() {
				goback();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.getway_webview, container, false);
		webView = (WebView) view.findViewById(R.id.webview);
		initWebView();
		// Without arguments nothing is loaded; a missing "url" key loads the empty string.
		if (getArguments() != null) {
			String url = getArguments().getString("url", "");
			webView.loadUrl(url);
		}
		closeView = (TextView) view.findViewById(R.id.but_close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		rightView = (TextView) view.findViewById(R.id.btn_right);
		titleView = (TextView) view.findViewById(R.id.title);

		backView = (ImageView) view.findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goback();
			}
		});
		return view;
	}

	private void goback() {
		// Steps back through the WebView history, finishing the activity only when no history is
		// left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed and nulled so its resources go with the fragment, and the back
		// listener is removed so the activity stops calling into it.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		removeBackListener();
	}

	private void initWebView() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is intercepted: "target=self" in the query loads in this
				// WebView, anything else opens a new screen, and returning true keeps the WebView
				// from loading the URL itself.
				Map<String, String> params = Utils.URLRequest(url);
				if (params.containsKey("target")
						&& "self".equals(params.get("target"))) {
					view.loadUrl(url);
					return true;
				}
				// 新开窗口
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				FragmentUtil.navigateToInNewActivity(getActivity(),
						GatewayWebFragment.class, bundle);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The title-bar state follows the URL of each finished page.
				filterUrl(url);
			}

			@TargetApi(android.os.Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}
		});
		mOpenFileWebChromeClient = new OpenFileWebChromeClient(getActivity());
		webView.setWebChromeClient(mOpenFileWebChromeClient);
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// 设置是否可以缩放
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		// 支持js
		settings.setJavaScriptEnabled(true);
		settings.setTextZoom(100);
		// 禁用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Utils adjusts the zoom controls with a settings-based call from Honeycomb up and a
		// view-based call below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Utils.setZoomControlGoneX(webView.getSettings(), false);
		} else {
			Utils.setZoomControlGone(webView);
		}

	}

	/**
	 * 过滤接口返回的url
	 * 
	 * @param url
	 * @return 是否没有menu_title 代表本页面没有menu属性
	 */
	private boolean filterUrl(final String url) {
		// Builds the right-hand menu from numbered pairs such as
		// menu_title1=Add&menu_url1=/a&menu_title2=Delete&menu_url2=/b. Each menu_titleN key gives
		// an item whose link is the menu_urlN value with the same suffix. The menu is built only
		// when menu_title1 is present; the method then returns false, and true otherwise.
		boolean noMenu = true;
		Map<String, String> params = Utils.URLRequest(url);
		if (params.containsKey("menu_title1")) {
			noMenu = false;
			final List<MenuItem> items = new ArrayList<>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey().startsWith("menu_title")) {
					MenuItem item = new MenuItem();
					item.setTitle(entry.getValue());
					item.setLinkUrl(params.get(String.format("menu_url%s",
							entry.getKey().replace("menu_title", ""))));
					items.add(item);
				}
			}
			if (items.size() > 0) {
				// A single item shows its own title and opens its link directly; two or more show
				// "更多" and a dialog whose rows open the matching links.
				if (items.size() == 1) {
					rightView.setText(items.get(0).getTitle());
					rightView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openLink(items.get(0).getLinkUrl());
						}
					});
				} else {
					rightView.setText("更多");
					rightView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] titles = new String[items.size()];
							for (int i = 0; i < items.size(); i++) {
								titles[i] = items.get(i).getTitle();
							}
							new TwDialogBuilder(getActivity())
									.setItems(
											titles,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													openLink(items.get(which)
															.getLinkUrl());
												}
											}).create().show();

						}
					});
				}
			}
		} else {
			// With no menu the right button is cleared, since this view persists across pages
			// loaded in place.
			rightView.setText("");
			rightView.setOnClickListener(null);
		}
		// The title and close button change only when their parameters are present, so a page
		// without them keeps what the previous page set; type=close shows the close button, and
		// any other type hides it.
		if (params.containsKey("moduletitle")) {
			titleView.setText(params.get("moduletitle"));
		}

		if (params.containsKey("type")) {
			if ("close".equals(params.get("type"))) {
				closeView.setVisibility(View.VISIBLE);
			} else {
				closeView.setVisibility(View.GONE);
			}
		}
		return noMenu;
	}

	/**
	 * 跳转
	 * 
	 * @param url
	 */
	private void openLink(String url) {
		// 新开一个页面
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		FragmentUtil.navigateToInNewActivity(getActivity(),
				GatewayWebFragment.class, bundle);
	}

	/**
	 * Downloads are not saved by the WebView; the URL is handed through ACTION_VIEW to whatever
	 * app can view it.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app can view this download.
			}
		}

	}
}
