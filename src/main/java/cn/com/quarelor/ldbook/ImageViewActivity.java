package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.util.AvatarUtil;

/**
 * Shows one picture over the whole screen; a tap closes it. "avatar" is a person's avatar address;
 * "current" is a picture on the file server (its path under postdata/).
 */
public class ImageViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(0xFF000000);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
        String avatar = getIntent().getStringExtra("avatar");
        String current = getIntent().getStringExtra("current");
        if (!TextUtils.isEmpty(avatar)) {
            AvatarUtil.displayAvatar(avatar, image);
        } else if (!TextUtils.isEmpty(current)) {
            AvatarUtil.getImageLoader().displayImage(
                    MyApp.getInstance().getFileBaseUrl(0) + "postdata/" + current, image);
        }
    }
}
