/*
 * A ShapeDrawable in one colour. Its shape is a rounded rectangle with a circle cut out at the
 * middle of each side edge, which leaves a half-round notch on the left and on the right.
 */
package com.brarinor.widgets.couponbg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A coupon's background: a rounded card in the coupon's colour with a half-round notch cut into each side.
 */
public class CouponBgDrawable extends ShapeDrawable {

    /**
     * The intrinsic size only serves wrap_content layout; drawing uses the bounds that
     * ShapeDrawable passes to the shape, and these may differ.
     */
    public CouponBgDrawable(int width, int height, int color) {
        super(new CouponShape());
        getPaint().setColor(color);
        setIntrinsicWidth(width);
        setIntrinsicHeight(height);
    }

    private static class CouponShape extends Shape {
        @Override
        public void draw(Canvas canvas, Paint paint) {
            float width = getWidth();
            float height = getHeight();
            // One radius serves both the corners and the notches: bounds of 360 by 120 give 10.
            float radius = Math.min(width, height) / 12;
            Path card = new Path();
            card.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
            Path notches = new Path();
            notches.addCircle(0, height / 2, radius, Path.Direction.CW);
            notches.addCircle(width, height / 2, radius, Path.Direction.CW);
            card.op(notches, Path.Op.DIFFERENCE);
            canvas.drawPath(card, paint);
        }
    }
}
