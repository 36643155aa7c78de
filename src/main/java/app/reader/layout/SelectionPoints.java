/*
 * Holds the two screen points of a selection, both starting at (0,0), and compares them along one
 * chosen axis.
 */
package app.reader.layout;

import android.graphics.Point;

import com.torbedor.iReader.tools.LOG;

/**
 * 说明: 选区点类
 */
public class SelectionPoints {
    public Point startPoint = new Point();
    public Point endPoint = new Point();

    /**
     * Returns true only when the end point lies strictly before the start on the chosen axis, for
     * example start x=100 and end x=40 gives true, while equal coordinates give false.
     */
    public boolean isForwardAxis(boolean compareX) {
        if (compareX) { // 根据x坐标比较大小
            return !(this.endPoint.x >= this.startPoint.x); // 终点小于起点坐标时返回true
        } else { // 根据y坐标比较大小
            return !(this.endPoint.y >= this.startPoint.y); // 终点小于起点坐标时返回true
        }
    }


    public boolean hasPoints() {
        return this.startPoint != null && this.endPoint != null;
    }

    public void logPoints() {
        LOG.E("LOG", "Point1:[" + this.startPoint.x + "," + this.startPoint.y + "],Point2:[" + this.endPoint.x + "," + this.endPoint.y + "]");
    }
}
