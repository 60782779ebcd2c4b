/*
 * Adds only the video address to SimpleMsgItem. The four-argument constructor leaves videoUrl null
 * until setVideoUrl is called.
 */
package cn.com.quarelor.ldbook.model;

/**
 * Video message: msg is the thumbnail, videoUrl the video file.
 */
public class VideoMsgItem extends SimpleMsgItem {
    private static final long serialVersionUID = 7386009251342911548L;
    private String videoUrl;

    public VideoMsgItem() {
    }

    public VideoMsgItem(String msg, String sendTo, int isSend, int type) {
        super(msg, sendTo, isSend, type);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
