package cn.com.quarelor.ldbook.model;

import java.util.List;

/**
 * The rows of one department list and its kind (type).
 */
public class EmpResult {
    private List<EmpRow> rows;
    private int type;

    public EmpResult() {
    }

    public List<EmpRow> getRows() {
        return rows;
    }

    public int getType() {
        return type;
    }

    public void setRows(List<EmpRow> rows) {
        this.rows = rows;
    }

    public void setType(int type) {
        this.type = type;
    }
}
