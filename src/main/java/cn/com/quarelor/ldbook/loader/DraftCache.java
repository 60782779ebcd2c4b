/*
 * Keeps the signed-in user's drafts in memory, keyed by pid, and loads them lazily from the draft
 * table of the ActiveAndroid database. The first getDraftCache call that finds the map empty runs
 * the query for the current account's userid and fills the map. Later calls return that same map
 * object, so insert, update and remove change what callers already hold. Because the map is
 * static, building a new instance replaces the shared map for every holder.
 */
package cn.com.quarelor.ldbook.loader;

import android.database.Cursor;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.DraftPojo;
import cn.com.quarelor.ldbook.tools.Logger;

import com.activeandroid.Cache;

import java.util.HashMap;
import java.util.Map;

public class DraftCache {
	
	private static DraftCache instance;
	/**
	 * Shared by all instances and keyed by pid, so when two rows have the same pid only the last
	 * one read is kept.
	 */
	private static Map<String, DraftPojo> draftCache;
	private static Map<String, DraftPojo> userChche;
	private static final String TAG ="DraftCache";
	
	public static synchronized DraftCache getInstance(){
		if(instance == null) instance = new DraftCache();
		return instance;
	}
	
	public DraftCache(){
		draftCache = new HashMap<String, DraftPojo>();
	}
	
	public void clearDraftCache(){
		draftCache.clear();
	}
	
	public void insert(String pid, DraftPojo data) {
		draftCache.put(pid, data);
	}
	
	public void remove(String pid){
		draftCache.remove(pid);
	}
	
	public void update(String pid, DraftPojo data){
		draftCache.remove(pid);
		draftCache.put(pid, data);
	}
	
	/**
	 * Checks only what is already in memory and does not trigger a load, so it returns false until
	 * getDraftCache has filled the map.
	 */
	public boolean isOfficial(String pid){
		return draftCache.containsKey(pid);
	}
	
	public synchronized Map<String, DraftPojo> getDraftCache(){
		// A non-empty map counts as already loaded; an empty one, including a user with no drafts,
		// queries the database again on each call.
		if(draftCache.size()>0) return draftCache;
		Cursor cursor = null;
		try{
			cursor = Cache.openReadableDatabase().rawQuery("SELECT * FROM draft where userid=?", 
					new String[]{MyApp.getInstance().getAccount().getUserid()});
			while(cursor.moveToNext()){
				DraftPojo pojo = new DraftPojo();
				pojo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
				pojo.setContent(cursor.getString(cursor.getColumnIndex("content")));
				pojo.setTime(cursor.getLong(cursor.getColumnIndex("time")));
				pojo.setPid(cursor.getString(cursor.getColumnIndex("pid")));
				pojo.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
				draftCache.put(pojo.getPid(), pojo);
			}
			cursor.close();
		} catch (Exception e) {
			// On any failure the rows read so far stay in the map, and that partly filled map is
			// returned.
			if (cursor != null) {
				cursor.close();
			}
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		return draftCache;
	}
	
}
