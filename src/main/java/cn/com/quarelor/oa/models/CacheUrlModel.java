/*
 * Caches text content in the t_cache_url table, keyed by the Md5.encode value of a URL rather than
 * the URL itself. addUrlCache inserts or overwrites the row, and getUrlCache reads it back.
 */
package cn.com.quarelor.oa.models;

import cn.com.quarelor.oa.tools.Md5;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "t_cache_url")
public class CacheUrlModel extends Model {

    @Column(name = "key_url")
    private String keyUrl;
    @Column(name = "content")
    private String content;

    public String getKeyUrl() {
        return keyUrl;
    }



    public void setKeyUrl(String keyUrl) {
        this.keyUrl = keyUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Upserts the row. An existing row for the same hashed key is reused and only its content
     * changes, so each URL keeps at most one row.
     */
    public static void addUrlCache(String url,String content){
        String key = Md5.encode(url);
        CacheUrlModel model = new Select().from(CacheUrlModel.class).where("key_url=?",key).executeSingle();
        if(model==null){
            model = new CacheUrlModel();
            model.setKeyUrl(key);
        }
        model.setContent(content);
        model.save();
    }

    /**
     * Hashes the URL the same way as addUrlCache. When no row exists it returns "", so a missing
     * entry looks the same as cached empty content.
     */
    public static String getUrlCache(String url){
        String key = Md5.encode(url);
        CacheUrlModel model = new Select().from(CacheUrlModel.class).where("key_url=?",key).executeSingle();
        if(model!=null){
            return model.getContent();
        }
        return "";
    }



}
