/*
 * Plain value holders for layout data read from plist dictionaries: a point with size and depth,
 * rotation settings, font attributes and a frame. Point and Frame fill their public fields from an
 * NSDictionary and give defaults for missing keys. Their getters return the same object rather
 * than a copy, so callers share it and may change it. RotateSettings and Font have no parsing and
 * are filled field by field.
 */
package com.beldevio.android.appexe.UIParts;

import android.view.ViewGroup;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

public class UIAttributes {
	static public class Point {
		
		public double x;
		public double y;
		public double z;
		public double width;
		public double height;
		public double depth;
		public boolean relative=false;
		
		/**
		 * A null dictionary leaves every field as it was. A non-null one resets each missing key
		 * to 0 (and relative to false), and present values must be NSNumber or the cast throws.
		 */
		public void setPoint(NSDictionary point){
			if(point != null){
			
				x = point.containsKey("x")?((NSNumber)point.objectForKey("x")).doubleValue():0;
				y = point.containsKey("y")?((NSNumber)point.objectForKey("y")).doubleValue():0;
                z = point.containsKey("z")?((NSNumber)point.objectForKey("z")).doubleValue():0;
                width = point.containsKey("width")?((NSNumber)point.objectForKey("width")).doubleValue():0;
                height = point.containsKey("height")?((NSNumber)point.objectForKey("height")).doubleValue():0;
                depth = point.containsKey("depth")?((NSNumber)point.objectForKey("depth")).doubleValue():0;
                relative = point.containsKey("relative")?((NSNumber)point.objectForKey("relative")).boolValue():false;
			}
		}
		
		public Point getPoint(){
		
			return this;
		}
		
	}
	
	/**
	 * setRotation sets the angle and pivot together and leaves radius and count untouched.
	 */
	static public class RotateSettings {
		public float degree;
		public float x;
		public float y;
		public float radius;
		public int count;
		
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public float getDegree() {
			return degree;
		}
		public void setDegree(float degree) {
			this.degree = degree;
		}
		public void setRotation(float rdegree, float pointx, float pointy){
			degree = rdegree;
			x = pointx;
			y = pointy;
		}
		public RotateSettings getRotateSettings(){
			return this;
		}
		
	}
	
	static public class Font {
		public float fontSize;
		public String textAlignment;
		public String fontAlignment;
		public int verticalAlignment;
		public String lineBreakMode;
		public String fontName;
		public int shadowColor;
		public int textColor;
		public double textColorDouble;
		/**
		 * Starts null; no shadow offset is created here.
		 */
		public Point shadowOffset;
		
	}
	
	static public class Frame {
		public int width;
		public int height;
		public int x;
		public int y;
		public int z;
		public String mOrientation;
		public boolean mIsUsingNavBar;
		public boolean mIsUsingTabBar;
		
		/**
		 * A missing width or height becomes WRAP_CONTENT (-2), and missing coordinates become 0.
		 * Values are truncated to int, so 12.7 becomes 12. The dictionary must not be null.
		 */
		public void setFrame(NSDictionary frame){
			width = frame.containsKey("width")?((NSNumber)frame.objectForKey("width")).intValue():ViewGroup.LayoutParams.WRAP_CONTENT;
			height = frame.containsKey("height")?((NSNumber)frame.objectForKey("height")).intValue():ViewGroup.LayoutParams.WRAP_CONTENT;
			x = frame.containsKey("x")?((NSNumber)frame.objectForKey("x")).intValue():0;
			y = frame.containsKey("y")?((NSNumber)frame.objectForKey("y")).intValue():0;
			z = frame.containsKey("z")?((NSNumber)frame.objectForKey("z")).intValue():0;
		}
		
		public Frame getFrame(){
			return this;
		}
	}
	
}
