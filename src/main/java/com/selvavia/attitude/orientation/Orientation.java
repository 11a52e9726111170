/*
 * Device poses, each with a sign and a rotation in degrees, plus a per-pose test of whether given
 * angles lie within a tolerance of level.
 */
package com.selvavia.attitude.orientation;

/**
 * Enum helper class to recognize the current observed orientation of the
 * sensor/device
 * 
 */
public enum Orientation {
	LANDING(1,0), 
	TOP(1,0), 
	RIGHT(1,90), 
	BOTTOM(-1,180), 
	LEFT(-1,-90);

	private int reverse;
	private int rotation;
	public int getReverse(){
		return reverse;
	}
	public int getRotation(){
		return rotation;
	}
	Orientation(int val,int rot) {
		reverse=val;
		rotation=rot;
	}
    /**
     * LANDING needs roll within ±angle and balance within angle of 0 or of ±180; TOP and BOTTOM
     * test only pitch, LEFT and RIGHT only balance. For example, angle 5 accepts a balance of
     * -177, since 177 >= 175.
     */
    public boolean isLevel(float balance,float roll, float pitch,float angle) {
        switch (this) {
           case LANDING: return roll<=(angle) && roll>=-(angle) && ( (Math.abs(balance)<=(angle)) || (Math.abs(balance)>=(180-(angle)))  );
           case BOTTOM: 
           case TOP: return pitch<=(angle) && pitch>=-(angle);
           case LEFT:
           case RIGHT: return (Math.abs(balance)<=(angle)) || (Math.abs(balance)>=(180-(angle)))  ;
        }
        return false;
    }
}
