/*
 * Shows an ad that arrives as a Serializable "pojo" extra. Its image is loaded through Universal
 * Image Loader, and one of two panels is chosen by whether the image URL contains "download". Only
 * the non-download panel wires its call button to callClick, which dials a number taken from a
 * string resource. knowMoreClick opens the ad's detailUrl with ACTION_VIEW and has the public
 * (View) signature that a layout onClick attribute needs.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.widget.AdBannerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AdDetailActivity extends BaseActivity implements ConfigureTitleBar {

    private AdBannerView.AdModel adModel;

    @Override
    public BarItem getLeft() {
        BarItem leftBar = new BarItem();
        leftBar.drawable = R.drawable.to_back;
        return leftBar;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public String getBarTitle() {
        String tips = getResources().getString(R.string.adtitle);
        return tips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_detail);
        // The extra must be present, because imgUrl is read straight away and detailUrl is read
        // later.
        adModel = (AdBannerView.AdModel) getIntent().getSerializableExtra("pojo");
        ImageView imageView = (ImageView) findViewById(R.id.img);
        ImageLoader.getInstance().displayImage(adModel.imgUrl, imageView);

        // This is a case-sensitive substring test anywhere in the URL. In the download case the
        // call button is never given a listener.
        if (adModel.imgUrl.contains("download")) {
            findViewById(com.zhihu.matisse.R.id.icon).setVisibility(View.VISIBLE);
            findViewById(R.id.main).setVisibility(View.GONE);
        } else {
            findViewById(com.zhihu.matisse.R.id.icon).setVisibility(View.GONE);
            findViewById(R.id.main).setVisibility(View.VISIBLE);
            findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    callClick(v);
                }
            });

        }
        // Both images are set to fixed drawables whichever panel was chosen.
        qr_download_image = (ImageView) findViewById(R.id.qr_download_image);
        banner_img = (ImageView) findViewById(R.id.banner_img);
        qr_download_image.setImageResource(R.drawable.qr_download);
        banner_img.setImageResource(R.drawable.banner_img);
    }

    private ImageView qr_download_image,banner_img;

    public void knowMoreClick(View v) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // If no installed app can handle this URI, startActivity throws ActivityNotFoundException.
        intent.setData(Uri.parse(adModel.detailUrl));
        startActivity(intent);
    }

    public void callClick(View v) {
        String company_call = getResources().getString(R.string.company_call);
        // Hyphens are stripped, so "12-34" becomes "tel:1234".
        Uri data = Uri.parse("tel:" + company_call.replace("-", ""));
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission; without it
        // startActivity throws SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, data);

        startActivity(intent);
    }
}
