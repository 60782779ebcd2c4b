/*
 * Builds one custom Dialog from word_alert_dialog and lets callers fill in its title, message, up
 * to three buttons, a list, an edit field and a spinning icon through chained setters that return
 * the builder. Setters act on the one dialog made in the constructor: most find a view in it, fill
 * it and make it visible, so parts never set keep the layout's own state. Button and list taps
 * pass the dialog and a which value to a DialogInterface.OnClickListener, if one is given, and
 * then dismiss the dialog. create() returns that same instance, so setters called afterwards still
 * change the returned dialog.
 */
package cn.com.quarelor.word.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.adapter.EnhancedAdapter;
import cn.com.quarelor.word.model.FavFileObject;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TwDialogBuilder {

	/**
	 * Shows each FavFileObject as a row whose title is the page-number label followed by the page,
	 * and whose second text is the creation date.
	 */
	private class FavAdapter extends EnhancedAdapter<FavFileObject> {

		public FavAdapter(Context context, List<FavFileObject> ranks) {
			super(context);
			dataList.addAll(ranks);
		}

		@Override
		protected void bindView(View view, Context context, int position) {
			view.setBackgroundResource(R.drawable.word_standalone);
			FavFileObject fav = getItem(position);
			// The tag is the ViewHolder stored by newView, so bindView relies on every row view
			// having been made by newView.
			ViewHolder holder = (ViewHolder) view.getTag();
			// The label string and the page are joined with nothing between them, so page 12
			// appears as the label text followed directly by 12.
			holder.titleView.setText(getContext().getString(R.string.word_label_page_number) + fav.getPage());
			holder.dataView.setText(fav.getCreateDate());
		}

		@Override
		protected View newView(Context context, int position, ViewGroup parent) {
			// With a null parent, the root layout attributes of word_fav_item_layout are not
			// turned into layout params; the list supplies its own.
			View v = LayoutInflater.from(mContext).inflate(R.layout.word_fav_item_layout, null);
			ViewHolder holder = new ViewHolder();
			holder.titleView = (TextView) v.findViewById(R.id.title);
			holder.dataView = (TextView) v.findViewById(R.id.data);
			v.setTag(holder);
			return v;
		}
	}

	/**
	 * Each string becomes a plain TextView row built in code, in the collection's order.
	 */
	private class ItemAdapter extends EnhancedAdapter<String> {

		public ItemAdapter(Context context, Collection<String> items) {
			super(context);
			dataList.addAll(items);
		}

		@Override
		protected void bindView(View view, Context context, int position) {
			view.setBackgroundResource(R.drawable.word_standalone);
			String item = getItem(position);
			// The cast holds because newView returns a bare TextView with no wrapper.
			TextView textView = (TextView) view;
			textView.setText(item);
		}

		@Override
		protected View newView(Context context, int position, ViewGroup parent) {
			TextView view = new TextView(context);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			view.setTextColor(ContextCompat.getColor(context, R.color.word_text_dark));
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			view.setGravity(Gravity.CENTER);
			// 10 dp, converted to pixels, is used as both the top and the bottom padding.
			int letter = DisplayUtil.convertDIP2PX(10);
			view.setPadding(0, letter, 0, letter);

			return view;
		}
	}

	private static class ViewHolder {
		TextView titleView;
		TextView dataView;
	}

	private Context mContext;
	/**
	 * Created once in the constructor; every setter works inside this dialog, and create() returns
	 * this same instance.
	 */
	private final Dialog dialog;

	public TwDialogBuilder(Context context) {
		this.mContext = context;
		dialog = new Dialog(context, R.style.word_IgDialog);
		// The content view must be set here, before any setter calls findViewById, or those
		// lookups would find nothing.
		dialog.setContentView(R.layout.word_alert_dialog);
	}

	/**
	 * Shows the refresh icon and spins it; reset() returns the loaded animation to its start
	 * before it is started.
	 */
	public TwDialogBuilder setRotate() {
		ImageView reload = (ImageView) dialog.findViewById(R.id.refresh_icon);
		reload.setVisibility(View.VISIBLE);
		Animation loadAnimation = AnimationUtils.loadAnimation(mContext, R.anim.word_rotate_spinner);
		loadAnimation.reset();
		reload.startAnimation(loadAnimation);
		return this;
	}

	/**
	 * @param text
	 *            The text of the button. A click calls the listener, if any,
	 *            and then dismisses the dialog.
	 */
	private void bindButton(int text, final DialogInterface.OnClickListener onClickListener, int buttonId,
			final int which) {

		// buttonId picks one of the three layout buttons, and which is the Dialog.BUTTON_*
		// constant passed to the listener; the listener runs before dismiss, while the dialog is
		// still showing.
		View button = dialog.findViewById(buttonId);
		((Button) button).setText(text);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (onClickListener != null)
					onClickListener.onClick(dialog, which);
				dialog.dismiss();
			}
		});
		button.setVisibility(View.VISIBLE);
	}

	public Dialog create() {
		return dialog;
	}

	public TwDialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	/**
	 * Reports a tap with its row position as which, so tapping the third string gives 2. The array
	 * must not be null, because Arrays.asList rejects a null array.
	 */
	public TwDialogBuilder setItems(String[] items, final DialogInterface.OnClickListener listener) {
		ItemAdapter itemAdapter = new ItemAdapter(mContext, Arrays.asList(items));

		ListView listView = (ListView) dialog.findViewById(android.R.id.list);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (listener != null)
					listener.onClick(dialog, position);
				dialog.dismiss();
			}
		});
		listView.setAdapter(itemAdapter);

		return this;
	}

	/**
	 * Unlike setItems, a tap reports the favourite's page number as which, not its row index: a
	 * row for page 7 gives 7. longListener must be non-null because a long press calls it without
	 * a check; the dialog then closes, and false reports the long click as unhandled.
	 */
	public TwDialogBuilder setFavItems(List<FavFileObject> list, final DialogInterface.OnClickListener listener,
			final AdapterView.OnItemLongClickListener longListener) {
		FavAdapter itemAdapter = new FavAdapter(mContext, list);

		ListView listView = (ListView) dialog.findViewById(android.R.id.list);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (listener != null) {
					FavFileObject object = (FavFileObject) adapterView.getItemAtPosition(position);
					listener.onClick(dialog, object.getPage());
				}
				dialog.dismiss();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				longListener.onItemLongClick(parent, view, position, id);
				dialog.dismiss();
				return false;
			}
		});
		listView.setAdapter(itemAdapter);

		dialog.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * which is the row map's "nid" value parsed as an int; a missing or non-numeric value makes
	 * Integer.parseInt throw, but only when a listener is set, since the parse is inside that
	 * branch.
	 */
	public TwDialogBuilder setItems(EnhancedAdapter<Map<String, String>> commentAdapter,
			final DialogInterface.OnClickListener listener) {
		ListView listView = (ListView) dialog.findViewById(android.R.id.list);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Map<String, String> object = (Map<String, String>) adapterView.getItemAtPosition(position);
				if (listener != null)
					listener.onClick(dialog, Integer.parseInt(object.get("nid")));
				dialog.dismiss();
			}
		});
		listView.setAdapter(commentAdapter);

		dialog.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Takes a string resource id; the String overload below does the same with literal text.
	 */
	public TwDialogBuilder setMessage(int message) {
		View view = dialog.findViewById(R.id.message);
		((TextView) view).setText(message);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public TwDialogBuilder setMessage(String message) {
		View view = dialog.findViewById(R.id.message);
		((TextView) view).setText(message);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public TwDialogBuilder setNegativeButton(int text, final DialogInterface.OnClickListener onClickListener) {
		bindButton(text, onClickListener, R.id.button2, Dialog.BUTTON_NEGATIVE);
		return this;
	}

	public TwDialogBuilder setNeutralButton(int text, final DialogInterface.OnClickListener onClickListener) {
		bindButton(text, onClickListener, R.id.button3, Dialog.BUTTON_NEUTRAL);
		return this;
	}

	public TwDialogBuilder setPositiveButton(int text, final DialogInterface.OnClickListener onClickListener) {
		bindButton(text, onClickListener, R.id.button1, Dialog.BUTTON_POSITIVE);
		return this;
	}

	/**
	 * Like setMessage, this fills and reveals the title view; the int form takes a string resource
	 * id.
	 */
	public TwDialogBuilder setTitle(int text) {
		View view = dialog.findViewById(R.id.alertTitle);
		((TextView) view).setText(text);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public TwDialogBuilder setTitle(String text) {
		View view = dialog.findViewById(R.id.alertTitle);
		((TextView) view).setText(text);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Returns the EditText rather than the builder, so it ends a call chain; the argument becomes
	 * the hint, and the caller reads the typed text from the returned view.
	 */
	public EditText setEditView(String text) {
		EditText editText = (EditText) dialog.findViewById(R.id.custom_bar);
		editText.setVisibility(View.VISIBLE);
		editText.setHint(text);
		return editText;
	}

}
