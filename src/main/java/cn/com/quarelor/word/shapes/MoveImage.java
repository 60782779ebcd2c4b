/*
 * An image shape: a bitmap drawn at x,y with a width and height, whose bounds are kept in the
 * inherited shapeSize through compareShapeSize. It is built from JSON, from a freshly captured
 * bitmap in setImage, or from a ready bitmap in initImage. JSON input either loads a file from the
 * folder's resources directory or downloads it asynchronously through AttachDowner. Every draw
 * variant goes through drawBase64, which reloads the bitmap from localPath if it was recycled.
 * scaleTo resamples from the file at localPath and scaleEnd writes the current bitmap back there,
 * so both depend on localPath being set.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.AttachDowner;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.util.TrueManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveImage extends Shape {
    private float x;
    private float y;
    private String url; // 下载从批注中获取的图片路径
    private String time; // 接受时候从批注中获取的时间
    private Bitmap bitmap;
    private float width;
    private float height;
    private Paint imgPaint;

    private String hashId;
    // 存储图片路径
    private String localPath;
    private String server; // 采集的时候设置的url
    private String userid;
    private float mScale = 1.0f;

    public MoveImage() {
        super();
    }

    public MoveImage(int color, float width) {
        super(color, width);
    }

    /**
     * Numeric fields arrive as strings and are multiplied by rate; for example startX "50" with
     * rate 2 gives x=100. A non-numeric value makes Float.parseFloat throw NumberFormatException,
     * which this catch does not handle.
     */
    public MoveImage(JSONObject jsonObject, float rate, String hashId) {
        try {
            this.hashId = hashId;
            x = Float.parseFloat(jsonObject.getString("startX")) * rate;
            y = Float.parseFloat(jsonObject.getString("startY")) * rate;
            width = Float.parseFloat(jsonObject.getString("width")) * rate;
            height = Float.parseFloat(jsonObject.getString("height")) * rate;
            // Both the top-left and bottom-right corners are fed to compareShapeSize so that
            // shapeSize covers the whole image.
            compareShapeSize(x, y);
            compareShapeSize(x + width, y + height);

            if (jsonObject.has("scale")) {
                mScale = Float.parseFloat(jsonObject.getString("scale")) * rate;
            } else {
                mScale = 1.0f;
            }

            this.time = jsonObject.has("time") ? jsonObject.getString("time")
                    : "";

            this.url = jsonObject.has("url") ? jsonObject.getString("url") : "";

            // A relative path is resolved under base/true/<folderId>/resources. If it resolves
            // outside that folder, for example through "..", nothing is loaded, so localPath and
            // bitmap stay null and the draw methods return early.
            if (jsonObject.has("path")) {
                String imgPath = jsonObject.getString("path");

                File file = FileUtil.getBasePath();
                StringBuffer sb = new StringBuffer();
                sb.append(new File(file, "true"));

                sb.append(File.separator);
                sb.append(ToolBox.getInstance().getFileObject().getFolderId());
                sb.append(File.separator);

                sb.append("resources");

                File imgFile = new File(sb.toString(), imgPath);
                if (isInsideFolder(new File(sb.toString()), imgFile)) {
                    localPath = imgFile.getAbsolutePath();
                    Bitmap bitmap2 = BitmapFactory.decodeFile(localPath, DisplayUtil.getBitmapOptions());
                    // extractThumbnail fits the decoded image to the stored width and height, with
                    // both truncated to int.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap2, (int) width, (int) height);
                }
            } else {
                // 异步获取图片
                AttachDowner.downloadAttach(new AttachDowner.AttachDownerListener() {

                    @Override
                    public void attachDownFinish(boolean downResult, String file) {
                        if (downResult) {
                            localPath = file;
                        } else {
                            localPath = ToolBox.getInstance().getErrorPicPath();
                        }
                        Bitmap bitmap2 = BitmapFactory.decodeFile(localPath, DisplayUtil.getBitmapOptions());
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap2, (int) width, (int) height);

                    }

                    @Override
                    public void attachDownBegin() {

                    }
                }, getAttachObject(this), RecordUtil.getRecordBasePath(ToolBox.getInstance().getFileObject().getFolderId()).getAbsolutePath());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. Appending the separator stops a
     * sibling such as /a/resources2/x from matching the base /a/resources. An IOException counts
     * as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTime() {
        return time;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Returns the first attachment in the shape cache for hashId whose file URL equals url, or
     * null if none matches.
     */
    private AttachObject getAttachObject(MoveImage moveImage) {
        AttachObject attachObject = null;

        // 批注
        for (AttachObject object : ToolBox.getInstance().getShapeCache(hashId).getAttachs()) {
            if (url.equals(object.getFileurl())) {
                // 当前文件夹下
                attachObject = object;
                break;
            }
        }
        return attachObject;
    }

    /**
     * Only computes localPath as the record folder plus a time-based name plus ".jpg"; it does not
     * create the file.
     */
    private void creatImageFile(String foldId) {

        File imageFile = RecordUtil.getRecordBasePath(foldId);

        String name = TrueManager.getFolderTrueName(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append(imageFile.getAbsolutePath());
        sb.append(File.separator);
        sb.append(name);
        sb.append(".jpg");

        localPath = sb.toString();
    }

    /**
     * pathPoints[0] and pathPoints[1] give the top-left corner. When
     * DisplayUtil.creatImageFileByBitmap returns a new bitmap, the caller's bitmap is recycled
     * here, so the caller must not use it afterwards. Width and height are taken from whichever
     * bitmap is kept.
     */
    public void setImage(Bitmap bitmap, float[] pathPoints, float scale, String server, String userid) {

        // 设置图片添加的时间
        this.time = DisplayUtil.getCurrentDate();
        this.server = server;
        this.userid = userid;
        x = pathPoints[0];
        y = pathPoints[1];
        this.mScale = 1.0f;

        // 生成图片的存储路径
        creatImageFile(ToolBox.getInstance().getFileObject().getFolderId());
        // 按缩放比例创建图片文件
        Bitmap needBigBitmap = DisplayUtil.creatImageFileByBitmap(bitmap, scale,
                scale, localPath);
        if (needBigBitmap != null) {
            // 回收原图，防止原图没有回收造成内存泄漏
            this.bitmap = needBigBitmap;
            bitmap.recycle();
        } else {
            this.bitmap = bitmap;
        }
        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();
        compareShapeSize(x, y);
        compareShapeSize(x + width, y + height);
    }

    /**
     * No file is written. bitmap must be non-null, because its size is read immediately.
     */
    public void initImage(int imageX, int imageY, Bitmap bitmap, String imagePath) {
        this.x = imageX;
        this.y = imageY;
        this.bitmap = bitmap;
        this.localPath = imagePath;
        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();
        mScale = 1.0f;
        compareShapeSize(x, y);
        compareShapeSize(x + width, y + height);
    }

    /**
     * 绘制图片，位图已回收时从本地文件重新加载
     */
    private void drawBase64(Canvas canvas) {

        // A recycled bitmap cannot be drawn, so it is decoded again from localPath at the stored
        // size before drawing.
        if (bitmap.isRecycled()) {
            bitmap = null;
            Bitmap bitmap2 = BitmapFactory.decodeFile(localPath, DisplayUtil.getBitmapOptions());
            bitmap = ThumbnailUtils.extractThumbnail(bitmap2, (int) width, (int) height);
        }
        canvas.drawBitmap(bitmap, x, y, imgPaint);

    }

    @Override
    public void draw(Canvas canvas, float scale) {
        if (!isErased) {
            if (bitmap == null) {
                return;
            }

            // save and restore keep the scale from affecting shapes drawn after this one.
            canvas.save();
            canvas.scale(scale, scale);
            drawBase64(canvas);
            canvas.restore();
        }

    }

    @Override
    public void draw(Canvas canvas, float scale, RectF oriRect) {
        if (!isErased) {
            if (bitmap == null) {
                return;
            }

            canvas.save();
            // The translate is applied before the scale, so a point p lands at (p - oriRect.left)
            // * scale. For example x=120, left=100, scale=2 draws at 40.
            canvas.translate(-oriRect.left * scale,
                    -oriRect.top * scale);
            canvas.scale(scale, scale);
            drawBase64(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean drawBigger(Canvas canvas, RectF oribox) {
        if (!isErased) {
            if (bitmap == null) {
                // Returns true whether or not anything was drawn.
                return true;
            }

            canvas.save();
            canvas.translate(-oribox.left * FACTOR, -oribox.top * FACTOR);
            canvas.scale(FACTOR, FACTOR);
            drawBase64(canvas);
            canvas.restore();
        }
        return true;
    }

    @Override
    public boolean drawBigger(Canvas canvas, RectF oribox, float screenScale) {
        if (!isErased) {
            if (bitmap == null) {
                return true;
            }

            canvas.save();
            // Here the scale comes first, so a point p lands at p*FACTOR*screenScale -
            // left*FACTOR; the box offset is scaled by FACTOR alone.
            canvas.scale(FACTOR * screenScale, FACTOR * screenScale);
            canvas.translate(-oribox.left / screenScale,
                    -oribox.top / screenScale);
            drawBase64(canvas);
            canvas.restore();
        }
        return true;
    }

    @Override
    public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
        // Erased images write nothing.
        if (!isErased) {
            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("type", "image");
            String imgUrl = "";
            // Without a url from an annotation, the URL is derived from server, time and userid,
            // which only setImage sets.
            if (TextUtils.isEmpty(url)) {
                imgUrl = TrueManager.getMd5Url(server, this.time, userid);
            } else {
                // 使用批注图片的路径
                imgUrl = url;
            }
            jsonGenerator.writeStringField("url", imgUrl);
            jsonGenerator.writeStringField("time", time);
            jsonGenerator.writeStringField("startX", "" + x
                    * DisplayUtil.getScaleXLocalToWeb());
            jsonGenerator.writeStringField("startY", "" + y
                    * DisplayUtil.getScaleXLocalToWeb());
            jsonGenerator.writeStringField("width", "" + width
                    * DisplayUtil.getScaleXLocalToWeb());
            jsonGenerator.writeStringField("height", "" + height
                    * DisplayUtil.getScaleXLocalToWeb());
            jsonGenerator.writeStringField("path", localPath);
            jsonGenerator.writeEndObject();
        }
    }

    @Override
    public boolean contains(float x1, float y1) {
        // Tests against x, y, width and height rather than shapeSize.
        RectF rect = new RectF();
        rect.set(x, y, x + width, y + height);
        return rect.contains(x1, y1);
    }

    public float getScale() {
        return mScale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public void moveTo(float dx, float dy) {
        // x, y and shapeSize are shifted together so that drawing and hit testing stay in step.
        // The bitmap keeps its size, so it is not reloaded.
        x += dx;
        y += dy;
        shapeSize.left += dx;
        shapeSize.right += dx;
        shapeSize.top += dy;
        shapeSize.bottom += dy;
    }

    @Override
    public void scaleTo(float scale, RectF oriRect) {
        LinePointF points = null;
        //图片控件坐标与缩放
        LinePointF x2y2 = scaleTo(new LinePointF(x, y, 0.0f), scale, oriRect);
        x = x2y2.x;
        y = x2y2.y;

        //缩放大小
        points = new LinePointF(shapeSize.left, shapeSize.top, scale);
        LinePointF temp = scaleTo(points, scale, oriRect);
        // right and bottom are computed from the old width() and height() before left and top are
        // overwritten. Swapping these steps would measure the already-moved edges.
        shapeSize.right = temp.x + shapeSize.width() * scale;
        shapeSize.bottom = temp.y + shapeSize.height() * scale;

        shapeSize.left = temp.x;
        shapeSize.top = temp.y;
        // For example, width 200 with scale 1.5 becomes 300.
        width *= scale;
        height *= scale;

        // 缩放位图
        Bitmap bitmap2 = BitmapFactory.decodeFile(localPath, DisplayUtil.getBitmapOptions());
        bitmap = ThumbnailUtils.extractThumbnail(bitmap2, (int) width, (int) height);
    }

    @Override
    public void scaleEnd() {
        // 保存最终结果
        try {
            // The file is deleted and recreated, then the current bitmap is written as PNG, which
            // ignores the quality value. Any failure is swallowed, leaving the old file removed or
            // partly written.
            File file = new File(localPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            try {
                getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isContainPoints(float left, float top, float right,
                                   float bottom) {
        // True on any overlap with shapeSize, not only full containment.
        return shapeSize.intersects(left, top, right, bottom);
    }

    @Override
    public boolean isContainPath(Region region) {
        Region sectRegion = new Region();
        RectF linerect = new RectF();
        Path path = new Path();

        // The shapeSize rectangle is traced as a closed path. Its region is clipped to the
        // truncated integer bounds. quickReject skips the full intersection when the regions
        // clearly cannot overlap, and op returns whether the intersection is non-empty.
        path.moveTo(shapeSize.left, shapeSize.top);
        path.lineTo(shapeSize.left + shapeSize.width(), shapeSize.top);

        path.lineTo(shapeSize.left + shapeSize.width(), shapeSize.top + shapeSize.height());

        path.lineTo(shapeSize.left, shapeSize.top + shapeSize.height());

        path.lineTo(shapeSize.left, shapeSize.top);
        path.computeBounds(linerect, true);
        sectRegion.setPath(path, new Region((int) linerect.left,
                (int) linerect.top, (int) linerect.right,
                (int) linerect.bottom));
        if (!sectRegion.quickReject(region)) {
            return sectRegion.op(region, Region.Op.INTERSECT);
        }
        return false;
    }

    @Override
    public void json2Obj() {

    }

    @Override
    public JSONObject obj2Json() {
        // Writes the same fields as the generator form, but also for erased images. A
        // JSONException is only logged, so the returned object may be partial.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "image");
            String imgUrl = "";
            if (TextUtils.isEmpty(url)) {
                imgUrl = TrueManager.getMd5Url(server, this.time, userid);
            } else {
                // 使用批注图片的路径
                imgUrl = url;
            }
            jsonObject.put("url", imgUrl);
            jsonObject.put("time", time);
            jsonObject.put("startX", "" + x
                    * DisplayUtil.getScaleXLocalToWeb());
            jsonObject.put("startY", "" + y
                    * DisplayUtil.getScaleXLocalToWeb());
            jsonObject.put("width", "" + width
                    * DisplayUtil.getScaleXLocalToWeb());
            jsonObject.put("height", "" + height
                    * DisplayUtil.getScaleXLocalToWeb());
            jsonObject.put("path", localPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
