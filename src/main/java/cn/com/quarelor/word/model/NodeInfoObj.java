/*
 * A plain Serializable holder of nine string values describing one node, each with a getter and a
 * setter. No field is validated or converted, so callers get back exactly what was set, or null
 * for anything never set.
 */
package cn.com.quarelor.word.model;

import java.io.Serializable;

/** A workflow node the document can be sent to, with its handler ids and route type. */
public class NodeInfoObj implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable across builds as long as the
     * fields stay compatible; changing it breaks reading older streams.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a String, including the ids and types, so comparisons and parsing happen in
     * the caller.
     */
    private String formId;
    private String c_userIds;
    private String m_userIds;
    private String nodeId;
    private String nodeName;
    private String nodeType;
    private String routeType;
    private String operate;
    /**
     * Although it reads as a yes/no value, this is stored as text, so callers must compare
     * strings, not booleans.
     */
    private String isHaveGdPerson;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getC_userIds() {
        return c_userIds;
    }

    public void setC_userIds(String c_userIds) {
        this.c_userIds = c_userIds;
    }

    public String getM_userIds() {
        return m_userIds;
    }

    public void setM_userIds(String m_userIds) {
        this.m_userIds = m_userIds;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getIsHaveGdPerson() {
        return isHaveGdPerson;
    }

    public void setIsHaveGdPerson(String isHaveGdPerson) {
        this.isHaveGdPerson = isHaveGdPerson;
    }
}
