package cn.com.quarelor.word.listener;

/** A screen that lists the document's attachments once they have been read. */
public interface AttachDataListener {

    void addAttachs();
}
