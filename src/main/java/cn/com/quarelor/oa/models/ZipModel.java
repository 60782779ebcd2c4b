/*
 * Builds a list of AttachObject entries from a JSON array of attachment records, copying five
 * string properties from each element. Both parse methods append to the same files list rather
 * than replacing it, so two calls on one instance collect entries from both arrays. The second
 * overload keeps only entries whose filename contains a given text.
 */
package cn.com.quarelor.oa.models;

import android.text.TextUtils;

import cn.com.quarelor.word.shapes.AttachObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZipModel {
    private boolean readOnly = true;
    /**
     * getFiles returns this list itself, so callers see later parse results in it; after setFiles,
     * parse appends to the supplied list.
     */
    private List<AttachObject> files = new ArrayList<>();

    public List<AttachObject> getFiles() {
        return files;
    }

    public void setFiles(List<AttachObject> files) {
        this.files = files;
    }

    /**
     * Each element must be an object holding all five keys; a missing key makes getString throw
     * JSONException, and entries added before the failure stay in files.
     */
    public void parse(JSONArray jsonArray) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            AttachObject object = new AttachObject();
            object.setFilepath(jsonObject.getString("fileLoaction"));
            object.setFilename(jsonObject.getString("name"));
            object.setId(jsonObject.getString("attId"));
            object.setGuid(jsonObject.getString("docguid"));
            object.setFiletype(jsonObject.getString("attType"));
            files.add(object);
        }
    }

    /**
     * String.contains matches case-sensitively, so with name "report" a filename "q1report.pdf" is
     * kept but "Report.pdf" is not.
     */
    public void parse(JSONArray jsonArray, String name) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            AttachObject object = new AttachObject();
            object.setFilepath(jsonObject.getString("fileLoaction"));
            object.setFilename(jsonObject.getString("name"));
            object.setId(jsonObject.getString("attId"));
            object.setGuid(jsonObject.getString("docguid"));
            object.setFiletype(jsonObject.getString("attType"));
            // no filter: keep every attachment
            if (TextUtils.isEmpty(name)) files.add(object);
            else {
                if (object.getFilename().contains(name))
                    files.add(object);
            }

        }
    }
}
