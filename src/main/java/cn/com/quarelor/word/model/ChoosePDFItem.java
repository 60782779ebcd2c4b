package cn.com.quarelor.word.model;

/** A row of the file chooser: the parent folder, a folder or a document, with its label. */
public class ChoosePDFItem {

    public enum Type {
        PARENT, DIR, DOC
    }

    public final Type type;
    public final String name;

    public ChoosePDFItem(Type type, String name) {
        this.type = type;
        this.name = name;
    }
}
