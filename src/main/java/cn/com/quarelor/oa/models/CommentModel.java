/*
 * Pairs a stock comment's id with its text. The no-arg constructor leaves both null for filling
 * through setters, and the two-arg one sets both at once.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * A stock comment (常用意见) offered when signing a document.
 */
public class CommentModel implements Serializable {

    private String id;
    private String value;

    public CommentModel() {
    }

    public CommentModel(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
