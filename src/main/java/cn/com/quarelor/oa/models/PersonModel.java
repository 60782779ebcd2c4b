/*
 * A serializable bean of one person's OA identity and contact details. The same type holds the
 * signed-in user and people picked on other screens. All fields are strings with no checking or
 * conversion.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * The signed-in OA user (kept by MyOAApp, serialized into the preferences) or a person picked in
 * the schedule and document screens.
 */
public class PersonModel implements Serializable {
    /**
     * Fixed, so a copy serialized into the preferences by an earlier build can still be read after
     * compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The OA user id, distinct from userName, the login name, and realName, the display name.
     */
    private String userId;
    private String userName;
    private String realName;
    private String departName;
    /**
     * A separate id string kept as given; nothing here relates it to userId.
     */
    private String webId;
    private String station;
    private String office;
    private String phone;
    /**
     * A free string code with no values checked here.
     */
    private String state;

    public PersonModel() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getWebId() {
        return webId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

}
