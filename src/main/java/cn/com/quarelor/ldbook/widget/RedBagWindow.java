/*
 * Builds a full-screen popup from the redbag_window layout and shows it immediately, centred on
 * the activity's window. With type 0 it is in claim mode: the claim image button forwards clicks
 * to the caller's listener and the info text is shown, while the second button and the sml view
 * are hidden. With any other type it is in result mode: the info text, the gnflyghb view and the
 * claim button are hidden, and the second button forwards clicks. Both modes look up the person
 * locally for the avatar and name. The close button and the active button both dismiss the popup.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;

import com.activeandroid.query.Select;

public class RedBagWindow {
    private View popupWindowView;
    private PopupWindow popupWindow;
    /**
     * The claim button, visible only in type 0.
     */
    ImageView bUtton ;


    /**
     * context must be an Activity, because it is cast to one when the popup is shown.
     */
    public RedBagWindow(Context context, final String info, String personId,int type, final View.OnClickListener listener) {
        popupWindowView = LayoutInflater.from(context).inflate(
                R.layout.redbag_window, null);
        popupWindowView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FrameLayout frameLayout = (FrameLayout) popupWindowView.findViewById(R.id.frame2);
        frameLayout.setBackgroundResource(R.drawable.bg_redbag);
        LinearLayout linearLayout1 = (LinearLayout) popupWindowView.findViewById(R.id.main);
        // On a 1920×1080 screen this gives a box of 1344 by 918 px.
        int hight = (int) (Utils.getScreenHeight(context) * 0.7);
        int width = (int) (Utils.getScreenWidth(context) * 0.85);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, hight);
        // The same centred params object is applied to both the content column and its frame.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout1.setLayoutParams(params);
        frameLayout.setLayoutParams(params);
        bUtton = (ImageView) popupWindowView.findViewById(R.id.button1);
        bUtton.setBackgroundResource(R.drawable.redbg_chb);
        if (type == 0) {  //领取
            popupWindowView.findViewById(R.id.button2).setVisibility(View.GONE);
            // Picks the row matching the person id and the current account's cid and vid. If no
            // row matches the result is null, and the avatar and name keep their layout defaults.
            PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?", personId, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
            if (personPojo != null) {
                ImageView img = (ImageView) popupWindowView.findViewById(R.id.img);
                // An empty icon falls back to the local default avatar here; result mode has no
                // such fallback.
                if (TextUtils.isEmpty(personPojo.getIcon())) {
                    AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, img);
                } else {
                    AvatarUtil.displayAvatar(
                            personPojo.getIcon(), img);
                }
                ((TextView) popupWindowView.findViewById(R.id.name)).setText(personPojo.getName());
            }
            bUtton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs before the popup closes, and it receives the
                    // clicked view.
                    listener.onClick(v);
                    dismiss();
                }
            });
            ((TextView) popupWindowView.findViewById(R.id.gxfc)).setText(info);
            popupWindowView.findViewById(R.id.sml).setVisibility(View.GONE);
        } else {  //成功或失败
            popupWindowView.findViewById(R.id.gxfc).setVisibility(View.GONE);
            popupWindowView.findViewById(R.id.gnflyghb).setVisibility(View.GONE);
            bUtton.setVisibility(View.GONE);
            popupWindowView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dismiss();
                }
            });

            // The same lookup as in claim mode.
            PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?", personId, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
            if (personPojo != null) {
                ImageView img = (ImageView) popupWindowView.findViewById(R.id.img);
                if (!TextUtils.isEmpty(personPojo.getIcon())) {
                    AvatarUtil.displayAvatar(
                            personPojo.getIcon(), img);
                }
                ((TextView) popupWindowView.findViewById(R.id.name)).setText(personPojo.getName());
            }
        }
        popupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        // The popup is shown from the constructor itself, so building the object displays it.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }


    /**
     * The close button and both action buttons close the popup through this method.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }


}
