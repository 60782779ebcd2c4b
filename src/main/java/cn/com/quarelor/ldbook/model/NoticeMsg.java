package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.web.Method;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * One notice sent through a notice list (nid is the list's row id): type, content and file as in a
 * chat message, the people it went to (targets) and when.
 */
@Table(name = "notice_msg")
public class NoticeMsg extends Model implements Serializable {
    private static final long serialVersionUID = 6235004388051792213L;
    @Column(name = "nid")
    private Long nid;
    @Column(name = "msg_type")
    private int msgType;
    @Column(name = "content")
    private String content;
    @Column(name = "file_path")
    private String filePath;
    @Column(name = "local_path")
    private String localPath;
    @Column(name = "send_body")
    private String sendBody;
    @Column(name = "create_time")
    private long createTime;
    @Column(name = "success")
    private boolean success;
    @Column(name = "upload_flag")
    private boolean uploadFlag;
    private Method.StrList targets;
    private ImageLoaderPro.LocalThumb localThumb;

    public NoticeMsg() {
    }

    /** The notices of the list with row id nid, oldest first, from offset on. */
    public static List<NoticeMsg> queryNoticeMsg(String nid, int offset) {
        return new Select().from(NoticeMsg.class).where("nid=?", nid).orderBy("create_time").limit(offset + ",1000")
                .execute();
    }

    /** The time as the text of its milliseconds. */
    public void setCreateTime(String createTime) {
        this.createTime = Long.parseLong(createTime.trim());
    }

    public int getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public Long getNid() {
        return nid;
    }

    public Method.StrList getTargets() {
        return targets;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getSendBody() {
        return sendBody;
    }

    public void setNid(Long nid) {
        this.nid = nid;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setSendBody(String sendBody) {
        this.sendBody = sendBody;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public void setTargets(Method.StrList targets) {
        this.targets = targets;
    }

    /** The thumbnail made on this device for a picture notice. */
    public void setLocalThumb(ImageLoaderPro.LocalThumb localThumb) {
        this.localThumb = localThumb;
    }
}
