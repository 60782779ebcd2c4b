package cn.com.quarelor.ldbook;

import stub.server.ImTcpFeatures;

/**
 * Server events for steps files: the office system gives 张三 (1001) a system notification and 李四's
 * follow alert, as the IM server pushes them to his sessions.
 * Steps: {@code call cn.com.quarelor.ldbook.ServerNotices#forZhangsan}; {@code #flowForZhangsan}: a document to do.
 */
public final class ServerNotices {

    private ServerNotices() {
    }

    static void forZhangsan() {
        // the office system's notices carry JSON: the text, the item's name, its picture and kind
        ImTcpFeatures.notifyUser(ImUser.ZHANGSAN, "oa", "办公系统",
                "{\"text\":\"请审批：李四提交的报销单\",\"name\":\"报销审批\",\"imageUrl\":\"\",\"type\":1}", false);
        ImTcpFeatures.notifyUser(ImUser.ZHANGSAN, ImUser.LISI, "李四", "{\"text\":\"李四关注了你的日程\"}", true);
    }

    /** The workflow server tells 张三 of a document to do (d101); its action URL gives the document's line. */
    static void flowForZhangsan() {
        ImTcpFeatures.notifyUser(ImUser.ZHANGSAN, "oa", "办公系统", "{\"text\":\"请办理：关于年终总结的通知\",\"name\":\"公文待办\","
                + "\"imageUrl\":\"\",\"type\":0,\"processId\":\"d101\",\"instanceId\":\"d101\","
                + "\"action\":\"http://127.0.0.1:18080/oa/wf/table_getTaskOfMobile.do\"}", false);
    }
}
