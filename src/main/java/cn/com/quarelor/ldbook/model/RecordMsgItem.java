package cn.com.quarelor.ldbook.model;

/**
 * Voice message: msg is the server file, recordFilePath the local or remote file to play,
 * recordTime the length in seconds.
 */
public class RecordMsgItem extends SimpleMsgItem {
    private static final long serialVersionUID = -2405338520787040226L;
    private String recordFilePath;
    private int recordTime;

    public RecordMsgItem() {
    }

    public RecordMsgItem(String msg, String sendTo, int isSend, int type, String recordFilePath) {
        super(msg, sendTo, isSend, type);
        this.recordFilePath = recordFilePath;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }
}
