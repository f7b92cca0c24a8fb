/*
 * A vertical A to Z and "#" index bar that reports which letter the finger is on. onDraw splits
 * the view height into equal slots and draws each letter centred in its slot, with the chosen
 * letter bold and in another colour. dispatchTouchEvent turns the touch y into a slot index, and
 * on a new letter it notifies the listener, shows the letter in an optional TextView and redraws.
 * Lifting the finger clears the choice and hides that TextView.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pili.salespro.R;

/**
 * 快速定位控件
 */
public class QuickLocationBar extends View {

    /**
     * The order here sets both the drawing order and the touch index, and it matches
     * PinyinComparator, which puts "#" last.
     */
    private String[] characters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"};
    /**
     * -1 means no letter chosen; otherwise it is an index into characters.
     */
    private int choose = -1;
    // 触摸事件处理
    private OnTouchLetterChangedListener mOnTouchLetterChangedListener;
    private Paint paint = new Paint();
    private TextView mTextDialog;
    private int TextColor;

    public QuickLocationBar(Context context) {
        super(context);
    }

    public QuickLocationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickLocationBar(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
    }

    {
        // This instance initializer runs after super() in every constructor, so the default colour
        // is set however the view is created; setTextColor can replace it later.
        TextColor = getResources().getColor(R.color.text4);
    }

    public void setOnTouchLitterChangedListener(OnTouchLetterChangedListener onTouchLetterChangedListener) {
        mOnTouchLetterChangedListener = onTouchLetterChangedListener;
    }

    public void setTextDialog(TextView textView) {
        mTextDialog = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();// 获取对应宽度
        // Integer division; a 540px-high bar gives 27 slots of 20px each.
        int singleHeight = getHeight() / characters.length;// 获取每一个字母的高度
        for (int i = 0; i < characters.length; i++) {
            paint.setColor(TextColor);
            paint.setAntiAlias(true);// 设置画笔抗锯齿的

            paint.setTextSize(22);
            // 选中的状态
            if (i == choose) {
                paint.setColor(getResources().getColor(R.color.text1));
                paint.setFakeBoldText(true);// 设置是否为粗体文字
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(characters[i]) / 2;
            // The text baseline sits at the bottom of slot i, so letter 0 is drawn with its
            // baseline at y = 20 when slots are 20px high.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(characters[i], xPos, yPos, paint);
            // Resetting after every letter stops the bold and highlight colour of the chosen
            // letter from carrying over to the next one; that is why colour, anti-alias and size
            // are set again at the top of each pass.
            paint.reset();// 重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = choose;
        final OnTouchLetterChangedListener listener = mOnTouchLetterChangedListener;
        // With a height of 540, y = 105 gives 105 / 540 * 27 = 5.25, which truncates to 5, the
        // letter "F". Touches above or below the bar give indices out of range.
        final int c = (int) (y / getHeight() * characters.length);// 点击y坐标所占总高度的比例*字母数组的长度就等于点击的字母下标.

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Moving within the same slot does nothing, so the listener fires once per letter
                // change, not on every move event.
                if (oldChoose != c) {
                    // Out-of-range indices from dragging past either end are ignored and the last
                    // letter stays chosen.
                    if (c >= 0 && c < characters.length) {
                        if (listener != null) {
                            listener.touchLetterChanged(characters[c]);
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(characters[c]);
                            mTextDialog.setVisibility(VISIBLE);
                        }
                        choose = c;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Going back to -1 lets the next touch on the same letter fire again.
                choose = -1;
                setBackgroundColor(Color.TRANSPARENT);
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // Every event is consumed, so the bar keeps getting the whole drag sequence.
        return true;
    }

    public void setTextColor(int textColor) {
        this.TextColor = textColor;
    }

    public interface OnTouchLetterChangedListener {
        void touchLetterChanged(String s);
    }
}
