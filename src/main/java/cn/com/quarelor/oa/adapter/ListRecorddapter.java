/*
 * Shows attachment records in a list, with file name, download status, a type icon and time, and
 * lets the user select an audio item or swipe left to reveal a delete button. newView inflates a
 * row and stores a ViewHolder as its tag, and bindView reads that holder back to fill the row and
 * attach click, touch and delete listeners. selectedNum is shared by all rows: a row click sets
 * it, and each refresh styles only the matching audio row as playing. downX and upX are also
 * shared, written by whichever row's touch listener is running. Selection and deletion are passed
 * on to the hosting BaseActivity.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.write.activity.BaseActivity;
import cn.com.quarelor.word.shapes.AttachObject;

import java.util.List;

/** 
 * 类描述：录音控件ListView适配器
 */
public class ListRecorddapter extends EnhancedAdapter<AttachObject> {

	/**
	 * Host activity that receives attachment selection and deletion; kept apart from the plain
	 * Context that bindView is given.
	 */
	private BaseActivity context;
	/**
	 * One slide-out animation, loaded once in the constructor and reused for every deleted row.
	 */
	private Animation animation ;
	/**
	 * Holds the x of the last ACTION_DOWN; it is compared with upX on ACTION_UP to detect a
	 * leftward swipe.
	 */
	private float downX;
	private float upX;
	/**
	 * Position of the selected row; -1 matches no position, so no row is highlighted.
	 */
	private int selectedNum = -1;
	
	public ListRecorddapter(BaseActivity context, List<AttachObject> dataList) {
		super(context);
		this.context = context;
		this.dataList = dataList;
		animation = AnimationUtils.loadAnimation(context, R.anim.oa_push_left_out);
	}
	
	@Override
	public void addAll(List<AttachObject> list) {
		clear();
		// dataList is the same list object the constructor was given, so appending here also
		// changes the caller's list.
		dataList.addAll(list);
	}
	
	/**
	 * 播放录音
	 * @param selectedNum itemIndex
	 */
	public void setItemSelectedNum(int selectedNum) {
		// Only stores the index; row styling changes on the next refresh, as the item click
		// listener does by calling notifyDataSetChanged.
		this.selectedNum = selectedNum;
	} 
	
	public int getItemSelectedNum(){
		return selectedNum;
	}
	
