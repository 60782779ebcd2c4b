package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;

/**
 * A stored row that a letter-indexed list shows; getFirstLatter is the letter it sorts under.
 */
public abstract class BaseListModel extends Model {

    public abstract String getFirstLatter();
}
