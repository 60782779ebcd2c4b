/*
 * Carries the text of a scanned QR code as a raw string, not parsed.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A scanned QR code.
 */
public class QREvent extends BaseEvent {
    private String code;

    public QREvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
