package cn.com.quarelor.ldbook.event;

/**
 * Raw bytes to send over the socket.
 */
public class SendDataEvent extends BaseEvent {
    private byte[] data;

    public SendDataEvent(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
