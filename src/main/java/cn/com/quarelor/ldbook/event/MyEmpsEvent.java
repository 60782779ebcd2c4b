/*
 * Delivers the first people of one department as an EmpResult. The department's name and id travel
 * with it, so a receiver can tell which department the result belongs to.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.EmpResult;

/**
 * The first people of a department are ready.
 */
public class MyEmpsEvent extends BaseEvent {
    private String name;
    private EmpResult empResult;
    private String dpid;

    public MyEmpsEvent(String name, EmpResult empResult, String dpid) {
        this.name = name;
        this.empResult = empResult;
        this.dpid = dpid;
    }

    public String getDpid() {
        return dpid;
    }

    public EmpResult getEmpResult() {
        return empResult;
    }

    public String getName() {
        return name;
    }
}
