/*
 * Builds background drawables in code. ShapeDrawable supplies rounded or plain rectangles,
 * GradientDrawable supplies solid or bordered rounded rectangles and two-colour gradients, and
 * StateListDrawable supplies pressed and normal button backgrounds. Each method returns a new
 * drawable and keeps no state, and the button helpers reuse the rounded-rectangle builders. Corner
 * arrays follow the platform order of top-left, top-right, bottom-right, bottom-left, with two
 * values per corner.
 */
package com.telriro.sdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

public class DrawableUtil {

	/**
	 * The 1 dp inset on each side, with the same inner radii, makes RoundRectShape a ring. FILL
	 * then paints only a 1 dp outline in color and leaves the middle transparent.
	 */
	public static Drawable getRountRecdBorderDrawable(int radius, int color) {
		float roundcorners[] = new float[] { radius, radius, radius, radius,
				radius, radius, radius, radius };

		float border = ScreenUtil.dip2px(1);
		RectF inset = new RectF(border, border, border, border);
		roundcorners = new float[] { radius, radius, radius, radius, radius,
				radius, radius, radius };
		ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(roundcorners, inset, roundcorners));
		shapeDrawable.getPaint().setColor(color);
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

		return shapeDrawable;
	}

	/**
	 * Draws the same ring as the method above, but border is taken as pixels and is not converted.
	 */
	public static Drawable getRountRecdBorderDrawable(Context context,
			int border, int radius, int color) {
		float roundcorners[] = new float[] { radius, radius, radius, radius,
				radius, radius, radius, radius };
		RectF inset = new RectF(border, border, border, border);
		roundcorners = new float[] { radius, radius, radius, radius, radius,
				radius, radius, radius };
		ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(roundcorners, inset, roundcorners));
		shapeDrawable.getPaint().setColor(color);
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

		return shapeDrawable;
	}

	/**
	 * The parameters arrive as left-top, left-bottom, right-top, right-bottom but are stored as
	 * top-left, top-right, bottom-right, bottom-left. This overload draws a 1 dp ring rather than
	 * a filled shape.
	 */
	public static Drawable getRoundRectDrawable(Context context, int color, float ltRadiu, float lbRadiu, float rtRadiu, float rbRadiu) {

		float roundcorners[] = new float[] { ltRadiu, ltRadiu, rtRadiu, rtRadiu, rbRadiu, rbRadiu,lbRadiu,lbRadiu };
		float border = ScreenUtil.dip2px(1);
		RectF inset = new RectF(border, border, border, border);
		roundcorners= new float[] { ltRadiu, ltRadiu, rtRadiu, rtRadiu, rbRadiu, rbRadiu,lbRadiu,lbRadiu };
		ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(roundcorners, inset, roundcorners));
		shapeDrawable.getPaint().setColor(color);
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
		return shapeDrawable;
	}

	public static Drawable getRoundRectDrawable(int color, float ltRadiu, float lbRadiu, float rtRadiu, float rbRadiu) {

		float roundcorners[] = new float[] { ltRadiu, ltRadiu, rtRadiu,
				rtRadiu, rbRadiu, rbRadiu, lbRadiu, lbRadiu };
		// A null inset and null inner radii give a filled rounded rectangle with no hole.
		ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(roundcorners, null, null));
		shapeDrawable.getPaint().setColor(color);
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
		return shapeDrawable;
	}

	public static Drawable getRectDrawable(int color) {
		ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
		shapeDrawable.getPaint().setColor(color);
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

		return shapeDrawable;
	}

	public static GradientDrawable getHorizontalGradientDrawable(int colorFrom,
			int colorTo) {
		// The colours run from left to right; the vertical variant below runs from top to bottom.
		return new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] { colorFrom,
						colorTo });
	}

	/**
	 * 垂直梯度
	 * 
	 * @param colorFrom
	 * @param colorTo
	 * @return
	 */
	public static GradientDrawable getVerticalGradientDrawable(int colorFrom,
			int colorTo) {
		return new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { colorFrom,
						colorTo });
	}
	
	
	/**
	 * borderW is the stroke width in pixels, drawn over the edge of the solid fill.
	 */
	public static Drawable getRoundRectBorderDrawable(int solidColor,float radiu,int borderW,int borderC){
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(solidColor);
		gradientDrawable.setCornerRadius(radiu);
		gradientDrawable.setStroke(borderW, borderC);// 边框
		return gradientDrawable;
	}

	public static Drawable getRoundRectBorderDrawable(int solidColor,float radiuLT,float radiuRT,float radiuLB,float radiuRB,int borderW,int borderC){
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(solidColor);
		// Reorders the arguments, which arrive as left-top, right-top, left-bottom, right-bottom,
		// into the clockwise order the platform expects.
		gradientDrawable.setCornerRadii(new float[]{radiuLT,radiuLT,radiuRT,radiuRT,radiuRB,radiuRB,radiuLB,radiuLB});
		gradientDrawable.setStroke(borderW, borderC);// 边框
		return gradientDrawable;
	}
	
	public static Drawable getRoundRectDrawable(int solidColor,float radiu){
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(solidColor);
		gradientDrawable.setCornerRadius(radiu);
		return gradientDrawable;
	}
	
	
	/**
	 * The default radius comes from ScreenUtil.getPixelWith750(5).
	 */
	public static Drawable getButtonDrawable(int norcolor,int clickedclor){
		return getButtonDrawable(norcolor, clickedclor,ScreenUtil.getPixelWith750(5));
	}
	
	public static Drawable getButtonDrawable(int norcolor,int clickedclor,float radiu){
		StateListDrawable btnBgDrawable = new StateListDrawable();
		// The pressed state is added first because StateListDrawable uses the first match, and the
		// empty state set matches any state.
		btnBgDrawable.addState(new int[]{android.R.attr.state_pressed}, getRoundRectDrawable(clickedclor, radiu));
		btnBgDrawable.addState(new int[]{}, getRoundRectDrawable(norcolor, radiu));
		return btnBgDrawable;
	}
	
	/**
	 * Builds the same filled rounded rectangle as getRoundRectDrawable(int, float).
	 */
	public static Drawable getRoundRectDrawable2(int solidColor,float radiu){
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(solidColor);
		gradientDrawable.setCornerRadius(radiu);
		return gradientDrawable;
	}
	
	
	public static Drawable getButtonDrawable2(int norcolor,int clickedclor){
		return getButtonDrawable2(norcolor, clickedclor,ScreenUtil.getPixelWith750(5));
	}
	
	public static Drawable getButtonDrawable2(int norcolor,int clickedclor,float radiu){
		StateListDrawable btnBgDrawable = new StateListDrawable();
		btnBgDrawable.addState(new int[]{android.R.attr.state_pressed}, getRoundRectDrawable(clickedclor, radiu));
		// When unpressed, the button is white with a 1 dp border in norcolor; when pressed, it
		// fills solid with clickedclor.
		btnBgDrawable.addState(new int[]{}, getRoundRectBorderDrawable(Color.WHITE, radiu, ScreenUtil.dip2px(1), norcolor));
		return btnBgDrawable;
	}
	
}
