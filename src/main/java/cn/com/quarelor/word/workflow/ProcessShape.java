/*
 * Groups the shapes one workflow step's handler wrote on a page and acts for them as a single
 * Shape. Drawing, serialising and screen rescaling pass through to each child, while selection,
 * moving and scaling are switched off. Shapes are added one at a time with addShape. Both obj2Json
 * forms write the step's identifying fields and then the shapes that are not erased under "datas",
 * leaving out page and show. json2Obj has an empty body.
 */
package cn.com.quarelor.word.workflow;

import android.graphics.Canvas;
import android.graphics.RectF;

import cn.com.quarelor.word.shapes.Shape;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One workflow record on a page: the handler, node and time of a step, with the shapes that
 * handler wrote there. It is written as one entry of a page's "processes" array, its shapes in
 * "datas".
 */
public class ProcessShape extends Shape {

    private String processId;
    private String userId;
    private String workFlowId;
    private String nodeId;
    private String instanceId;
    private String formId;
    private String sendTime;
    private String userName;
    private int page;
    /** 1 when the record is drawn, 0 when it is hidden. */
    private int show;
    /**
     * Children in the order they were added, which is also the order they are drawn and written.
     * The getter returns this list itself, not a copy.
     */
    private List<Shape> datas = new ArrayList<Shape>();

    public ProcessShape(String processId, String userId, String workFlowId, String nodeId,
            String instanceId, String formId, String sendTime, String userName, int page) {
        this.processId = processId;
        this.userId = userId;
        this.workFlowId = workFlowId;
        this.nodeId = nodeId;
        this.instanceId = instanceId;
        this.formId = formId;
        this.sendTime = sendTime;
        this.userName = userName;
        this.page = page;
    }

    /** A record with the same handler, node and time and no shapes yet. */
    public static ProcessShape copy(ProcessShape p) {
        // Takes page and show as well, but the copy gets a fresh empty list, so shapes must be
        // added again with addShape.
        ProcessShape c = new ProcessShape(p.processId, p.userId, p.workFlowId, p.nodeId,
                p.instanceId, p.formId, p.sendTime, p.userName, p.page);
        c.show = p.show;
        return c;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getShow() {
        return show;
    }

    public void addShape(Shape shape) {
        datas.add(shape);
    }

    public boolean hasShape() {
        return !datas.isEmpty();
    }

    public List<Shape> getDatas() {
        return datas;
    }

    public String getUserId() {
        return userId;
    }

    public String getNodeId() {
        return nodeId;
    }

    @Override
    public void json2Obj() {
    }

    @Override
    public JSONObject obj2Json() throws Exception {
        // The JSON key spellings "workflowId", "sendtime" and "username" differ from the field
        // names. Null ids are passed to put as they are.
        JSONObject json = new JSONObject();
        json.put("processId", processId);
        json.put("userId", userId);
        json.put("workflowId", workFlowId);
        json.put("nodeId", nodeId);
        json.put("instanceId", instanceId);
        json.put("formId", formId);
        json.put("sendtime", sendTime);
        json.put("username", userName);
        JSONArray array = new JSONArray();
        for (Shape shape : datas) {
            // Erased shapes stay in datas but are left out of the output.
            if (!shape.isErased()) {
                JSONObject item = shape.obj2Json();
                // A child whose obj2Json returns null adds no entry, so "datas" may hold fewer
                // items than datas.size().
                if (item != null) {
                    array.put(item);
                }
            }
        }
        json.put("datas", array);
        return json;
    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
        // Streams the same fields and keys as the JSONObject form. Each child writes its own
        // object into the open array, so there is no null-item check here.
        g.writeStartObject();
        g.writeStringField("processId", processId);
        g.writeStringField("userId", userId);
        g.writeStringField("workflowId", workFlowId);
        g.writeStringField("nodeId", nodeId);
        g.writeStringField("instanceId", instanceId);
        g.writeStringField("formId", formId);
        g.writeStringField("sendtime", sendTime);
        g.writeStringField("username", userName);
        g.writeArrayFieldStart("datas");
        for (Shape shape : datas) {
            if (!shape.isErased()) {
                shape.obj2Json(g);
            }
        }
        g.writeEndArray();
        g.writeEndObject();
    }

    @Override
    public void draw(Canvas c, float scale) {
        // Children are painted in list order, so later shapes cover earlier ones. Erased ones are
        // skipped.
        for (Shape shape : datas) {
            if (!shape.isErased()) {
                shape.draw(c, scale);
            }
        }
    }

    @Override
    public void draw(Canvas c, float scale, RectF rect) {
        for (Shape shape : datas) {
            if (!shape.isErased()) {
                shape.draw(c, scale, rect);
            }
        }
    }

    @Override
    public void transformScreen(float preScale, float newScale) {
        // Every child is rescaled, erased or not, so all children stay at the same screen scale as
        // this record.
        super.transformScreen(preScale, newScale);
        for (Shape shape : datas) {
            shape.transformScreen(preScale, newScale);
        }
    }

    /** A workflow record is not picked by a selection box. */
    @Override
    public boolean isContainPoints(float startX, float startY, float endX, float endY) {
        // Returning false for every box means a selection never includes this record or, through
        // it, its children.
        return false;
    }

    /** Other handlers' records stay where they are. */
    @Override
    public void moveTo(float dx, float dy) {
    }

    /**
     * Empty, like moveTo, so a pinch-scale on the page leaves the record and its children
     * unchanged.
     */
    @Override
    public void scaleTo(float factor, RectF focal) {
    }

    /**
     * Nothing to finish because scaleTo changed nothing.
     */
    @Override
    public void scaleEnd() {
    }
}