	@Override
	protected void bindView(final View itemView, Context context, final int position) {
		final AttachObject record = getItem(position);
		final ViewHolder vHolder = (ViewHolder) itemView.getTag();
		String displayName = record.getFilename();
		vHolder.titleView.setText(displayName);
		if (record.getFlagType() == AttachObject.FLAG_TYPE.DOWNED) {
			vHolder.flagText.setText(R.string.oa_downloaded);
		} else if (record.getFlagType() == AttachObject.FLAG_TYPE.DOWNING) {
			vHolder.flagText.setText(R.string.oa_file_downloading);
		} else if (record.getFlagType() == AttachObject.FLAG_TYPE.LOCAL) {
			vHolder.flagText.setText(R.string.oa_local_file);
		} else if (record.getFlagType() == AttachObject.FLAG_TYPE.NOT_DOWN){
			vHolder.flagText.setText(R.string.oa_not_download);
		}
		
		// mp4 gets the video icon, amr or mp3 the voice icon, and any other type the picture icon;
		// these comparisons are case-sensitive.
		if(record.getFiletype().equals("mp4")){
			vHolder.icon.setBackgroundResource(R.drawable.word_video_icon);
		}else if(record.getFiletype().equals("amr")
			||record.getFiletype().equals("mp3")){
			// The play icon needs both selection and a file present on the device (DOWNED or
			// LOCAL); a selected file that is not yet downloaded keeps the plain voice icon.
			if(position==selectedNum){
				if(record.getFlagType() == AttachObject.FLAG_TYPE.DOWNED
						|| record.getFlagType() == AttachObject.FLAG_TYPE.LOCAL){
					vHolder.icon.setBackgroundResource(R.drawable.word_voiceplay);
				}else{
					vHolder.icon.setBackgroundResource(R.drawable.word_voice);
				}
			}else{
				vHolder.icon.setBackgroundResource(R.drawable.word_voice);
			}
		}else{
			vHolder.icon.setBackgroundResource(R.drawable.word_attach_pic);
		}
		
		// Same three tests as the icon choice. For example, with selectedNum 2 and row 2 an mp3 in
		// DOWNED state, the title turns blue and the pause icon shows; every other row gets grey
		// text and the record icon.
		if(position == selectedNum 
				&& (record.getFlagType() == AttachObject.FLAG_TYPE.DOWNED 
						|| record.getFlagType() == AttachObject.FLAG_TYPE.LOCAL)
						&&(record.getFiletype().equals("amr")
								||record.getFiletype().equals("mp3"))){
			vHolder.titleView.setTextColor(Color.rgb(0, 146, 255));
			vHolder.recordIcon.setBackgroundResource(R.drawable.oa_list_pause);
		}else{
			vHolder.titleView.setTextColor(Color.rgb(69, 69, 69));
			vHolder.recordIcon.setBackgroundResource(R.drawable.oa_list_record);
		}
		
		// Image extensions are lower-cased before comparing; INVISIBLE rather than GONE keeps the
		// icon's space, so rows stay aligned.
		if (record.getFiletype().toLowerCase().equals("jpg") || record.getFiletype().toLowerCase().equals("png") || record.getFiletype().toLowerCase().equals("bmp") || record.getFiletype().toLowerCase().equals("jpeg")) {
			vHolder.recordIcon.setVisibility(View.INVISIBLE);
		} else {
			vHolder.recordIcon.setVisibility(View.VISIBLE);
		}
		vHolder.time.setText(record.getTime());

		// Listeners are set again on every bind, so a recycled view always acts on the position
		// and record of its current bind.
		vHolder.delteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteItem(itemView, position);
				ListRecorddapter.this.context.deleteAttach(dataList.get(position));
				vHolder.delteButton.setVisibility(View.INVISIBLE);
				vHolder.flagText.setVisibility(View.VISIBLE);
			}
		});
		
		// Tells the host first, then marks the row and refreshes, which restyles both the old and
		// the new selected row.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ListRecorddapter.this.context.attachSetected(record);
				setItemSelectedNum(position);
				notifyDataSetChanged();
			}
		});
		
		// Down closes an open delete button; move is consumed; up with a leftward travel over 40
		// px opens it. For example, down at 200 and up at 150 gives 50, which counts as a swipe.
		itemView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					if (vHolder.delteButton.getVisibility() == View.VISIBLE) {
						vHolder.delteButton.setVisibility(View.GONE);
						vHolder.flagText.setVisibility(View.VISIBLE);
						// Consuming this event means the tap that closes the delete button does
						// not also select the row.
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					return true;
				case MotionEvent.ACTION_UP:
					upX = event.getX();
					// 从右至左
					if ((downX - upX) > 40) {
						// The delete button appears only when getNewfile is null or the string
						// "true"; otherwise the swipe is still consumed but nothing shows.
						if (record.getNewfile() == null || record.getNewfile().equals("true")) {
							vHolder.delteButton.setVisibility(View.VISIBLE);
							vHolder.flagText.setVisibility(View.INVISIBLE);
						}
						return true;
					}
				}
				// A short tap or small movement returns false, leaving the event to the view's own
				// handling, which runs the click listener.
				return false;
			}
		});
	}
	
	@Override
	protected View newView(Context context, int viewType, ViewGroup parent) {

		// The ViewHolder set as tag here is what bindView casts back, so every row must come from
		// this method.
		View view = LayoutInflater.from(mContext).inflate(R.layout.oa_item_dialog_video_mobile, null);
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.video_icon);
		holder.titleView = (TextView) view.findViewById(R.id.filename);
		holder.recordIcon = (ImageView) view.findViewById(R.id.recording_icon);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.delteButton = (Button) view.findViewById(R.id.delete_btn);
		holder.flagText = (TextView) view.findViewById(R.id.flag);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		ImageView icon;
		ImageView recordIcon;
		TextView titleView;
		TextView time;
		Button delteButton;
		TextView flagText;
	}
	
	private void deleteItem(View view,final int position){
		view.startAnimation(animation);
		// The listener is set after the animation starts and replaces any earlier one on the
		// shared animation; the list refreshes once the slide-out ends.
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				notifyDataSetChanged();
			}
		});
	}
}
