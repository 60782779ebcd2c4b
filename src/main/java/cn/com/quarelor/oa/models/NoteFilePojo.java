/*
 * Stores a per-user tree of notes in note_file, where each row points to its parent through pid
 * and is either a file (flag 1) backed by a disk file or a folder. Static helpers list a folder's
 * children, create entries after existing siblings, rename, count files and delete checked
 * entries. Deleting a folder recurses through its whole subtree, and queries filter by the current
 * account's user id from the app singleton.
 */
package cn.com.quarelor.oa.models;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.FileUtil;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Sqlable;

import java.io.File;
import java.io.Serializable;
import java.util.List;

@Table(name = "note_file")
public class NoteFilePojo extends Model implements Serializable {
	@Column(name = "name")
	private String fileNmae;;
	@Column(name = "pid")
	private int pid;
	@Column(name = "mIndex")
	private int mIndex;
	@Column(name = "flag")
	/**
	 * flag为标志位 1 代表是文件 0 代表文件夹
	 */
	private int flag;
	@Column(name = "userId")
	private String userId;
	@Column(name = "path")
	private String filePath;
	/**
	 * This field has no column, so the selection state lives only in memory and is lost when rows
	 * are reloaded.
	 */
	private boolean checkFlag;

	public String getFileNmae() {
		return fileNmae;
	}

	public void setFileNmae(String fileNmae) {
		this.fileNmae = fileNmae;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getmIndex() {
		return mIndex;
	}

	public void setmIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The order by clause rides inside the where string, so children come back sorted by mIndex,
	 * for the current account only.
	 */
	public static List<NoteFilePojo> findList(int pid) {
		return new Select().from(NoteFilePojo.class)
				.where("pid=? and userId=? order by mIndex", pid,
						MyOAApp.getInstance().getAccount().getUserId())
				.execute();
	}

	public static void deleteCheck(List<Object> list) {
		// Walking from the end keeps the indexes of items not yet visited valid after a removal.
		// Every element must be a NoteFilePojo or the cast fails.
		for (int i = list.size() - 1; i >= 0; i--) {
			Object o = list.get(i);
			NoteFilePojo item = (NoteFilePojo) o;
			if (item.isCheckFlag()) {
				list.remove(o);
				item.delete();
				if (item.getFlag() == 1) {
					File file = new File(FileUtil.getTurePath()
							.getAbsolutePath()
							+ File.separator
							+ item.getFilePath());
					if (file.exists()) {
						file.delete();
					}
				} else {
					// Any flag other than 1 is treated as a folder, and its children are found by
					// using this row's id as their pid.
					deleteSub(item.mId, MyOAApp.getInstance().getAccount()
							.getUserId());
				}
			}
		}
	}

	/**
	 * Removal is depth-first. For example, if folder 5 holds file a and folder 7, and folder 7
	 * holds file b, rows a and 7 are deleted and a's disk file is removed, then the call on 7
	 * deletes b.
	 */
	private static void deleteSub(long pid, String userId) {
		List<NoteFilePojo> list = new Select().from(NoteFilePojo.class)
				.where("pid=? and userId=?", pid, userId).execute();
		if (list.size() == 0) {
			return;
		} else {
			for (NoteFilePojo item : list) {
				item.delete();
				if (item.getFlag() == 1) {
					File file = new File(FileUtil.getTurePath()
							.getAbsolutePath()
							+ File.separator
							+ item.getFilePath());
					if (file.exists()) {
						file.delete();
					}
				} else {
					deleteSub(item.mId, userId);
				}
			}
		}
	}

	public static void reName(NoteFilePojo notePojo, String name) {
		notePojo.setFileNmae(name);
		notePojo.save();
	}

	public static NoteFilePojo createFile(String filename, int flag, int pid,
			String path) {
		NoteFilePojo ne = new NoteFilePojo();
		ne.setFileNmae(filename);
		ne.setFlag(flag);
		// mIndex becomes the count of rows already under pid, across all users. With three
		// siblings the new entry gets 3, so it sorts last.
		ne.setmIndex(new From(NoteFilePojo.class, new Sqlable() {

			@Override
			public String toSql() {
				return "select count(Id) ";
			}
		}).where("pid=?", pid).countTable());
		ne.setPid(pid);
		ne.setFilePath(path);
		ne.setUserId(MyOAApp.getInstance().getAccount().getUserId());
		ne.save();
		return ne;
	}

	/**
	 * Loads every file row for the user and returns the size of that list.
	 */
	public static int getsize(String userId) {
		return new Select().from(NoteFilePojo.class)
				.where("flag=? and userId=?", 1, userId).execute().size();
	}
}
