/*
 * Pairs a result ID with a description that listeners receive. The one-argument constructor fills
 * the description from a fixed table, and toString joins the two as "ID:description".
 */
package cn.com.brivotia.mobile.android.result;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of an SDK call: a result ID ("000000" on success, "IExxxx" otherwise, or the server's own
 * resultcode) and a description. The one-argument form takes the description of a known ID.
 */
public class Result {

    public interface ResultListener {
        void handleResult(Result result);
    }

    /**
     * Filled once when the class loads and only read afterwards.
     */
    private static final Map<String, String> DESCRIPTIONS = new HashMap<>();

    static {
        DESCRIPTIONS.put("000000", "成功");
        DESCRIPTIONS.put("IE1003", "证书导入失败");
        DESCRIPTIONS.put("IE1004", "令牌种子写入失败");
        DESCRIPTIONS.put("IE1005", "本地证书不存在");
        DESCRIPTIONS.put("IE1007", "签名失败");
        DESCRIPTIONS.put("IE1008", "响应数据格式错误");
        DESCRIPTIONS.put("IE1010", "PIN码错误");
        DESCRIPTIONS.put("IE1012", "修改PIN码失败");
        DESCRIPTIONS.put("IE1013", "参数不合法");
        DESCRIPTIONS.put("IE1017", "当前已是最新版本");
        DESCRIPTIONS.put("IE1019", "SDK初始化失败");
        DESCRIPTIONS.put("IE1028", "证书申请网络请求失败");
        DESCRIPTIONS.put("IE1029", "证书状态网络请求失败");
        DESCRIPTIONS.put("IE1036", "二维码登录网络请求失败");
        DESCRIPTIONS.put("IE1040", "锁定用户网络请求失败");
        DESCRIPTIONS.put("IE1044", "验证PIN码时发生错误");
        DESCRIPTIONS.put("IE1045", "用户已被锁定");
        DESCRIPTIONS.put("IE1047", "不支持的算法");
        DESCRIPTIONS.put("IE1048", "响应数据为空");
        DESCRIPTIONS.put("IE1056", "证书不是双证");
        DESCRIPTIONS.put("IE1057", "离线证书未申请");
        DESCRIPTIONS.put("IE1058", "离线证书可下载");
        DESCRIPTIONS.put("IE1059", "离线证书已下载");
    }

    private String resultID;
    private String resultDesc;

    public Result(String resultID) {
        // An ID missing from the table, or null, gets an empty description: new Result("IE1013")
        // takes the IE1013 entry, while new Result("X") has "".
        this(resultID, DESCRIPTIONS.containsKey(resultID) ? DESCRIPTIONS.get(resultID) : "");
    }

    public Result(String resultID, String resultDesc) {
        this.resultID = resultID;
        this.resultDesc = resultDesc;
    }

    public String getResultID() {
        return resultID;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    /**
     * Lets callers replace the description later; the ID cannot be changed.
     */
    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    @Override
    public String toString() {
        // For an unknown ID with an empty description this gives "X:".
        return resultID + ":" + resultDesc;
    }
}
