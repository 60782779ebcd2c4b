/*
 * Turns JSON text into model objects: a list of PersonObj through a shared Jackson ObjectMapper,
 * and lists or single NodeInfoObj and ChildNodeInfoObj instances through org.json, copying named
 * keys into setters. Each method catches every exception, prints its stack trace, and returns what
 * it had built so far. Callers therefore get an empty list, a partial list, a partly filled object
 * or null, never an exception.
 */
package cn.com.quarelor.word.util;

import android.text.TextUtils;

import cn.com.quarelor.word.model.ChildNodeInfoObj;
import cn.com.quarelor.word.model.NodeInfoObj;
import cn.com.quarelor.word.model.PersonObj;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * One mapper serves every call, and nothing here changes its configuration after construction.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * 解析人员列表
	 * @param rawJson
	 * @return 返回 PersonObj 列表，解析失败时返回空列表
	 */
	public static List<PersonObj> getListPerson(String rawJson) {
		// This list is replaced only if readValue succeeds, so on any exception the empty list is
		// returned.
		List<PersonObj> list = new ArrayList<PersonObj>();
		try {
			list = mapper.readValue(rawJson, new TypeReference<List<PersonObj>>(){});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析 {formId:String, c_userIds:String, m_userIds:String, nodeId:String, nodeName:String, nodeType:String}列表
	 * @param rawJson
	 * @return 返回 NodeInfoObj 列表
	 */
	public static List<NodeInfoObj> getListNode(String rawJson) {
		List<NodeInfoObj> list = new ArrayList<NodeInfoObj>();
		try {
			// c_userIds, formId, m_userIds, nodeId and nodeName are required, because getString
			// throws when a key is missing. The catch sits outside the loop, so parsing stops at
			// the first bad element and only earlier elements are returned; for example, if
			// element 1 of 3 lacks nodeId, the result holds just element 0.
			JSONArray array = new JSONArray(rawJson);
			for(int i = 0, len = array.length(); i < len; i++) {
				JSONObject jobj = array.getJSONObject(i);
				NodeInfoObj nodeInfo = new NodeInfoObj();
				nodeInfo.setC_userIds(jobj.getString("c_userIds"));
				nodeInfo.setFormId(jobj.getString("formId"));
				// Optional keys are copied only when present; otherwise the field keeps whatever
				// NodeInfoObj starts with.
				if(jobj.has("isHaveGdPerson")) {
					nodeInfo.setIsHaveGdPerson(jobj.getString("isHaveGdPerson"));
				}
				nodeInfo.setM_userIds(jobj.getString("m_userIds"));
				nodeInfo.setNodeId(jobj.getString("nodeId"));
				nodeInfo.setNodeName(jobj.getString("nodeName"));
				if(jobj.has("nodeType")) {
					nodeInfo.setNodeType(jobj.getString("nodeType"));
				}
				if(jobj.has("routeType")) {
					nodeInfo.setRouteType(jobj.getString("routeType"));
				}
				if(jobj.has("operate")) {
					nodeInfo.setOperate(jobj.getString("operate"));
				}
				list.add(nodeInfo);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static NodeInfoObj getNodeObj(String rawJson) {
		// Stays null only when the text cannot be parsed as a JSON object. Once the object exists,
		// a missing required key skips the remaining setters and a partly filled object is
		// returned.
		NodeInfoObj nodeInfo = null;
		try {
			JSONObject jobj = new JSONObject(rawJson);
			nodeInfo = new NodeInfoObj();
			nodeInfo.setC_userIds(jobj.getString("c_userIds"));
			nodeInfo.setFormId(jobj.getString("formId"));
			if(jobj.has("isHaveGdPerson")) {
				nodeInfo.setIsHaveGdPerson(jobj.getString("isHaveGdPerson"));
			}
			nodeInfo.setM_userIds(jobj.getString("m_userIds"));
			nodeInfo.setNodeId(jobj.getString("nodeId"));
			nodeInfo.setNodeName(jobj.getString("nodeName"));
			if(jobj.has("nodeType")) {
				nodeInfo.setNodeType(jobj.getString("nodeType"));
			}
			if(jobj.has("routeType")) {
				nodeInfo.setRouteType(jobj.getString("routeType"));
			}
			if(jobj.has("operate")) {
				nodeInfo.setOperate(jobj.getString("operate"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nodeInfo;
	}

	public static List<ChildNodeInfoObj> getListChildNode(String rawJson) {
		List<ChildNodeInfoObj> list = new ArrayList<ChildNodeInfoObj>();
		// The caller passes "" for a document without sub-flows.
		if (TextUtils.isEmpty(rawJson)) {
			return list;
		}
		try {
			// All eight wfc_ keys are required, and as in getListNode a missing key ends parsing
			// while keeping the elements already added.
			JSONArray array = new JSONArray(rawJson);
			for(int i = 0, len = array.length(); i < len; i++) {
				JSONObject jobj = array.getJSONObject(i);
				ChildNodeInfoObj childNode = new ChildNodeInfoObj();
				childNode.setWfc_id(jobj.getString("wfc_id"));
				childNode.setWfc_cid(jobj.getString("wfc_cid"));
				childNode.setWfc_pid(jobj.getString("wfc_pid"));
				childNode.setWfc_cname(jobj.getString("wfc_cname"));
				childNode.setWfc_ctype(jobj.getString("wfc_ctype"));
				childNode.setWfc_relation(jobj.getString("wfc_relation"));
				childNode.setWfc_moduleId(jobj.getString("wfc_moduleId"));
				childNode.setWfc_mainmerger(jobj.getString("wfc_mainmerger"));
				list.add(childNode);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
