/*
 * Full-screen FrameLayout that show adds to the Activity's content view and hide removes. Its only
 * child is the custom guide view, which FrameLayout measures; onLayout places it beside the
 * target's rectangle, found by locateTarget in this view's own coordinates, and onDraw paints
 * bgColor everywhere outside a hole shaped around that rectangle. Builder forwards to the setters
 * and returns the same instance, and options set after show take effect at the next layout or
 * draw. Any tap reaches the click callback first and then hides the guide when show was called
 * with cancelable.
 */
package com.pili.salespro.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Coach mark: dims the screen except a hole around the target view and shows a guide view next
 * to it.
 */
public class GuideView extends FrameLayout {

    public enum Direction { LEFT, TOP, RIGHT, BOTTOM }

    public enum MyShape { CIRCULAR, ELLIPSE_CENTER, RECTANGULAR }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private View targetView, customGuideView;
    private int offsetX, offsetY, radius;
    private Direction direction = Direction.BOTTOM;
    private MyShape shape = MyShape.CIRCULAR;
    private int bgColor = Color.parseColor("#cc000000");
    private OnClickCallback onClickCallback;
    private boolean cancelable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF targetRect = new RectF();

    public GuideView(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default; without this the dimming and the hole would never
        // be painted.
        setWillNotDraw(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallback != null) {
                    onClickCallback.onClickedGuideView();
                }
                if (cancelable) {
                    hide();
                }
            }
        });
    }

    public void setCustomGuideView(View view) {
        if (customGuideView != null) {
            // Replaces an earlier guide view so only one child is ever positioned.
            removeView(customGuideView);
        }
        customGuideView = view;
        addView(view);
    }

    public void setTargetView(View view) {
        targetView = view;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setShape(MyShape shape) {
        this.shape = shape;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /** cancelable: a tap on the dimmed area also hides the guide. */
    public void show(boolean cancelable) {
        this.cancelable = cancelable;
        // Skips adding when already attached, so a second show only refreshes cancelable and
        // redraws.
        if (getParent() == null) {
            // The context must be an Activity; the guide covers its content area only.
            ViewGroup root = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        requestLayout();
        invalidate();
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void locateTarget() {
        int[] own = new int[2], target = new int[2];
        getLocationInWindow(own);
        targetView.getLocationInWindow(target);
        // Both positions are in window coordinates, so subtracting them gives the target relative
        // to this view.
        float left = target[0] - own[0], top = target[1] - own[1];
        targetRect.set(left, top, left + targetView.getWidth(), top + targetView.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout is not called, so the guide view is the only child placed here, and
        // nothing is placed until both views are set.
        if (customGuideView == null || targetView == null) {
            return;
        }
        locateTarget();
        int w = customGuideView.getMeasuredWidth(), h = customGuideView.getMeasuredHeight();
        float x, y;
        switch (direction) {
            case LEFT:
                x = targetRect.left - w;
                y = targetRect.centerY() - h / 2f;
                break;
            case TOP:
                x = targetRect.centerX() - w / 2f;
                y = targetRect.top - h;
                break;
            case RIGHT:
                x = targetRect.right;
                y = targetRect.centerY() - h / 2f;
                break;
            default:
                // BOTTOM, the default, centers the guide under the target; e.g. a target at
                // 100,200 sized 80 by 40 with a 200 by 100 guide gives x 40, y 240.
                x = targetRect.centerX() - w / 2f;
                y = targetRect.bottom;
        }
        // Offsets are added before clamping; the inner min keeps the guide's far edge on screen,
        // and the outer max wins when the guide is wider or taller than this view, pinning it to
        // 0.
        x = Math.max(0, Math.min(x + offsetX, getWidth() - w));
        y = Math.max(0, Math.min(y + offsetY, getHeight() - h));
        customGuideView.layout((int) x, (int) y, (int) x + w, (int) y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        if (targetView != null) {
            locateTarget();
            float cx = targetRect.centerX(), cy = targetRect.centerY();
            if (shape == MyShape.CIRCULAR) {
                path.addCircle(cx, cy, radius, Path.Direction.CW);
            } else if (shape == MyShape.ELLIPSE_CENTER) {
                // The horizontal radius is radius and the vertical one follows the target's
                // aspect, e.g. radius 60 on a 120 by 40 target gives 20; the max guards against a
                // zero width.
                float ry = radius * targetRect.height() / Math.max(targetRect.width(), 1);
                path.addOval(new RectF(cx - radius, cy - ry, cx + radius, cy + ry), Path.Direction.CW);
            } else {
                // RECTANGULAR uses the target's own bounds, with radius as the corner rounding.
                path.addRoundRect(targetRect, radius, radius, Path.Direction.CW);
            }
        }
        // Inverse fill paints outside the path, which makes the hole; with no target the path is
        // empty and the whole view is dimmed.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        paint.setColor(bgColor);
        canvas.drawPath(path, paint);
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setCustomGuideView(View view) {
            guideView.setCustomGuideView(view);
            return this;
        }

        public Builder setTargetView(View view) {
            guideView.setTargetView(view);
            return this;
        }

        public Builder setOffset(int x, int y) {
            guideView.setOffsetX(x);
            guideView.setOffsetY(y);
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.setDirection(direction);
            return this;
        }

        public Builder setRadius(int radius) {
            guideView.setRadius(radius);
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.setShape(shape);
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.setBgColor(color);
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            // Set directly on the field, since GuideView has no public setter for the callback.
            guideView.onClickCallback = callback;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
