/*
 * Defines what a document reader view offers to the code that hosts it. Callers use it to redraw
 * and refresh pages, switch C.Mode editing modes, step or jump between pages, undo and redo, and
 * insert text, images, signatures, time stamps and media. It also covers picking forms and reading
 * the current scale, bitmaps and shape history. The interface holds no state of its own;
 * implementations own the view, its adapter and the listeners handed to the listener setters.
 */
package cn.com.quarelor.word.listener;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.view.BigerView;

import java.util.List;

/*****
 * 当前view的回调
 * 
 */
public interface ReaderViewListener {

	void refersh();
	
	Bitmap getBitmap();
	
	void setBitmap(Bitmap bitmap);
	
	void initView();
	/**获取设置模式*/
	C.Mode getMode();

	/**插入时间类型*/
	void signTime(String type);

	/**签章*/
	void signDeparts(String depart, String name);

	void refershView(boolean total, boolean clean);

	/**下一页*/
	void moveToNext();

	/**上一页*/
	void moveToPrevious();

	/**手写状态切换*/
	void changeViewModel(C.Mode modefy);

	/**
	 * Typed as the general android.widget.Adapter interface, so callers of getAdapter get no
	 * narrower type and must cast to reach adapter-specific methods.
	 */
	Adapter getAdapter();

	void setAdapter(Adapter adapter);

	/**撤销*/
	boolean undo();

	/**恢复*/
	boolean reDo();

	void cleanDraw();

	float getScale();

	float getMinScale();

	/**添加文字*/
	void drawText(TextShape textShape);

	NativeComponent existTrue();

	/**
	 * drawImage and the two drawText overloads each add one kind of shape; for drawText the
	 * argument's static type, TextShape or MoveText, picks the overload, so a null literal
	 * argument must be cast.
	 */
	void drawImage(MoveImage moveImage);

	void drawText(MoveText moveText);

	boolean isMin();

	/**添加媒体*/
	void addMedia(String name, String url, TrueFormShape.EditRect local, String contacts);

	boolean undoMove();

	Bitmap[] currentBackgroundBitmap();

	void setCombineListener(CombineListener mCombineListener);

	void refershUndoRedo(boolean canDelete);

	String getDepartsById(String userId);

	String getSignMsgById(String noteId);

	// 处理绑定的元素对象
	void handleShape(TrueFormShape.EditRect local, List<TrueFormShape.BaseForm> formsUser, BigerView bigView, int arraySize, String target, String imgua);

	void showDistanct();
	/**表单选取列表*/
	void findForm();

	void refershTrueForm();
	
	/**
	 * Takes a point and returns coordinates in a float array; the signature fixes neither the
	 * array length nor the coordinate space, so check the implementation before indexing.
	 */
	float[] getSourceXY(float x, float y);

	/**
	 * Same signature as GestureDetector.OnGestureListener.onScroll, so a gesture detector's scroll
	 * callback can be forwarded here unchanged; the boolean reports whether the event was
	 * consumed.
	 */
	boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

	void removeMedia(SignDrawShape top, TrueFormShape.EditRect mTopRect);

	void removeCheck(int page);

	ShapesHistory getCurrentShapes();

	void setHashId(String hashid);
	
	/**当前选中表单*/
	TrueFormShape.EditRect findSingleForm();

	void bigLayoutEnd();

	void setTmpSignId(String singid);

	void deletePage(int page);
	
	void prepareAddNew();

	boolean isNeedDeletePageUndo();

	public void setPageChangeListener(PageChangeListener onPageChange);

	int getDisplayedViewIndex();	

	void autoMove();

	void enterPressed(int pageIndex);

	void replaceImage(MoveImage topImage, MoveImage signaImage);

	/**
	 * Declared to throw Exception, so every caller must catch or rethrow it; oldSignID is passed
	 * in alongside the shape being copied.
	 */
	Shape getCopy(Shape shape, String oldSignID) throws Exception;
	/**滚动到某一页*/
	void setDisplayedViewIndex(int pageIndex);

	boolean disenableUndo();

	boolean disenableRedo();

	void close();

	void setBigerRearListener(BigMoveListener mRelayBigerListener);

	View getDisplayedView();

	void scrollY(int direction);

	int getMtop();

	void refreshAll();

	void setFormFlag(boolean formFlag);

	boolean isFormFlag();

	boolean isCurrentPageCanDelete(int i);

}
