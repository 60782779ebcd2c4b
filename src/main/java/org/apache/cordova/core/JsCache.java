/*
 * Keeps one process-wide string map that plugins read and write by key, so a value set from one
 * page's JavaScript is visible from another. getInstance creates the single instance lazily under
 * the class lock, and the ConcurrentHashMap lets the other methods run without locking.
 */
package org.apache.cordova.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局js缓存，
 * 单例模式保持全局唯一性，
 * 全局唯一性可以让一个app的所有页面中的js代码共享数据
 * 实际上每个页面就是webview
 */
public class JsCache {
    /**
     * ConcurrentHashMap rejects null keys and values, so putValue with a null throws
     * NullPointerException.
     */
    private Map<String,String> cache;
    private static JsCache instance;
    private JsCache(){
        cache=new ConcurrentHashMap<>();
    }

    public synchronized static JsCache getInstance(){
        if(instance==null){
            instance=new JsCache();
        }
        return instance;
    }

    /**
     * 根据key获取缓存的值
     */
    public String getByKey(String key){
        return cache.get(key);
    }

    /**
     * 将值存放入map
     */
    public void putValue(String key, String value){
        cache.put(key,value);
    }

    /**
     * map中是否存在key
     */
    public boolean  contains(String key){
        return cache.containsKey(key);
    }

    /**
     * 清除所有缓存
     */
    public void clearAll(){
        cache.clear();
    }

    /**
     *清除对应缓存
     */
    public void clearByKey(String key){
        cache.remove(key);
    }
}
