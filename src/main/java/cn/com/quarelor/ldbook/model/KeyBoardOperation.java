package cn.com.quarelor.ldbook.model;

/**
 * A tab with a dial pad: the main screen toggles the pad and asks whether back may leave.
 */
public interface KeyBoardOperation {

    void showOrHideKeyBoard();

    /** False while the pad takes the back key (it is open). */
    boolean canBack();
}
