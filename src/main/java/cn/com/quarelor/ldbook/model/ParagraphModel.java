package cn.com.quarelor.ldbook.model;

import java.io.File;

/**
 * A file of a post as it is uploaded: the form key it goes under and the file.
 */
public class ParagraphModel {
    private String key;
    private File file;

    public ParagraphModel(String key, File file) {
        this.key = key;
        this.file = file;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }
}
