/*
 * Pairs a network type name with a click count, with an empty constructor and a full one.
 */
package cn.com.quarelor.model;

public class NetTypeModel {
    private String netType;//网络类型
    public NetTypeModel() {
    }
    private int selectNum;//点击次数

    public NetTypeModel(String netType, int selectNum) {
        this.netType = netType;
        this.selectNum = selectNum;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    /**
     * selectNum is quoted like a string, for example NetTypeModel{netType='wifi', selectNum='3'}.
     */
    @Override
    public String toString() {
        return "NetTypeModel{" +
                "netType='" + netType + '\'' +
                ", selectNum='" + selectNum + '\'' +
                '}';
    }
}
