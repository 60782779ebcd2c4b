/*
 * A plain holder for one former employee, filled through its setters, with a user id, name, job
 * title, and cid and vid kept as strings.
 */
package cn.com.quarelor.ldbook.model;

/**
 * A person who left the company (resigned staff list).
 */
public class DesertJobPojo {
    private String userId;
    private String name;
    private String uname;
    private String job;
    private String cid;
    private String vid;

    public DesertJobPojo() {
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getUname() {
        return uname;
    }

    public String getJob() {
        return job;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
