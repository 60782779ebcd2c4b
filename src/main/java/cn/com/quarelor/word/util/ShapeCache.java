/*
 * Holds per-document editing state in memory: ShapesHistory entries keyed by an int, attached
 * objects, and a free-form data map. Int keys are stored as their decimal strings in trueCache.
 * This means put(3, h) and putTrueCache("3", h) address the same entry, and get and getTrueCache
 * read it identically. destory empties all four collections.
 */
package cn.com.quarelor.word.util;

import android.util.SparseArray;

import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.ShapesHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *         文件缓存数据
 *
 */
public class ShapeCache {

    private Map<String, Object> dataMap = new HashMap<String, Object>();
    private SparseArray<ShapesHistory> historys = new SparseArray<ShapesHistory>();
    private List<AttachObject> attachs = new ArrayList<AttachObject>();
    private Map<String, ShapesHistory> trueCache = new HashMap<String, ShapesHistory>();

    public ShapesHistory get(int key) {
        return trueCache.get(String.valueOf(key));
    }

    public void put(int key, ShapesHistory value) {
        putTrueCache(String.valueOf(key), value);
    }

    public void remove(int key) {
        trueCache.remove(String.valueOf(key));
    }

    public void addResource(AttachObject attach) {
        attachs.add(attach);
    }

    public void delResource(AttachObject attach) {
        attachs.remove(attach);
    }

    public void destory() {
        dataMap.clear();
        historys.clear();
        attachs.clear();
        trueCache.clear();
    }

    /**
     * Returns the live map rather than a copy, as getAttachs and getDataMap also do, so changes
     * made by callers alter the cache.
     */
    public Map<String, ShapesHistory> findAll() {
        return trueCache;
    }

    public int getSize() {
        return historys.size();
    }

    public List<AttachObject> getAttachs() {
        return attachs;
    }

    /**
     * Keeps the caller's list itself, so later addResource, delResource and destory act on that
     * very list.
     */
    public void updateAttachs(List<AttachObject> attachs) {
        this.attachs = attachs;
    }

    public void putTrueCache(String key, ShapesHistory history) {
        this.trueCache.put(key, history);
    }

    public ShapesHistory getTrueCache(int key) {
        return trueCache.get(String.valueOf(key));
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }
}
