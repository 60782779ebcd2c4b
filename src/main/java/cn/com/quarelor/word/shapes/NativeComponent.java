/*
 * Represents one form field on a document page: it is built from a JSON description with its
 * geometry multiplied by a scale, drawn on a Canvas, and edited through a popup. draw paints a
 * dotted edit box with a pen icon in form-edit mode, then lays out the field's text with a
 * StaticLayout. showOperateDialog picks the editing path. Type "true" goes to the host's edit
 * dialog, a non-empty actionurl is posted on EventBus, and other types get a PopupWindow whose
 * dismiss listener writes the result into value and then asks the host to format, verify or
 * refresh. Both obj2Json overloads write the field back in web units through DisplayUtil's
 * local-to-web scale. mScale is set by draw and read by contains and measureTitle, so hit-testing
 * uses the scale of the most recent draw.
 */
package cn.com.quarelor.word.shapes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单原生控件：由JSON描述创建，绘制在页面上并通过弹窗编辑取值
 */
public class NativeComponent extends Shape{
    /**
     * Being a LinkedHashMap, this keeps the order of the JSON values array. That order sets the
     * order of the radio buttons and check boxes built from it.
     */
    private Map<String, String> values;//key:值的显示value:值
    /**
     * Prefilled from value when the checkbox popup is built and updated by each check change. On
     * dismiss it is joined into value and then cleared.
     */
    private Map<String, String> selectedValues;//多选时：选中的值
    /**
     * Replaced by a new window on each getPopupWindow call. The close button and a radio choice
     * dismiss it, and dismissing runs the listener set in showOperateDialog.
     */
    private PopupWindow selectValueWindow;
    /**
     * Set only when a text or textarea popup is built. The text dismiss listener reads its final
     * contents into value.
     */
    private EditText inputEdit;
    /**
     * Filled from the keys of values in map order. Radio button ids are indices into this list, so
     * it must match the buttons built from it.
     */
    private List<String> keys;
    private JSONArray valuesArray;//存放核心string:[{"key":"01","val":"SS"},{"key":"02","val":"XX"},{"key":"03","val":"ZZ"}]
    /**
     * value is what is drawn and edited. oriValue keeps the raw JSON string so the serializers can
     * write it back unchanged when it has a '*' at index 36.
     */
    private String id,key,actionurl,value,oriValue,nodeId,nodeName,verifyformat,valueformat,
            bindfields, collumnName, name, type,indentation,isbt,fontName;//字典项的id标识
    /**
     * Geometry in local units after the constructor's scale. mScale is the scale passed to the
     * last draw call and starts at 1.
     */
    private float x,y,width,height,mScale;
    /**
     * Passed to StaticLayout as the extra spacing added per line, multiplied by the draw scale.
     */
    private static final float LINE_SPACING = 1.2f;
    /**
     * page is 0 when the JSON has no "page" key. urlHeight and urlWidth are only read back out by
     * obj2Json().
     */
    private int page,urlHeight, urlWidth;
    /**
     * Pixel gap between the pen icon and the right edge of the edit box.
     */
    private static final int ICON_SPACE = 6;
    /**
     * The actionurl dismiss listener runs JavaScript in this view, which hands a value back
     * through JavascriptObject.getValue.
     */
    private WebView operationWebView;
    public String getActionurl() {
        return this.actionurl;
    }
    public String getVerifyformat() {
        return this.verifyformat;
    }
    public String getValueformat() {
        return this.valueformat;
    }
    public WebView getOperationWebView() {
        return this.operationWebView;
    }
    public String getCollumnName() {
        return this.collumnName;
    }
    /**
     * Font size in local units. The JSON constructor and transformScreen keep it truncated to an
     * int.
     */
    private int fontSize;
    public String getName() {
        return name;
    }
    public String getType() {
        return type;
    }

