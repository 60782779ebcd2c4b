package cn.com.quarelor.word.listener;

/** The magnifier frame that follows the pen across the page. */
public interface BigMoveListener {

    void readyMove();

    void move(int x, int y);

    void endMove(int x, int y);

    void scrollY(int y);

    void changeScreenHeight(int height);

    void show(int y);
}
