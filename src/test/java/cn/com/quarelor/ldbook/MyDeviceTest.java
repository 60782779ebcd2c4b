/*
 * 张三 sends a file message from his Android terminal to his PC, with text "path||name||size", and
 * then asks for the device message history. The test passes once the local ActiveAndroid table
 * holds a MessagePojo with that server id whose file path is the text's first field.
 */
package cn.com.quarelor.ldbook;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import com.activeandroid.query.Select;

/** A file sent to my own PC comes back in the history of my devices and is stored with its path. */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceTest {

    @Test
    public void fileToMyPcIsInTheDeviceHistory() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        final String id = "d-" + System.nanoTime();
        ImUser.send(SendRequest.UserDeviceMessage(ImUser.ZHANGSAN, Method.TerminalType.TerminalType_Android,
                Method.TerminalType.TerminalType_PC, "张三", Method.MessageType.MessageType_File,
                "file/plan.doc||方案.doc||20", new Method.FontInfo(), id));
        ImUser.send(SendRequest.UserRoamDeviceMessage(ImUser.ZHANGSAN, 0, 15, 0));
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MessagePojo m = new Select().from(MessagePojo.class).where("server_id=?", id).executeSingle();
                // executeSingle gives null while no row matches yet, so the poll keeps waiting.
                return m != null && "file/plan.doc".equals(m.getFilePath());
            }
        });
    }
}
