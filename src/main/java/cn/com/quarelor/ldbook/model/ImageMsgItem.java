package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.ldbook.loader.ImageLoaderPro;

/**
 * Image message: msg is the thumbnail, bigImg the full image, localPath the file on this device
 * (for an image this user sent).
 */
public class ImageMsgItem extends SimpleMsgItem {
    private static final long serialVersionUID = 2630180637414011712L;
    private String bigImg;
    private String localPath;
    private boolean isGif;
    private ImageLoaderPro.LocalThumb localThumb;

    public ImageMsgItem() {
    }

    public ImageMsgItem(String msg, String sendTo, int isSend, int type, String localPath) {
        super(msg, sendTo, isSend, type);
        this.localPath = localPath;
    }

    public String getBigImg() {
        return bigImg;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    /** The thumbnail made on this device for a picture this user sends. */
    public ImageLoaderPro.LocalThumb getLocalThumb() {
        return localThumb;
    }

    public void setLocalThumb(ImageLoaderPro.LocalThumb localThumb) {
        this.localThumb = localThumb;
    }
}
