/*
 * Carries the full details of one red packet from where they were fetched to the screen that shows
 * them: the sender, packet id and text, the count, type and amounts, and the detail list. Every
 * field is set once in the constructor and only read afterwards.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The details of a red packet.
 */
public class RedBagEvent extends BaseEvent {
    private String szSendID;
    private int iPacketCount;
    private int iPacketMenoy;
    private int iPacketType;
    private int iPacketTotalMenoy;
    private Method.PacketDetailList vPacketDetailList;
    private String szPacketText;
    private String szPacketID;
    private int curRedBarTotalMonel;

    /**
     * Takes nine values in a fixed order. The int arguments iPacketCount, iPacketMenoy,
     * iPacketType, iPacketTotalMenoy and curRedBarTotalMonel are spread along it, so a swapped
     * pair compiles and only shows up as wrong numbers.
     */
    public RedBagEvent(String szSendID, int iPacketCount, int iPacketMenoy, int iPacketType, int iPacketTotalMenoy, Method.PacketDetailList vPacketDetailList, String szPacketText, String szPacketID, int curRedBarTotalMonel) {
        this.szSendID = szSendID;
        this.iPacketCount = iPacketCount;
        this.iPacketMenoy = iPacketMenoy;
        this.iPacketType = iPacketType;
        this.iPacketTotalMenoy = iPacketTotalMenoy;
        this.vPacketDetailList = vPacketDetailList;
        this.szPacketText = szPacketText;
        this.szPacketID = szPacketID;
        this.curRedBarTotalMonel = curRedBarTotalMonel;
    }

    public String getSzSendID() {
        return szSendID;
    }

    public int getiPacketMenoy() {
        return iPacketMenoy;
    }

    public int getiPacketCount() {
        return iPacketCount;
    }

    public int getiPacketType() {
        return iPacketType;
    }

    public int getiPacketTotalMenoy() {
        return iPacketTotalMenoy;
    }

    public Method.PacketDetailList getvPacketDetailList() {
        return vPacketDetailList;
    }

    public String getSzPacketText() {
        return szPacketText;
    }

    public String getSzPacketID() {
        return szPacketID;
    }

    /**
     * Returns the last int given to the constructor, which is kept apart from iPacketTotalMenoy.
     */
    public int getCurRedBarTotalMonel() {
        return curRedBarTotalMonel;
    }
}
