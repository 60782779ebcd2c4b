package cn.com.quarelor.ldbook.model;

/**
 * A directory person found by the dialer's search: id, name, its pinyin, post and number.
 */
public class TelepSearchContact {
    public String nidString;
    public String nnameString;
    public String nspell;
    public String npostString;
    public String nnumberString;

    public void setnidString(String nidString) {
        this.nidString = nidString;
    }

    public void setnnameString(String nnameString) {
        this.nnameString = nnameString;
    }

    public void setnspell(String nspell) {
        this.nspell = nspell;
    }

    public void setnpostString(String npostString) {
        this.npostString = npostString;
    }

    public void setnnumberString(String nnumberString) {
        this.nnumberString = nnumberString;
    }
}
