package cn.com.quarelor.word.bf;

import java.util.ArrayList;
import java.util.List;

/** The points of one pen stroke, in drawing order. */
public class InkStroke {

    private List<InkPoint> pointList = new ArrayList<InkPoint>();

    public void addPoint(InkPoint point) {
        pointList.add(point);
    }

    public List<InkPoint> getPointList() {
        return pointList;
    }

    public void clearPointList() {
        pointList.clear();
    }
}
