/*
 * Holds a mutable screen coordinate, an index, a status string and an exist flag for one placed
 * item; the constructor always starts it as existing.
 */
package org.eldano.sugepan.pyramidanimalgirls;

class Position {
	int x;
	int y;
	int index;
	String sts;
	boolean exist;
	
	static final int[] Y = {30, 60, 90, 120, 150, 180 ,210};	
	static final int STACK_DIFF = 30;
	
	Position(int px, int py, int i, String s) {
		setX(px);
		setY(py);
		setIndex(i);
		setSts(s);
		setExist(true);
	}
	
	/**
	 * Copies x, y, index and sts from ps but leaves this object's exist flag unchanged.
	 */
	void setAll(Position ps) {
		setX(ps.getX());
		setY(ps.getY());
		setIndex(ps.getIndex());
		setSts(ps.getSts());
	}
	
	int getX() {
		return x;
	}
	
	void setX(int px) {
		x = px;
	}
	
	int getY() {
		return y;
	}
	
	void setY(int py) {
		y = py;
	}
	
	int getIndex() {
		return index;
	}
	
	void setIndex(int i) {
		index = i;
	}
	
	String getSts() {
		return sts;
	}
	
	void setSts(String c) {
		sts = c;
	}
	
	boolean isExist() {
		return exist;
	}
	
	void setExist(boolean b) {
		exist = b;
	}
}
