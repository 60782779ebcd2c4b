package cn.com.quarelor.word.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** A person that can be chosen as handler: id and name, read from the server's JSON. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonObj {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
