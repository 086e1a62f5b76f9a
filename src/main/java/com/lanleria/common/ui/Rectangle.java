/*
 * Holds a mutable integer rectangle as a top-left corner plus a size. It converts to an Android
 * Rect, optionally shifted by a scroll offset and a drawing offset.
 */
package com.lanleria.common.ui;

import android.graphics.Rect;

public class Rectangle {
	
	public int X;
	public int Y;
	public int Width;
	public int Height;
	
	
	public Rectangle(int x, int y, int width, int height){
		this.X = x;
		this.Y = y;
		this.Width = width;
		this.Height = height;
	}
	
	public Rectangle(Rectangle src){
		this.X = src.X;
		this.Y = src.Y;
		this.Width = src.Width;
		this.Height = src.Height;
	}
	
	public Rect rect(){
		return new Rect(X, Y, X + Width, Y + Height);
	}
	
	/**
	 * Scroll is subtracted to move from world to screen position. For example, X 100, Width 20 and
	 * horizontalScroll 30 give left 70 and right 90.
	 */
	public Rect rect(int horizontalScroll, int verticalScroll){
		return new Rect(X - horizontalScroll, Y - verticalScroll, X - horizontalScroll + Width, Y - verticalScroll + Height);
	}
	
	public Rect rect(int horizontalScroll, int verticalScroll, int  horizontalDrawOffset, int  verticalDrawOffset){
		return new Rect(X - horizontalScroll + horizontalDrawOffset, Y - verticalScroll + verticalDrawOffset, X - horizontalScroll + horizontalDrawOffset + Width, Y - verticalScroll + verticalDrawOffset +Height);
	}
	
	/**
	 * Uses Rect.contains, where left and top count as inside but right and bottom do not. A 10 by
	 * 10 rectangle at 0,0 contains (9,9) but not (10,5).
	 */
	public boolean Contains(int x, int y){
		return new Rect(X, Y, X + Width, Y + Height).contains(x, y);
	}
	
	public int right(){
		return X + Width;
	}

	public int bottom(){
		return Y + Height;
	}
	
	@Override
	public Rectangle clone() {
		return new Rectangle(this);
	}
}
