package cn.com.quarelor.word.model;

/** A bookmarked page: its number and when it was marked. */
public class FavFileObject {

    private int page;
    private String createDate;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
