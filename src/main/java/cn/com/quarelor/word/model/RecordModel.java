package cn.com.quarelor.word.model;

/** One entry of the voice note menu: the string resource of its text. */
public class RecordModel {

    private int stringId;

    public int getStringId() {
        return stringId;
    }

    public void setStringId(int stringId) {
        this.stringId = stringId;
    }
}
