package cn.com.quarelor.ldbook.model;

/**
 * One key of the dialer's keypad: the text it types ("0"-"9", "*", "#").
 */
public class KeyBoard {
    private final String key;

    public KeyBoard(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
