package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A broadcast notice list: the people it goes to (tids as a JSON array of ids, personNames their
 * names), its owner pid, the last notice sent and when the list was made.
 */
@Table(name = "notice_list")
public class NoticeList extends Model implements Serializable {
    private static final long serialVersionUID = -3521689046717351235L;
    @Column(name = "pid")
    private String pid;
    @Column(name = "tids")
    private String tids;
    @Column(name = "person_names")
    private String personNames;
    @Column(name = "last_msg")
    private String lastMsg;
    @Column(name = "create_time")
    private String createTime;

    public NoticeList() {
    }

    public String getPersonNames() {
        return personNames;
    }

    public String getTids() {
        return tids;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setTids(String tids) {
        this.tids = tids;
    }

    public void setPersonNames(String personNames) {
        this.personNames = personNames;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