    public String getId() {
        return this.id;
    }
    public int getPage() {
        return page;
    }
    /**
     * Sets fontSize by truncating pixelSize. values and selectedValues stay null with this
     * constructor.
     */
    public NativeComponent(int pageNumber, float pixelSize){
        super(pageNumber, pixelSize);
        this.fontSize = (int) pixelSize;
    }
    /**
     * The last two entries are width and height, not right and bottom.
     */
    public float[] getRect() {
        float[] rect = { this.x, this.y, this.width, this.height };
        return rect;
    }
    /**
     * The keys id, name, type, x, y, width, height, value, values, nodeId, nodeName, urlHeight and
     * urlWidth are read with getters that throw when a key is missing. The JSONException is only
     * printed, so fields after the failing key keep their defaults. Geometry is multiplied by
     * scale, so an x of 100 with a scale of 1.5 gives 150; density is not used.
     */
    public NativeComponent(JSONObject jsonObject, float scale, float density) {
        this.mScale = 1.0f;
        this.values = new LinkedHashMap<String, String>();
        this.selectedValues = new LinkedHashMap<>();
        try {
            // "key" is optional and defaults to an empty string.
            this.key = jsonObject.has("key") ? jsonObject.getString("key") : "";
            this.id = jsonObject.getString("id");
            this.name = jsonObject.getString("name");
            this.type = jsonObject.getString("type").trim(); // 基准单位为手机端
            this.x = (float) (jsonObject.getDouble("x") * scale);
            this.y = (float) (jsonObject.getDouble("y") * scale);
            this.width = (float) (jsonObject.getDouble("width") * scale);
            this.height = (float) (jsonObject.getDouble("height") * scale);
            this.oriValue = jsonObject.getString("value");
            this.value = jsonObject.getString("value");
            // A value longer than 37 characters with '*' at index 36 loses its first 37 characters
            // for display. A 40-character value in this form keeps only its last 3 characters,
            // while oriValue keeps all 40.
            if(!TextUtils.isEmpty(this.value) && this.value.length()>37 && this.value.substring(36,37).equals("*")){
                this.value = this.value.substring(37,this.value.length());
            }
            // The raw text of the values array, written back as a string by the streaming
            // obj2Json.
            this.valuesString = jsonObject.getString("values");
            this.nodeId = jsonObject.getString("nodeId");
            this.nodeName = jsonObject.getString("nodeName");
            this.urlHeight = jsonObject.getInt("urlHeight");
            this.urlWidth = jsonObject.getInt("urlWidth");
            this.valuesArray = jsonObject.getJSONArray("values");
            if(jsonObject.has("page")){
                this.page = jsonObject.getInt("page");
            }
            // Each element needs both "key" and "val". A repeated key takes the later val but
            // keeps the position of its first occurrence.
            for(int i=0;i<valuesArray.length();i++){
                JSONObject object = valuesArray.getJSONObject(i);
                this.values.put(object.getString("key"),object.getString("val"));
            }
            // These optional keys use isNull, so both a missing key and a JSON null become an
            // empty string.
            this.indentation = jsonObject.isNull("indentation") ? "" : jsonObject.getString("indentation");
            this.actionurl = jsonObject.isNull("actionurl") ? "" : jsonObject.getString("actionurl");
            this.verifyformat = jsonObject.isNull("verifyformat") ? "" : jsonObject.getString("verifyformat");
            this.bindfields = jsonObject.isNull("bindfields") ? "" : jsonObject.getString("bindfields");
            this.valueformat = jsonObject.isNull("valueformat") ? "" : jsonObject.getString("valueformat");
            this.collumnName = jsonObject.isNull("collumnName") ? "" : jsonObject.getString("collumnName");
            this.isbt = jsonObject.isNull("isbt") ? "" : jsonObject.getString("isbt");
            // Default text size scaled by the application PointF's x over 1024. A toolbox size of
            // 20 with x = 1536 gives 30.
            strokeWidth = (ToolBox.getInstance().getTextSize()*MyApplication.getPointF().x)/1024f;
            color_2 = Color.BLACK;
            fontName = !jsonObject.has("fontName") ? "" : jsonObject.getString("fontName");
            // A JSON fontSize of 16 with x = 1536 gives 24. Without the key, strokeWidth is
            // truncated instead.
            fontSize = (int) (!jsonObject.has("fontSize") ? strokeWidth : jsonObject.getDouble("fontSize") * MyApplication.getPointF().x / 1024.00);
            // A result of 0, for example a JSON fontSize of 0, falls back to the default size.
            if(fontSize == 0){
                fontSize = (int) strokeWidth;
            }
            if(TextUtils.isEmpty(fontName)){
                fontName = ToolBox.getInstance().getFont();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void transformScreen(float before, float after) {
        super.transformScreen(before, after);
        x = x/before*after;
        y = y/before*after;
        width = width/before*after;
        height = height/before*after;
        fontSize = (int) (fontSize/before*after);
    }

    private String valuesString;

    public String getValue() {
        return value;
    }

    public void setValue(String value){
        this.value = value;
    }

    @Override
    public void draw(Canvas canvas, float mScale) {
        // Type "true" only outlines its box in form-edit mode and draws no text. It returns before
        // mScale is updated.
        if("true".equals(type)){//判断是否是不显示的控件等式不显示但是要预留空间
            if(MyApplication.getmMode() == C.Mode.FORM_EDIT){
                Rect reRect = new Rect((int) (x*mScale),(int)(y*mScale),(int)((x+width)*mScale),(int)((y+height)*mScale));
                canvas.drawRect(reRect,ToolBox.getInstance().getDottedLinePaint());
            }
            return;
        }
        this.mScale = mScale;
        // Hidden fields draw nothing, though mScale has already been updated.
        if(!"hidden".equals(type)){
            if(MyApplication.getmMode() == C.Mode.FORM_EDIT){
                Rect reRect = new Rect((int) (x*mScale),(int)(y*mScale),(int)((x+width)*mScale),(int)((y+height)*mScale));
                canvas.drawRect(reRect,ToolBox.getInstance().getDottedLinePaint());
                float heightx = reRect.height();
                // Every non-text type gets a pen icon at the right edge of its box.
                if(!"text".equals(type)){
                    Bitmap bit = BitmapFactory.decodeResource(MyApplication.getContext().getResources(),R.drawable.word_btn_pan_icon_pressed);
                    float bitWidth = bit.getWidth();
                    float bitHeight = bit.getHeight();
                    float scaledWidth = bitWidth;
                    float scaledHeight = bitHeight;
                    float scale = 0;
                    // The icon may be at most 20% of the box height. A 100 px box allows 20 px, so
                    // a 40 px icon is scaled by 0.5, while an icon shorter than the limit is drawn
                    // at scale 1.
                    float bitMax = heightx * 0.2f;
                    scale = scaledHeight >= bitMax ? bitMax / scaledHeight : 1;
                    // A zero-height box gives bitMax 0, hence scale 0, so no icon is drawn.
                    if(scale > 0){
                        if(scale != 1){
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale,scale);
                            bit = Bitmap.createBitmap(bit,0,0,(int)scaledWidth,(int)scaledHeight,matrix,true);
                        }
                        // The icon is right-aligned with ICON_SPACE and centred vertically in the
                        // box.
                        canvas.drawBitmap(bit,reRect.right-ICON_SPACE-bit.getWidth(),reRect.top+(reRect.height()-bit.getHeight())/2,null);
                    }
                }
            }
            Paint p = ToolBox.getInstance().getTextPaint();
            // Copies the shared toolbox paint, so the size, colour and typeface set below stay
            // local to this draw.
            TextPaint tp =  new TextPaint(p);
            tp.setFakeBoldText(true);
            tp.setColor(color_2);
            tp.setTextSize(fontSize*mScale);
            tp.setTypeface(MyApplication.getFontFace(fontName));
            StaticLayout sl ;
            // Types other than text, radio and select wrap across lines at the scaled width and
            // are drawn from the scaled top-left corner.
            if(!"text".equals(type) && !"radio".equals(type) && !"select".equals(type)){
                // For the names zsdw and csdw, the text shrinks until it fits the box height. With
                // mScale 2 and a start size of 48, it steps 48, 46, 44… until the layout fits or
                // the size reaches 2.
                if("zsdw".equals(name.toLowerCase()) || "csdw".equals(name.toLowerCase())){
                    sl= new StaticLayout(this.measureTitles(value, tp), tp, (int)(width*mScale), Layout.Alignment.ALIGN_NORMAL, 1.0F, LINE_SPACING * mScale, true);
                    while (sl.getHeight() > height*mScale && tp.getTextSize() > 1*mScale) {
                        tp.setTextSize(tp.getTextSize()-1*mScale);
                        sl= new StaticLayout(this.measureTitles(value, tp), tp, (int)(width*mScale), Layout.Alignment.ALIGN_NORMAL, 1.0F, LINE_SPACING * mScale, true);
                    }
                }else{
                    sl= new StaticLayout(this.measureTitles(value, tp), tp, (int)(width*mScale), Layout.Alignment.ALIGN_NORMAL, 1.0F, LINE_SPACING * mScale, true);
                }
                // Paired with the restore after sl.draw, so the translation does not leak into
                // later shapes.
                canvas.save();
                canvas.translate(x*mScale,y*mScale);
            }else{
                tp.setTextSize(fontSize);
                sl = new StaticLayout(this.measureTitle(value,tp), tp, (int)width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                canvas.save();
                canvas.scale(mScale,mScale);
                canvas.translate(x, y + (height - sl.getHeight()) / 2);
            }
            sl.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void draw(Canvas canvas, float scale, RectF stretchRect) {
        if("true".equals(type)){//判断是否是不显示的控件等式不显示但是要预留空间
            if(MyApplication.getmMode() == C.Mode.FORM_EDIT){
                Rect reRect = new Rect((int) ((x-stretchRect.left)*scale),(int)((y-stretchRect.top)*scale)
                        ,(int)((x-stretchRect.left+width)*scale),(int)((y-stretchRect.top+height)*scale));
                canvas.drawRect(reRect,ToolBox.getInstance().getDottedLinePaint());
            }
            return;
        }
        this.mScale = scale;
        if(!"hidden".equals(type)){
            if(MyApplication.getmMode() == C.Mode.FORM_EDIT){
                Rect reRect = new Rect((int) ((x-stretchRect.left)*scale),(int)((y-stretchRect.top)*scale)
                        ,(int)((x-stretchRect.left+width)*scale),(int)((y-stretchRect.top+height)*scale));
                canvas.drawRect(reRect,ToolBox.getInstance().getDottedLinePaint());
                if(!"text".equals(type)){
                    float heightx = reRect.height();
                    Bitmap bit = BitmapFactory.decodeResource(MyApplication.getContext().getResources(),R.drawable.word_btn_pan_icon_pressed);
                    float bitWidth = bit.getWidth();
                    float bitHeight = bit.getHeight();
                    float scaledWidth = bitWidth;
                    float scaledHeight = bitHeight;
                    // A local icon scale factor that shadows the mScale field set above.
                    float mScale = 0;
                    float bitMax = heightx * 0.2f;
                    mScale = scaledHeight >= bitMax ? bitMax / scaledHeight : 1;
                    if(mScale > 0){
                        if(mScale != 1){
                            Matrix matrix = new Matrix();
                            matrix.postScale(mScale,mScale);
                            bit = Bitmap.createBitmap(bit,0,0,(int)scaledWidth,(int)scaledHeight,matrix,true);
                        }
                        canvas.drawBitmap(bit,reRect.right-ICON_SPACE-bit.getWidth(),reRect.top+(reRect.height()-bit.getHeight())/2,null);
                    }
                }
            }
            Paint p = ToolBox.getInstance().getTextPaint();
            TextPaint tp =  new TextPaint(p);
            tp.setFakeBoldText(true);
            tp.setColor(color_2);
            tp.setTextSize(fontSize*scale);
            tp.setTypeface(MyApplication.getFontFace(fontName));
            // Turns a null or empty value into "" before layout, and this changes the field
            // itself.
            if(TextUtils.isEmpty(value))
                value="";
            StaticLayout sl ;
            if(!"text".equals(type) && !"radio".equals(type) && !"select".equals(type)){
                if("zsdw".equals(name.toLowerCase()) || "csdw".equals(name.toLowerCase())){
                    sl= new StaticLayout(this.measureTitles(value, tp), tp, (int)(width*scale), Layout.Alignment.ALIGN_NORMAL, 1.0F, LINE_SPACING * scale, true);
                    while (sl.getHeight() > height*scale && tp.getTextSize()>1) {
                        tp.setTextSize(tp.getTextSize()-1);
                        sl= new StaticLayout(this.measureTitles(value, tp), tp, (int)(width*scale), Layout.Alignment.ALIGN_NORMAL, 1.0F, LINE_SPACING * scale, true);
                    }
                }else{
                    sl= new StaticLayout(this.measureTitles(value, tp), tp, (int)(width*scale), Layout.Alignment.ALIGN_NORMAL, 1.0F, LINE_SPACING * scale, true);
                }
                canvas.save();
                canvas.translate((x-stretchRect.left)*scale,(y-stretchRect.top)*scale);
            }else{
                tp.setTextSize(fontSize);
                sl = new StaticLayout(this.measureTitle(value,tp), tp, (int)width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                canvas.save();
                canvas.scale(scale,scale);
                canvas.translate(x-stretchRect.left, y-stretchRect.top + (height - sl.getHeight()) / 2);
            }
            sl.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * When actionurl is set and value contains '*', the text between the first and second '*' is
     * shown. "A*B*C" and "A*B" both show "B".
     */
    public String measureTitle(String value,TextPaint textP){
        if(!TextUtils.isEmpty(actionurl) && value.contains("*")){
            value = value.split("\\*", -1)[1];
        }
        if(textP.measureText(value,0,value.length()) < width*mScale){
            return value;
        }
        return value;
    }
    /**
     * Applies the same '*' extraction as measureTitle, without measuring.
     */
    public String measureTitles(String value,TextPaint textP){
        if(!TextUtils.isEmpty(actionurl) && value.contains("*")){
            value = value.split("\\*", -1)[1];
        }
        return value;
    }
    /**
     * Scaling and moving gestures leave this field's geometry unchanged.
     */
    @Override
    public void scaleTo(float scale, RectF displayRect) {
    }

    @Override
    public void scaleEnd() {

    }

    @Override
    public void moveTo(float dx, float dy) {
    }

    @Override
    public void obj2Json(JsonGenerator jGen) throws Exception {
        jGen.writeStartObject();
        jGen.writeNumberField("x",x*DisplayUtil.getScaleXLocalToWeb());
        jGen.writeNumberField("y",y*DisplayUtil.getScaleXLocalToWeb());
        jGen.writeNumberField("width",width* DisplayUtil.getScaleXLocalToWeb());
        jGen.writeNumberField("height",height* DisplayUtil.getScaleXLocalToWeb());
        jGen.writeStringField("id", id);
        jGen.writeStringField("name",name);
        jGen.writeStringField("type",type);
        // Writes oriValue when it has '*' at index 36 and is over 37 characters long. In every
        // other case it writes the current value.
        if(!TextUtils.isEmpty(oriValue) && oriValue.length()>37 && oriValue.substring(36,37).equals("*"))
            jGen.writeStringField("value",oriValue);
        else
            jGen.writeStringField("value",value);
        jGen.writeStringField("values",valuesString);
        jGen.writeStringField("actionurl",actionurl);
        jGen.writeStringField("key",key);
        jGen.writeNumberField("page",page);
        jGen.writeStringField("fontName", fontName);
        // fontSize is converted to web units and then truncated to an int.
        jGen.writeNumberField("fontSize",(int)(fontSize* DisplayUtil.getScaleXLocalToWeb()));
        jGen.writeEndObject();
    }

    @Override
    public void json2Obj() {

    }

    @Override
    public JSONObject obj2Json() throws JSONException{
        JSONObject jObject = new JSONObject();
        jObject.put("id", id);
        jObject.put("name", name);
        jObject.put("type", type);
        jObject.put("x", x* DisplayUtil.getScaleXLocalToWeb());
        jObject.put("y", y* DisplayUtil.getScaleXLocalToWeb());
        jObject.put("width", width* DisplayUtil.getScaleXLocalToWeb());
        jObject.put("height", height* DisplayUtil.getScaleXLocalToWeb());
        if(!TextUtils.isEmpty(oriValue) && oriValue.length()>37 && oriValue.substring(36,37).equals("*"))
            jObject.put("value",oriValue);
        else
            jObject.put("value", value);
        jObject.put("values", valuesArray);
        jObject.put("actionurl",actionurl);
        jObject.put("nodeId",nodeId);
        jObject.put("nodeName",nodeName);
        jObject.put("urlHeight",urlHeight);
        jObject.put("urlWidth",urlWidth);
        jObject.put("verifyformat",verifyformat);
        jObject.put("bindfields",bindfields);
        jObject.put("valueformat",valueformat);
        jObject.put("collumnName",collumnName);
        jObject.put("isbt",isbt);
        jObject.put("key", key);
        jObject.put("page",page);
        jObject.put("fontName", fontName);
        jObject.put("fontSize",(int)(fontSize* DisplayUtil.getScaleXLocalToWeb()));
        return jObject;
    }

    public String getIsbt() {
        return isbt;
    }
    @Override
    public boolean contains(float docRelX, float docRelY) {
        RectF rectF = new RectF();
        rectF.set(x*mScale,y*mScale,(x+width)*mScale,(y+height)*mScale);
        return rectF.contains(docRelX,docRelY) && !"hidden".equals(type);
    }
    @Override
    public boolean isContainPoints(float pointX1, float pointY1, float pointX2, float pointY2) {
        return false;
    }
    /**
     * Does nothing unless the context implements NativeComponentAddInterf. getPopupWindow also
     * casts the context to Activity.
     */
    public void showOperateDialog(final Context mContext ,final ReaderViewListener muPDFReaderView){
        if (mContext instanceof NativeComponentAddInterf) {
            if ("true".equals(type)){
                ((NativeComponentAddInterf) mContext).showEditDialog(this);
                return;
            }
            if(!TextUtils.isEmpty(actionurl)){
                // Posts this component on the default EventBus and opens no popup.
                EventBus.getDefault().post(this);//与web交互
                return;
            }
            // Builds and shows the popup before a dismiss listener is attached, so the listener
            // matches the field type.
            getPopupWindow(mContext);
            selectValueWindow
                    .showAtLocation(((NativeComponentAddInterf) mContext)
                            .getParentView(), Gravity.CENTER, 0, 0);
            if(!TextUtils.isEmpty(actionurl)){
                selectValueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Runs the page's cdv_getvalues and passes its result to AOS.getValue.
                        // loadUrl returns before that callback runs, so the runnable reads value
                        // after a 500 ms delay.
                        operationWebView.loadUrl("javascript:window.AOS.getValue(cdv_getvalues())");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if(!TextUtils.isEmpty(valueformat) && valueformat.startsWith("action#")){
                                    ((NativeComponentAddInterf) mContext).valueFormat(NativeComponent.this);
                                }else if(!TextUtils.isEmpty(verifyformat)){
                                    ((NativeComponentAddInterf) mContext).formatVerify(NativeComponent.this);
                                }
                                muPDFReaderView.refreshAll();
                            }
                        }, 500);
                    }
                });
            }else if("text".equals(type) || "textarea".equals(type)){
                selectValueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        value = inputEdit.getText().toString();
                        if(!TextUtils.isEmpty(valueformat) && valueformat.startsWith("action#")){
                            ((NativeComponentAddInterf) mContext).valueFormat(NativeComponent.this);
                        }else if(!TextUtils.isEmpty(verifyformat)){
                            ((NativeComponentAddInterf) mContext).formatVerify(NativeComponent.this);
                        }else{
                            muPDFReaderView.refreshAll();
                        }
                    }
                });
            }else if("radio".equals(type) || "select".equals(type)){
                selectValueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if(!TextUtils.isEmpty(valueformat) && valueformat.startsWith("action#")){
                            ((NativeComponentAddInterf) mContext).valueFormat(NativeComponent.this);
                        }else if(!TextUtils.isEmpty(verifyformat)){
                            ((NativeComponentAddInterf) mContext).formatVerify(NativeComponent.this);
                        }else{
                            muPDFReaderView.refreshAll();
                        }
                    }
                });
            }else if("checkbox".equals(type)){
                selectValueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        value = "";
                        if(selectedValues.size() != 0){
                            for(String string:selectedValues.values()){
                                value += string;
                                value += ";";
                            }
                            if(!TextUtils.isEmpty(value)) {
                                // Removes the trailing ';' appended after the last entry.
                                value = value.subSequence(0, value.length() - 1).toString();
                                if(!TextUtils.isEmpty(valueformat) && valueformat.startsWith("action#")){
                                    ((NativeComponentAddInterf) mContext).valueFormat(NativeComponent.this);
                                }else if(!TextUtils.isEmpty(verifyformat)){
                                    ((NativeComponentAddInterf) mContext).formatVerify(NativeComponent.this);
                                }else{
                                    muPDFReaderView.refreshAll();
                                }
                            }
                        }else{
                            value = "";
                            if(!TextUtils.isEmpty(valueformat) && valueformat.startsWith("action#")){
                                ((NativeComponentAddInterf) mContext).valueFormat(NativeComponent.this);
                            }else if(!TextUtils.isEmpty(verifyformat)){
                                ((NativeComponentAddInterf) mContext).formatVerify(NativeComponent.this);
                            }else{
                                muPDFReaderView.refreshAll();
                            }
                        }
                        selectedValues.clear();
                    }
                });
            }
        }
    }

    /**
     * Sizes the popup from the shorter display side. On a 1080x1920 screen where 40dp is 120 px, a
     * plain popup is 840 wide and wraps its height. An actionurl popup is 960 wide and 1680 high.
     */
    private void getPopupWindow(Context mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        float width;
        if (w < h)
            width = w;
        else
            width = h;
        int wid =0,heig =0;
        if(!TextUtils.isEmpty(actionurl)){
            wid = (int) width - DisplayUtil.convertDIP2PX(40);
            heig = h - DisplayUtil.convertDIP2PX(40)*2;
        }else{
            wid = (int) width - DisplayUtil.convertDIP2PX(40)*2;
            heig = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        View valuePicker = getContentView(mContext);
        selectValueWindow = new PopupWindow(valuePicker, wid, heig, true);
        // The popup is focusable and has a background drawable, so it takes input and can be
        // dismissed by touches outside it.
        selectValueWindow.setBackgroundDrawable(new BitmapDrawable());
        selectValueWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Always adds the action bar with its close button. The input body is added only when
     * actionurl is empty, and types with no matching branch get an empty body.
     */
    private View getContentView(Context mContext) {
        LinearLayout ll = getContentViewLinear(mContext);
        if(TextUtils.isEmpty(actionurl)){
            LinearLayout centerLinear = getContentViewLayout(mContext);
            ll.addView(centerLinear);
            if("text".equals(type) || "textarea".equals(type)){
                inputEdit = getOperationText(centerLinear,mContext);
                centerLinear.addView(inputEdit,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }else if("radio".equals(type) || "select".equals(type)){
                centerLinear.addView(getOperationRadio(mContext));
            }else if("checkbox".equals(type)){
                getOperationCheckBox(centerLinear,mContext);
            }
        }
        return ll;
    }

    /**
     * Uses the toolbox font rather than the field's fontName. Puts the cursor at the end of the
     * text.
     */
    private EditText getOperationText(LinearLayout linear,Context mContext){
        EditText texts = new EditText(mContext);
        texts.setTypeface(MyApplication.getFontFace(ToolBox.getInstance().getFont()));
        // When indentation is "true" and the field is empty, the box is prefilled with two
        // ideographic spaces (U+3000).
        if("true".equals(indentation) && TextUtils.isEmpty(value)){
            texts.setText("\u3000\u3000");
        }else {
            texts.setText(value);
        }
        texts.setLineSpacing(DisplayUtil.convertDIP2PX(1.2f), 1.0f);
        texts.setSelection(texts.getText().length());
        return texts;
    }

    /**
     * Enables JavaScript and exposes JavascriptObject as "AOS", the name the dismiss listener's
     * script calls. An SSL error cancels the load, and caching is turned off.
     */
    private WebView getOperationWebView(Context mContext){
        WebView webView = new WebView(mContext);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // API 11 and above hide the zoom controls through the settings helper, while older
        // versions use the view helper.
        if(Build.VERSION.SDK_INT >=11)
            C.setZoomControlGoneX(webView.getSettings(),false);
        else
            C.setZoomControlGone(webView);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptObject(), "AOS");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
            @Override
            public void onLoadResource(WebView view, String url) {//加载资源
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {//开始加载页面
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {//网页加载完成
                super.onPageFinished(view, url);
            }
        });
        return webView;
    }

    /**
     * An option starts checked when its stored value occurs anywhere in value. The first loop
     * prefills selectedValues because setChecked runs before each listener is attached and so does
     * not fire it.
     */
    private void getOperationCheckBox(LinearLayout layout, Context mContext) {
        keys = new ArrayList<>();
        selectedValues.clear();
        for (String key : values.keySet()) {
            keys.add(key);
            if(!TextUtils.isEmpty(value) && value.contains(values.get(key))){
                selectedValues.put(key, values.get(key));
            }
        }
        for(int i=0;i<keys.size();i++){
            CheckBox chk = new CheckBox(mContext);
            chk.setText(keys.get(i));
            if(!TextUtils.isEmpty(value) && value.contains(values.get(keys.get(i)))){
                chk.setChecked(true);
            }
            chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Box labels are the map keys, so the label text is used to look up the stored
                    // value.
                    String key = buttonView.getText().toString();
                    if(isChecked){
                        selectedValues.put(key, values.get(key));
                    }else{
                        selectedValues.remove(key);
                    }
                }
            });
            layout.addView(chk, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
    /**
     * Dismisses the popup, which runs the dismiss listener set in showOperateDialog.
     */
    private View getContentViewCloseButtonLinear(Context context){
        Button button = new Button(context);
        button.setBackgroundResource(R.drawable.word_btn_slide);
        button.setText(context.getString(R.string.word_ok));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectValueWindow.dismiss();
            }
        });
        return button;
    }

    /**
     * Button ids are indices into keys. A button starts checked only when its stored value equals
     * value exactly.
     */
    private RadioGroup getOperationRadio(Context mContext){
        RadioGroup rg = new RadioGroup(mContext);
        rg.setOrientation(LinearLayout.VERTICAL);
        keys = new ArrayList<>();
        for (String key : values.keySet()) {
            keys.add(key);
        }
        for(int i=0;i<keys.size();i++){
            RadioButton rg2 = new RadioButton(mContext);
            rg2.setText(keys.get(i));
            rg2.setId(i);
            if(!TextUtils.isEmpty(value) && value.equals(values.get(keys.get(i))))
                rg2.setChecked(true);
            rg.addView(rg2,new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Attached after the buttons are checked, so the initial state does not close the popup. A
        // choice stores the mapped value and dismisses at once.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                value  = values.get(keys.get(checkedId));
                selectValueWindow.dismiss();
            }
        });
        return rg;
    }
    /**
     * Vertical container with the action bar as its first child and the body added after it.
     */
    private LinearLayout getContentViewLinear(Context mContext){
        LinearLayout contentViewLinear = new LinearLayout(mContext);
        contentViewLinear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        contentViewLinear.setBackgroundResource(R.drawable.word_popup_window_center_bg);
        contentViewLinear.setOrientation(LinearLayout.VERTICAL);
        contentViewLinear.addView(getActionBarView(mContext));
        return contentViewLinear;
    }
    /**
     * Body padding is 20dp horizontally and 8dp vertically.
     */
    private LinearLayout getContentViewLayout(Context mContext){
        LinearLayout centerLinear = new LinearLayout(mContext);
        centerLinear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        centerLinear.setGravity(Gravity.CENTER);
        centerLinear.setOrientation(LinearLayout.VERTICAL);
        centerLinear.setPadding(DisplayUtil.convertDIP2PX(20),DisplayUtil.convertDIP2PX(8),DisplayUtil.convertDIP2PX(20),DisplayUtil.convertDIP2PX(8));
        return centerLinear;
    }
    /**
     * A 40dp-high bar with its close button right-aligned.
     */
    private LinearLayout getActionBarView(Context mContext){
        LinearLayout actionBarLinear = new LinearLayout(mContext);// 关闭按钮
        actionBarLinear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtil.convertDIP2PX(40)));
        actionBarLinear.setBackgroundColor(ContextCompat.getColor(mContext,R.color.word_word_title_bg));
        actionBarLinear.setGravity(Gravity.RIGHT);
        actionBarLinear.setOrientation(LinearLayout.HORIZONTAL);
        actionBarLinear.setPadding(DisplayUtil.convertDIP2PX(0),DisplayUtil.convertDIP2PX(2),DisplayUtil.convertDIP2PX(4),DisplayUtil.convertDIP2PX(2));
        actionBarLinear.addView(getContentViewCloseButtonLinear(mContext));
        return actionBarLinear;
    }

    /**
     * Integer bounds in unscaled units, each truncated. x = 10.7 and width = 5.6 give left 10 and
     * right 16.
     */
    public Rect Rect(){
        Rect rect = new Rect();
        rect.set((int)x,(int)y,(int)(x+width),(int)(y+height));
        return rect;
    }

    /**
     * Rounds descent minus ascent up, then divides by the given scale. An ascent of -18.2 and a
     * descent of 4.5 give 22.7, rounded up to 23, and with a scale of 2 the result is 11.5.
     */
    public float getFontHeight(Paint paint,float mScale){//获取文字的高度
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) (Math.ceil(fm.descent-fm.ascent)/mScale);
    }
    @Override
    public RectF getCurrentRect() {
        RectF rectF = new RectF();
        rectF.set(x,y,x+width,y+height);
        return rectF;
    }
    /**
     * Called from page JavaScript as window.AOS.getValue. The literal string "undefined" becomes
     * an empty value, and any other string replaces value as is.
     */
    class JavascriptObject{
        @JavascriptInterface
        public void getValue(String valuex){
            if("undefined".equals(valuex)){
                value = "";
            }else{
                value = valuex;
            }
        }
    }
}
