/*
 * Fills the inherited photo list for previewing, either from a serialized list passed in extras or
 * from an album whose photos PhotoSelectorDomain loads and hands back through onPhotoLoaded.
 * Either way updatePercent and then bindData run only after photos is set.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;

import cn.com.quarelor.ldbook.model.PhotoModel;
import cn.com.quarelor.ldbook.model.PhotoSelectorDomain;
import cn.com.quarelor.ldbook.util.CommonUtils;

import java.util.List;

public class PhotoPreviewActivity extends BasePhotoPreviewActivity implements MultiImageSelectorActivity.OnLocalReccentListener {

    /**
     * 系统相册搜索
     */
    private PhotoSelectorDomain photoSelectorDomain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());
        init(getIntent().getExtras());
    }

    /**
     * Missing extras leave the preview empty; otherwise "photos" takes precedence over "album",
     * and both read the starting "position".
     */
    protected void init(Bundle extras) {
        if (extras == null) {
            return;
        }
        //从图片选择器中页面跳转
        if (extras.containsKey("photos")) {
            photos = (List<PhotoModel>) extras.getSerializable("photos");
            current = extras.getInt("position", 0);
            selectcount = photos.size();
            updatePercent();
            bindData();
        } else if (extras.containsKey("album")) {
            String album = extras.getString("album");
            current = extras.getInt("position");
            //最近照片
            if (!CommonUtils.isNull(album) && album.equals(MultiImageSelectorActivity.RECCENT_PHOTO)) {
                // The recent-photos name loads recent pictures; any other album name, including
                // null, is looked up as an album.
                photoSelectorDomain.getReccent(this);
            } else {
                //一个缩略图跳转过来
                photoSelectorDomain.getAlbum(album, this);
            }
        }

    }

    @Override
    public void onPhotoLoaded(List<PhotoModel> data) {
        photos = data;
        updatePercent();
        bindData();
    }
}
