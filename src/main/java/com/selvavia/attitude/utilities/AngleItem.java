/*
 * Holds one angled line segment: a start point plus an end offset computed from the angle and a
 * length chosen by the high flag.
 */
package com.selvavia.attitude.utilities;

public class AngleItem {
    public float angle = 0;
    public float x1 = 0;
    public float x2 = 0;
    public float y1 = 0;
    public float y2 = 0;
    public boolean high = true;

    public AngleItem(float angle,float x,float y,boolean high) {
        this.angle = angle;
        this.x1 = x;
        this.y1 = y;
        this.high = high;
        // A high item gets length 30; otherwise exactly 45 degrees gets 60 and every other angle
        // gets 15.
        double lineLen = high? 30 : (this.angle == 45f? 60 : 15);
        // x2 and y2 are offsets from the origin and do not include x1 and y1; for example, angle
        // 90 with high set gives roughly x2 = 0 and y2 = 30.
        this.x2 = (float)(lineLen * Math.cos(Math.toRadians(this.angle)));
        this.y2 = (float)(lineLen * Math.sin(Math.toRadians(this.angle)));
    }
}
