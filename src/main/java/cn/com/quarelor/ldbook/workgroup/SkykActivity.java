/*
 * Lets the user pick one of four visibility options for a notice and returns the choice to the
 * caller with result code 2008. Options 0 and 1 are plain choices. Options 2 and 3 each expand a
 * list of the current user's saved tags plus a row that opens SkykSelPeopleActivity to pick
 * contacts directly; the tags are WorkGroupBiaoQianPojo rows read and updated through
 * ActiveAndroid, filtered by pid equal to the account's user id. indexA holds the chosen option,
 * and each expandable LinearLayout carries an "open"/"close" tag that makes dealBfkjBq and
 * dealBgskBq toggle. skykIdsStr and skykNamesStr hold contacts picked without saving a tag, and
 * leaving under option 2 or 3 with no selected tag prompts a fall back to option 0.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the four option rows only; the back and send buttons and every
 * list row use their own anonymous listeners.
 */
public class SkykActivity extends Activity implements OnClickListener {

	private TextView backBtn, sendBtn;
	private RelativeLayout gkRela, smRela, bfkjRela, bgskRela;
	/**
	 * rightImg1 and rightImg2 are the expand arrows of the two lists; the four check images mark
	 * the chosen option, and dealIndex leaves at most one of them visible.
	 */
	private ImageView rightImg1, rightImg2, gkImg, smImg, bfkjImg, bgskImg;
	/**
	 * Current option, 0 to 3; the checks in onClick read it before dealIndex overwrites it, so it
	 * still holds the previous option there.
	 */
	private int indexA = 0;
	private LinearLayout bfkjLinearContent, bgskLinearContent;
	/**
	 * Comma-joined ids and the names of contacts picked directly rather than through a saved tag;
	 * both are replaced by the intent extras in onCreate.
	 */
	private String skykIdsStr = "", skykNamesStr = "";
	/**
	 * Last picker result; only read inside onActivityResult.
	 */
	private NoticeList targetNotice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skyk);
		backBtn = (TextView) findViewById(R.id.backBtn);
		rightImg1 = (ImageView) findViewById(R.id.rightImg1);
		rightImg2 = (ImageView) findViewById(R.id.rightImg2);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only options 2 and 3 need a selection, counted as tag rows whose isSelected flag
				// is set in the database.
				if (indexA == 2 || indexA == 3) {
					List<WorkGroupBiaoQianPojo> dblist = new Select()
							.from(WorkGroupBiaoQianPojo.class)
							.where("pid=?",
									MyApp.getInstance().getAccount()
											.getUserid()).execute();
					List<WorkGroupBiaoQianPojo> pbllist = new ArrayList<WorkGroupBiaoQianPojo>();
					for (int i = 0; i < dblist.size(); i++) {
						if (dblist.get(i).isSelected()) {
							pbllist.add(dblist.get(i));
						}
					}
					// Only selected tags count here; the send button also accepts contacts held in
					// skykIdsStr.
					if (pbllist.size() < 1) {
						new TwDialogBuilder(
								SkykActivity.this)
								.setTitle(R.string.attention)

								.setMessage(
										"目前没有标签,将自动默认为公开,假如入有其他修改请先点击取消后再点击完成按钮,是否确定退出?")
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent data = new Intent();
												data.putExtra("index", 0);
												data.putExtra("skykIdsStr", "");
												data.putExtra("skykNamesStr",
														"");
												// Confirming falls back to option 0 with empty id
												// and name strings, so the caller receives the plain
												// default choice.
												setResult(2008, data);
												finish();
												overridePendingTransition(
														 R.anim.push_left_in,
														R.anim.push_left_out);
											}
										})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create().show();
						// Returning keeps the screen open while the dialog waits; only the
						// positive button finishes it.
						return;
					}
				}
				finish();
				overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (indexA == 2 || indexA == 3) {
					List<WorkGroupBiaoQianPojo> dblist = new Select()
							.from(WorkGroupBiaoQianPojo.class)
							.where("pid=?",
									MyApp.getInstance().getAccount()
											.getUserid()).execute();
					List<WorkGroupBiaoQianPojo> pbllist = new ArrayList<WorkGroupBiaoQianPojo>();
					for (int i = 0; i < dblist.size(); i++) {
						if (dblist.get(i).isSelected()) {
							pbllist.add(dblist.get(i));
						}
					}
					// Send passes with either a selected tag or directly picked contacts, e.g. no
					// tag selected but skykIdsStr "12,34" still returns index 3 with those ids.
					if (pbllist.size() < 1 && skykIdsStr.length() < 1) {
						ToastUtil
								.showMessage(SkykActivity.this.getApplicationContext(), "至少选择一个标签");
						return;
					}
				}
				Intent data = new Intent();
				data.putExtra("index", indexA);
				data.putExtra("skykIdsStr", skykIdsStr);
				data.putExtra("skykNamesStr", skykNamesStr);
				setResult(2008, data);
				finish();
				overridePendingTransition( 
				R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// Read before initViews, which either clears these values through doAllNoSel or reads them
		// again, depending on "indexB".
		skykIdsStr = getIntent().getStringExtra("skykIdsStr");
		skykNamesStr = getIntent().getStringExtra("skykNamesStr");
		initViews();
	}

	private void initViews() {
		gkImg = (ImageView) findViewById(R.id.gkImg);
		smImg = (ImageView) findViewById(R.id.smImg);
		bfkjImg = (ImageView) findViewById(R.id.bfkjImg);
		bgskImg = (ImageView) findViewById(R.id.bgskImg);
		// "index" sets the check marks first, but dealIndex(indexb) below overrides both the marks
		// and indexA.
		int index = getIntent().getIntExtra("index", 0);
		indexA = index;
		dealIndex(index);

		gkRela = (RelativeLayout) findViewById(R.id.gkRela);
		smRela = (RelativeLayout) findViewById(R.id.smRela);
		bfkjRela = (RelativeLayout) findViewById(R.id.bfkjRela);
		bgskRela = (RelativeLayout) findViewById(R.id.bgskRela);

		gkRela.setOnClickListener(this);
		smRela.setOnClickListener(this);
		bfkjRela.setOnClickListener(this);
		bgskRela.setOnClickListener(this);

		bfkjLinearContent = (LinearLayout) findViewById(R.id.bfkjLinearContent);
		// Both lists start as "close" so the first dealBfkjBq or dealBgskBq call expands rather
		// than collapses.
		bfkjLinearContent.setTag("close");
		bgskLinearContent = (LinearLayout) findViewById(R.id.bgskLinearContent);
		bgskLinearContent.setTag("close");

		int indexb = getIntent().getIntExtra("indexB", 0);
		if (indexb == 0 || indexb == 1) {// 如果以前没有点击四个大按钮中的右边那两个选项,那么返回时需要恢复默认状态,清楚以前的记录
			doAllNoSel();
		} else {
			// 将获取其他页面传来的已选定值,不能操作表
			skykIdsStr = getIntent().getStringExtra("skykIdsStr");
			skykNamesStr = getIntent().getStringExtra("skykNamesStr");
		}
		// An indexB of 2 or 3 reopens that option's list at once, using the selections already
		// stored in the table.
		dealIndex(indexb);
		if (indexb == 2) {
			dealBfkjBq();
		}
		if (indexb == 3) {
			dealBgskBq();
		}
	}

	/**
	 * Sets indexA and shows only the matching check mark; index 0 also resets both arrows, and a
	 * value outside 0 to 3 changes only indexA.
	 */
	private void dealIndex(int index) {
		indexA = index;
		if (index == 0) {
			rightImg1.setImageResource(R.drawable.noticegodown);
			rightImg2.setImageResource(R.drawable.noticegodown);
			gkImg.setVisibility(View.VISIBLE);
			smImg.setVisibility(View.INVISIBLE);
			bfkjImg.setVisibility(View.INVISIBLE);
			bgskImg.setVisibility(View.INVISIBLE);
		} else if (index == 1) {
			gkImg.setVisibility(View.INVISIBLE);
			smImg.setVisibility(View.VISIBLE);
			bfkjImg.setVisibility(View.INVISIBLE);
			bgskImg.setVisibility(View.INVISIBLE);
		} else if (index == 2) {
			gkImg.setVisibility(View.INVISIBLE);
			smImg.setVisibility(View.INVISIBLE);
			bfkjImg.setVisibility(View.VISIBLE);
			bgskImg.setVisibility(View.INVISIBLE);
		} else if (index == 3) {
			gkImg.setVisibility(View.INVISIBLE);
			smImg.setVisibility(View.INVISIBLE);
			bfkjImg.setVisibility(View.INVISIBLE);
			bgskImg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Options 0 and 1 collapse both lists and clear every tag selection and direct pick, so
		// nothing from option 2 or 3 is carried over.
		case R.id.gkRela:
			bfkjLinearContent.setTag("close");
			bgskLinearContent.setTag("close");

			bfkjLinearContent.removeAllViews();
			bgskLinearContent.removeAllViews();
			doAllNoSel();
			dealIndex(0);
			break;
		case R.id.smRela:
			bfkjLinearContent.setTag("close");
			bgskLinearContent.setTag("close");

			bfkjLinearContent.removeAllViews();
			bgskLinearContent.removeAllViews();
			doAllNoSel();
			dealIndex(1);
			break;
		case R.id.bfkjRela:
			bgskLinearContent.removeAllViews();
			bgskLinearContent.setTag("close");
			// With no saved tags and no direct picks there is nothing to list, so the picker opens
			// first; its result comes back under request 990 and onActivityResult expands this
			// list.
			List<WorkGroupBiaoQianPojo> list = new Select()
					.from(WorkGroupBiaoQianPojo.class)
					.where("pid=?", MyApp.getInstance().getAccount().getUserid())
					.execute();
			if ((list == null || list.size() <= 0)
					&& !(skykIdsStr.length() > 0 && skykNamesStr.length() > 0)) {
				Intent intent = new Intent(SkykActivity.this,
						SkykSelPeopleActivity.class);
				intent.putExtra("model", "notice");
				intent.putExtra("mmids", "zxcxzczxcz");
				startActivityForResult(intent, 990);
			} else {
				// Selections are cleared only when switching in from another option; tapping
				// option 2 again keeps them and just toggles the list open or closed.
				if (indexA != 2) {
					doAllNoSel();
				}
				dealBfkjBq();
			}
			dealIndex(2);
			break;
		case R.id.bgskRela:
			bfkjLinearContent.removeAllViews();
			bfkjLinearContent.setTag("close");
			// Same flow as option 2, using request code 190 so the result expands the other list.
			List<WorkGroupBiaoQianPojo> blist = new Select()
					.from(WorkGroupBiaoQianPojo.class)
					.where("pid=?", MyApp.getInstance().getAccount().getUserid())
					.execute();
			if ((blist == null || blist.size() <= 0)
					&& !(skykIdsStr.length() > 0 && skykNamesStr.length() > 0)) {
				Intent intent = new Intent(SkykActivity.this,
						SkykSelPeopleActivity.class);
				intent.putExtra("model", "notice");
				intent.putExtra("mmids", "zxcxzczxcz");
				startActivityForResult(intent, 190);
			} else {
				if (indexA != 3) {
					doAllNoSel();
				}
				dealBgskBq();
			}
			dealIndex(3);
			break;
		}
	}

	private void doAllNoSel() {// 恢复默认公开状态的上半部分,清楚以前记录
		doDbNoSel();
		skykIdsStr = "";
		skykNamesStr = "";
	}

	/**
	 * Clears the selected flag on every tag row of this user and saves each one; the rows
	 * themselves are kept.
	 */
	private void doDbNoSel() {// 恢复黑方和白方的数据库中标签记录
		List<WorkGroupBiaoQianPojo> bfkjlist = new Select()
				.from(WorkGroupBiaoQianPojo.class)
				.where("pid=?", MyApp.getInstance().getAccount().getUserid())
				.execute();
		if (bfkjlist != null && bfkjlist.size() > 0) {
			for (int i = 0; i < bfkjlist.size(); i++) {
				WorkGroupBiaoQianPojo pojo = bfkjlist.get(i);
				pojo.setIsSelected(false);
				pojo.save();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 9996 carries the picker's NoticeList under "tid"; its tids text has brackets and double
		// quotes removed, e.g. ["12","34"] becomes 12,34.
		if (resultCode == 9996) {
			boolean hasBq = data.getBooleanExtra("hasBq", false);
			String biaoqian = data.getStringExtra("biaoqian");
			targetNotice = (NoticeList) data.getSerializableExtra("tid");
			if (targetNotice != null) {
				String targetArry = targetNotice.getTids().replace("[", "")
						.replace("]", "");
				targetArry = targetArry.replaceAll("\"", "");
				// A named tag is stored already selected, with the current time in milliseconds as
				// its cid, and the direct-pick strings are cleared so the new tag takes their
				// place.
				if (hasBq) {// 保存标签
					WorkGroupBiaoQianPojo model = new WorkGroupBiaoQianPojo();
					model.setPids(targetArry);
					model.setPnames(targetNotice.getPersonNames());
					model.setPid(MyApp.getInstance().getAccount().getUserid());
					model.setCid(System.currentTimeMillis() + "");
					model.setName(biaoqian);
					model.setIsSelected(true);
					model.save();
					skykIdsStr = "";
					skykNamesStr = "";
				} else {// 直接选中
					// Without a tag name the picked contacts are kept only in the two fields and
					// shown as the contact row's subtitle.
					skykIdsStr = targetNotice.getTids().replace("[", "")
							.replace("]", "");
					skykIdsStr = skykIdsStr.replaceAll("\"", "");
					skykNamesStr = targetNotice.getPersonNames();
					if (skykIdsStr.length() > 0) {
						skykNamesStr.length();
					}
				}
				// Both lists are marked "close" so the redraw below expands the one matching the
				// request: 990 for option 2, any other code for option 3.
				bfkjLinearContent.setTag("close");
				bgskLinearContent.setTag("close");
				if (requestCode == 990) {
					dealBfkjBq();
				} else {
					dealBgskBq();
				}
			}
		} else if (resultCode == 9988) {
			if (indexA == 2) {
				bfkjLinearContent.setTag("close");
				dealBfkjBq();
			}
			if (indexA == 3) {
				bgskLinearContent.setTag("close");
				dealBgskBq();
			}
		}
	}

	@SuppressLint("NewApi")
	private void dealBfkjBq() {
		// Rows are removed before the tag check, so the closing branch leaves the list empty
		// rather than hiding it.
		bfkjLinearContent.removeAllViews();
		if (bfkjLinearContent.getTag().equals("close")) {
			rightImg1.setImageResource(R.drawable.noticegoup);
			rightImg2.setImageResource(R.drawable.noticegodown);
			bfkjLinearContent.setTag("open");

			List<WorkGroupBiaoQianPojo> list = new Select()
					.from(WorkGroupBiaoQianPojo.class)
					.where("pid = ?", MyApp.getInstance().getAccount().getUserid())
					.execute();
			// One row per saved tag; its cid is put on the row and the edit button so the
			// listeners can fetch the record again from the table.
			for (int i = 0; i < list.size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_skyk_row, null);
				RelativeLayout gkRela = (RelativeLayout) view
						.findViewById(R.id.gkRela);
				ImageView editBtn = (ImageView) view.findViewById(R.id.editImg);// 编辑
				ImageView bqImg = (ImageView) view.findViewById(R.id.bqImg);// 选中的那个图片
				TextView title = (TextView) view.findViewById(R.id.title);// 标签名称
				TextView subtitle = (TextView) view.findViewById(R.id.subtitle);// 标签里面具体的人名
				WorkGroupBiaoQianPojo pojo = list.get(i);
				if (pojo.isSelected()) {
					bqImg.setImageResource(R.drawable.imcheckseled);
				} else {
					bqImg.setImageResource(R.drawable.btn_im_uncheck);
				}
				title.setText(pojo.getName());
				subtitle.setText(pojo.getPnames());
				bfkjLinearContent.addView(view);

				// 长按
				gkRela.setTag(pojo.getCid());
				gkRela.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(final View view) {
						new TwDialogBuilder(SkykActivity.this)
								.setTitle(R.string.attention)
								.setMessage("是否删除此标签?")
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Deletes the record whose cid is on the
												// long-pressed row, then marks the list closed so
												// dealBfkjBq reopens it without that row; the arrows
												// are reset first and rightImg1 is turned up again
												// by the redraw.
												WorkGroupBiaoQianPojo wg = new Select()
														.from(WorkGroupBiaoQianPojo.class)
														.where("cid=?",
																view.getTag())
														.executeSingle();
												wg.delete();
												bfkjLinearContent.setTag("close");
												rightImg1.setImageResource(R.drawable.noticegodown);
												rightImg2.setImageResource(R.drawable.noticegodown);
												dealBfkjBq();
											}
										}).setNegativeButton(R.string.cancel, null)
								.create().show();
						// Returning true consumes the long press, so lifting the finger does not
						// also run this row's click handler.
						return true;
					}
				});

				// 点击
				gkRela.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the record again by cid, flips its selected flag, saves it and
						// updates only this row's icon, without rebuilding the list.
						WorkGroupBiaoQianPojo wg = new Select()
								.from(WorkGroupBiaoQianPojo.class)
								.where("cid=?", v.getTag()).executeSingle();
						ImageView bqImg = (ImageView) v
								.findViewById(R.id.bqImg);
						if (wg.isSelected()) {
							wg.setIsSelected(false);
							bqImg.setImageResource(R.drawable.btn_im_uncheck);
						} else {
							wg.setIsSelected(true);
							bqImg.setImageResource(R.drawable.imcheckseled);
						}
						wg.save();
					}
				});

				// 编辑
				editBtn.setTag(pojo.getCid());
				editBtn.setOnClickListener(new OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						// Looks up the tag's name for the edit screen; any exception, such as no
						// record for the cid, ends in a toast instead of opening it.
						try {
							WorkGroupBiaoQianPojo model = new Select()
									.from(WorkGroupBiaoQianPojo.class)
									.where("cid = ?", (String) v.getTag()).executeSingle();
							Intent intent = new Intent(SkykActivity.this,
									EditBiaoQianActivity2.class);
							intent.putExtra("id", (String) v.getTag());
							intent.putExtra("model", "notice");
							intent.putExtra("modelname", model.getName());
							startActivityForResult(intent, 9);
						} catch (Exception e) {
							ToastUtil.showMessage(SkykActivity.this, "编辑失败");
							e.printStackTrace();
						}
					}
				});
			}

			// 添加从通讯录选择一栏
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_skyk_txl_row, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
			if (!TextUtils.isEmpty(skykNamesStr)) {
				title.setText("从通讯录选择");
				subtitle.setVisibility(View.VISIBLE);
				subtitle.setText(skykNamesStr);
			} else {
				title.setText("从通讯录选择");
				subtitle.setVisibility(View.GONE);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SkykActivity.this,
							SkykSelPeopleActivity.class);
					intent.putExtra("model", "notice");
					intent.putExtra("mmids", skykIdsStr);
					startActivityForResult(intent, 990);
				}
			});
			bfkjLinearContent.addView(view);
		} else {
			bfkjLinearContent.setTag("close");
			rightImg1.setImageResource(R.drawable.noticegodown);
			rightImg2.setImageResource(R.drawable.noticegodown);
		}
	}

	/**
	 * Mirrors dealBfkjBq for option 3: it uses the red check icon, turns rightImg2 up and sends
	 * picker results under request 190.
	 */
	private void dealBgskBq() {
		bgskLinearContent.removeAllViews();
		if (bgskLinearContent.getTag().equals("close")) {
			rightImg1.setImageResource(R.drawable.noticegodown);
			rightImg2.setImageResource(R.drawable.noticegoup);
			bgskLinearContent.setTag("open");
			List<WorkGroupBiaoQianPojo> list = new Select()
					.from(WorkGroupBiaoQianPojo.class)
					.where("pid = ?", MyApp.getInstance().getAccount().getUserid())
					.execute();
			for (int i = 0; i < list.size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_skyk_row, null);
				ImageView bqImg = (ImageView) view.findViewById(R.id.bqImg);// 选中的那个图片
				RelativeLayout gkRela = (RelativeLayout) view
						.findViewById(R.id.gkRela);
				ImageView editBtn = (ImageView) view.findViewById(R.id.editImg);
				TextView title = (TextView) view.findViewById(R.id.title);
				TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
				WorkGroupBiaoQianPojo pojo = list.get(i);
				if (pojo.isSelected()) {
					bqImg.setImageResource(R.drawable.imcheckseledred);
				} else {
					bqImg.setImageResource(R.drawable.btn_im_uncheck);
				}
				title.setText(pojo.getName());
				subtitle.setText(pojo.getPnames());
				bgskLinearContent.addView(view);
				
				// 长按
				gkRela.setTag(pojo.getCid());
				gkRela.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(final View view) {
						new TwDialogBuilder(SkykActivity.this)
								.setTitle(R.string.attention)
								.setMessage("是否删除此标签?")
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												WorkGroupBiaoQianPojo wg = new Select()
														.from(WorkGroupBiaoQianPojo.class)
														.where("cid=?",
																view.getTag())
														.executeSingle();
												wg.delete();
												bgskLinearContent.setTag("close");
												rightImg1.setImageResource(R.drawable.noticegodown);
												rightImg2.setImageResource(R.drawable.noticegodown);
												dealBgskBq();
											}
										}).setNegativeButton(R.string.cancel, null)
								.create().show();
						return true;
					}
				});

				// 点击
				gkRela.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						WorkGroupBiaoQianPojo wg = new Select()
								.from(WorkGroupBiaoQianPojo.class)
								.where("cid=?", v.getTag()).executeSingle();
						ImageView bqImg = (ImageView) v
								.findViewById(R.id.bqImg);
						if (wg.isSelected()) {
							wg.setIsSelected(false);
							bqImg.setImageResource(R.drawable.btn_im_uncheck);
						} else {
							wg.setIsSelected(true);
							bqImg.setImageResource(R.drawable.imcheckseledred);
						}
						wg.save();
					}
				});

				// 编辑点击
				editBtn.setTag(pojo.getCid());
				// Unlike the option 2 list, this edit button passes only the id and does not look
				// up the tag name first.
				editBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SkykActivity.this,
								EditBiaoQianActivity2.class);
						intent.putExtra("id", (String) v.getTag());
						intent.putExtra("model", "notice");
						startActivityForResult(intent, 9);
					}
				});
			}

			// 添加通讯录选择
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_skyk_txl_row, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
			if (!TextUtils.isEmpty(skykNamesStr)) {
				title.setText("从通讯录选择");
				subtitle.setVisibility(View.VISIBLE);
				subtitle.setText(skykNamesStr);
			} else {
				title.setText("从通讯录选择");
				subtitle.setVisibility(View.GONE);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SkykActivity.this,
							SkykSelPeopleActivity.class);
					intent.putExtra("model", "notice");
					intent.putExtra("mmids", skykIdsStr);
					startActivityForResult(intent, 190);
				}
			});
			bgskLinearContent.addView(view);
		} else {
			bgskLinearContent.setTag("close");
			rightImg1.setImageResource(R.drawable.noticegodown);
			rightImg2.setImageResource(R.drawable.noticegodown);
		}
	}
	
	/**
	 * The hardware back key repeats the backBtn check for options 2 and 3 with no selected tag.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (indexA == 2 || indexA == 3) {
    			List<WorkGroupBiaoQianPojo> dblist = new Select()
						.from(WorkGroupBiaoQianPojo.class)
						.where("pid=?",
								MyApp.getInstance().getAccount()
										.getUserid()).execute();
				List<WorkGroupBiaoQianPojo> pbllist = new ArrayList<WorkGroupBiaoQianPojo>();
				for (int i = 0; i < dblist.size(); i++) {
					if (dblist.get(i).isSelected()) {
						pbllist.add(dblist.get(i));
					}
				}
				if (pbllist.size() < 1) {
					new TwDialogBuilder(
							SkykActivity.this)
							.setTitle(R.string.attention)
							
							.setMessage(
									"目前没有标签,将自动默认为公开,假如入有其他修改请先点击取消后再点击完成按钮,是否确定退出?")
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent data = new Intent();
								    		data.putExtra("index", 0);
								    		data.putExtra("skykIdsStr", "");
								    		data.putExtra("skykNamesStr", "");
								    		setResult(2008, data);
								    		finish();
								    		overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();
					// Returning true consumes the key so the activity stays open while the dialog
					// is shown; every other key and case goes to the default handling.
					return true;
				}
			}
    	}
    	
        return super.onKeyDown(keyCode, event);
    }
}
