/*
 * Draws a horizontal step indicator: one circle per step on a shared line, bars joining the
 * circles, a step number inside them and a title under each one. Constructors that receive
 * attributes first read colors, radius and spacing from the StepView styleable, then init builds
 * the four paints. onMeasure fixes the padding and the height, and onDraw lays everything out from
 * the width, the step count and the current step. Nothing is drawn until setTitles supplies
 * titles, which also sets the step count; setTitles and setCurrentStep both request a redraw.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pili.salespro.R;
import com.pili.salespro.util.DensityUtils;

public class AddProductStepView extends View {

    /**左右两端的最小内边距 */
    private static final int minHorizontalSpace = 70;
    /**控件的内边距 */
    private int paddingLeft, paddingRight, paddingBottom, paddingTop;
    /**
     * The paints are created once in init and reused on every draw; onDraw sets their colors again
     * for each step.
     */
    private Paint linePaint, circlePaint, textPaint, titlePaint;
    /**圆圈半径*/
    private int circleRadius = 30;
    /**当前步圆圈半径的放大倍数 */
    private float circleMultiple = 1f;
    /**圆圈内是否显示所有步骤的序号 */
    private boolean isDisplay = false;

    /**
     * Gap in pixels between the bottom of the circles and the title baseline; it is read as a
     * plain integer, not as a dimension.
     */
    private int titlePaddingTop = 70;
    /**总步数*/
    private int stepNum = 0;
    /**当前步数*/
    private int currentStep = 0;
    /**控件的宽度*/
    private int mWidth;
    /**步骤标题 */
    private String[] titles;
    /**线条已经完成的颜色 */
    private int lineDoneColor = Color.parseColor("#ff7124");
    /**线条未完成的颜色*/
    private int lineDefaultColor = Color.parseColor("#ff7124");
    /**圆圈选中颜色 */
    private int circleSelectColor = Color.parseColor("#ff7124");
    /**圆圈默认颜色 */
    private int circleDefaultColor = Color.parseColor("#ff7124");
    /**圆圈内文字选中颜色 */
    private int textSelectColor = Color.parseColor("#FFFFFF");
    /**圆圈内文字默认颜色 */
    private int textDefaultColor = Color.parseColor("#FFFFFF");
    /**标题选中颜色 */
    private int titleSelecttColor = Color.parseColor("#999999");
    /**标题默认颜色 */
    private int titleDefaultColor = Color.parseColor("#999999");

    public AddProductStepView(Context context) {
        super(context);
        init();
    }

    public AddProductStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init so that the paints start from any colors given in XML
        // rather than from the built-in defaults.
        initData(context, attrs);
        init();
    }

    public AddProductStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context, attrs);
        init();
    }

    private void initData(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.StepView);

        // Each attribute is read at its index in the StepView styleable.
        lineDoneColor = typedArray.getColor(R.styleable.StepView_lineDoneColor,
                lineDoneColor);

        lineDefaultColor = typedArray.getColor(R.styleable.StepView_lineDefaultColor,
                lineDefaultColor);

        circleSelectColor = typedArray.getColor(R.styleable.StepView_circleSelectColor,
                circleSelectColor);

        circleDefaultColor = typedArray.getColor(R.styleable.StepView_circleDefaultColor,
                circleDefaultColor);

        textSelectColor = typedArray.getColor(R.styleable.StepView_textSelectColor,
                textSelectColor);

        textDefaultColor = typedArray. getColor(R.styleable.StepView_textDefaultColor,
                textDefaultColor);

        titleSelecttColor = typedArray.getColor(R.styleable.StepView_titleSelectColor,
                titleSelecttColor);

        titleDefaultColor = typedArray.getColor(R.styleable.StepView_titleDefaultColor,
                titleDefaultColor);

        isDisplay = typedArray.getBoolean(R.styleable.StepView_isDisplay, isDisplay);

        // getDimension converts the XML value to pixels, while the default of 30 is already taken
        // as pixels.
        circleRadius = (int) typedArray.getDimension(R.styleable.StepView_circleRadius,
                circleRadius);

        titlePaddingTop = typedArray.getInteger(R.styleable.StepView_titlePaddingTop,
                titlePaddingTop);

        // Releases the TypedArray once all values have been copied into fields.
        typedArray.recycle();
    }

    private void init() {

        circlePaint = new Paint();
        circlePaint.setColor(circleDefaultColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(textDefaultColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils.sp2px(getContext(), 13));
        textPaint.setTextAlign(Paint.Align.CENTER);

        titlePaint = new Paint();
        titlePaint.setColor(titleDefaultColor);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(DensityUtils.sp2px(getContext(), 13));
        titlePaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint();
        linePaint.setColor(lineDefaultColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize= MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //左右内边距至少为minHorizontalSpace
        paddingLeft=Math.max(getPaddingLeft(), minHorizontalSpace);//左内距离
        paddingRight=Math.max(getPaddingRight(), minHorizontalSpace);//右内距离
        paddingBottom=getPaddingBottom();//底内距离
        paddingTop=getPaddingTop();//顶内距离

        // The full width from the spec is used in every measure mode; the step spacing in onDraw
        // depends on it.
        mWidth= widthSize;

        // Height is capped at the circle diameter plus 120. With radius 30 that is 180, and
        // padding is added after the cap. An UNSPECIFIED parent (a scrolling one) sets no cap.
        int mHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int)(circleMultiple*2*circleRadius+120)
                : Math.min(heightSize, (int)(circleMultiple*2*circleRadius+120));
        mHeight = mHeight + paddingTop + paddingBottom;

        // An EXACTLY spec makes super.onMeasure accept the computed height as it is.
        heightMeasureSpec= MeasureSpec.makeMeasureSpec(mHeight,MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(titles == null || titles.length == 0) return;
        // Gap between neighbouring circles. With a width of 1080, 4 steps, radius 30 and 70
        // padding on each side, it is (1080 - 240 - 140) / 3 = 233. With a single step the divisor
        // is held at 1, which avoids dividing by zero.
        final int spaceHorizontal = (mWidth - stepNum * circleRadius * 2 - paddingLeft - paddingRight)/Math.max(stepNum - 1, 1);//横分隔空间
        // Vertical center of the circles and of the bars.
        float constHeight = paddingTop + circleMultiple * circleRadius;//线的高度
        //线
        for (int i = 0; i < stepNum; i++) {
            linePaint.setColor(i<=currentStep? lineDoneColor : lineDefaultColor);
            // The bar for step i runs from the right edge of circle i-1 to the left edge of circle
            // i and is 8 px tall. With the numbers above, i=1 spans 130 to 363. For i=0 both ends
            // are 130, so the bar has zero width.
            RectF rect = new RectF(Math.max(i, 1) * circleRadius * 2+ Math.max(i - 1, 0) * spaceHorizontal + paddingLeft,constHeight -4,
                    Math.max(i, 1) * circleRadius * 2 + i * spaceHorizontal + paddingLeft,constHeight + 4 );
            canvas.drawRect(rect, linePaint);
        }

        //小圆点
        for(int j = 0; j < stepNum; j++)
        {
            circlePaint.setColor(j<=currentStep ? circleSelectColor : circleDefaultColor);
            // The center x is (2j+1)r + j*gap + left padding; for j=1 that is 90 + 233 + 70 = 393.
            // Only the current step uses the enlarged radius, and circleMultiple stays at 1 unless
            // it is changed here.
            canvas.drawCircle((j * 2 + 1) * circleRadius + j * spaceHorizontal + paddingLeft, constHeight,j==currentStep?circleRadius*circleMultiple:circleRadius, circlePaint);
        }

        //圆圈内序号
        for(int j = 0; j < stepNum; j++)
        {
            if(isDisplay){
                textPaint.setColor(j == currentStep ? textSelectColor : textDefaultColor);
                // The baseline sits 10 px below the circle center to bring the digits roughly to
                // the middle.
                canvas.drawText((j+1)+"",(j * 2 + 1) * circleRadius + j * spaceHorizontal + paddingLeft ,constHeight + 10, textPaint);
            }else{
                textPaint.setColor(j == currentStep ? textSelectColor : textDefaultColor);
                // When isDisplay is false, every circle except the current one gets an empty
                // string, so only the current step shows its number.
                canvas.drawText(j==currentStep?""+(j+1):"" ,(j * 2 + 1) * circleRadius + j * spaceHorizontal + paddingLeft ,constHeight + 10, textPaint);
            }
        }

        //标题文字
        constHeight += circleMultiple * circleRadius + titlePaddingTop;
        for (int j = 0; j < stepNum; j++)
        {
            titlePaint.setColor(j<=currentStep ? titleSelecttColor : titleDefaultColor);
            // titles[j] stays in range because setTitles sets stepNum to titles.length.
            canvas.drawText(titles[j], (j * 2 + 1) * circleRadius + j * spaceHorizontal
                    + paddingLeft, constHeight, titlePaint);
        }

    }

    /**
     * 设置步骤标题数组
     */
    public void setTitles(String[] titles)
    {
        this.titles = titles;
        stepNum = titles.length;
        // postInvalidate lets this setter be called from threads other than the UI thread.
        postInvalidate();
    }

    /**
     * 获取总步数
     */
    public int getStepNum()
    {
        return stepNum;
    }

    /**
     * 设定当前步
     */
    public void setCurrentStep(int currentStep)
    {
        // The value is not checked against stepNum. A value past the last index marks every step
        // done with no circle enlarged, and a negative value marks none done.
        this.currentStep = currentStep;
        postInvalidate();
    }

    /**
     * 返回当前步
     */
    public int getCurrentStep()
    {
        return currentStep;
    }
}
