/*
 * Draws a 24-hour reading chart: a bottom axis, three vertical grid lines, five time labels, five
 * dashed horizontal lines and a faint filled area whose top edge follows one point per hour. The
 * data constructor must run its steps in order. initDimens derives chartHeight from the height
 * stored by initParams, and computePoints needs that chartHeight and maxPointStep to turn read
 * counts into y positions. initPaints then builds the paints and the reusable path that onDraw
 * relies on, and onMeasure reports the width and height passed in, ignoring the parent's specs.
 */
package com.torbedor.iReader.account.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.account.ExperienceRespTimeLine;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ExperienceCurveView extends View {

	private ArrayList<ExperienceRespTimeLine> timeLines;
	private Paint fillPaint;
	private Paint dashedPaint;
	private DashPathEffect dashEffect;
	private Paint axisPaint;
	private Paint textPaint;

	private int measureWidth;//测量宽度
	private int chartHeight;//曲线图可用高度
	private int chartHeightDip;
	private float xStep;//时间间距
	private float yStep;//读书时长间距

	private int rightX,topY,leftX,bottomY;
	private int pathStartX;//curve曲线的绘制起点
	private int baseY;//基线
	private int labelBaselineOffset;

	/**
	 * One y pixel value per hour, with index 0 for hour 0; it stays all zero if the list is null.
	 */
	private float curvePoints[] = new float[24];
	private float totalReadCount; //所有时间轴的总读书时长
	private String[] times = {"0:00","6:00","12:00","18:00","24:00"};
	private int maxPointStep;//曲线点的纵向偏移

	private int label2Offset;
	private int label0Offset;
	private int label4Offset;
	private int label1Offset;

	private Path curvePath;
	
	public ExperienceCurveView(Context context, int width, int chartHeight,
							   float xStep, float yStep, int leftX, int bottomY, int rightX, int topY, ArrayList<ExperienceRespTimeLine> timeLines){
		super(context);
		initParams(width, chartHeight, xStep, yStep, leftX, bottomY, rightX, topY, timeLines);
		initDimens(context);
		computePoints(timeLines);
		initPaints(context);
	}

	private void initParams(int width, int chartHeight, float xStep, float yStep,
							int leftX, int bottomY, int rightX, int topY, ArrayList<ExperienceRespTimeLine> timeLines) {
		measureWidth = width;
		chartHeightDip = chartHeight;

		this.xStep = xStep;
		this.yStep = yStep;

		this.leftX = leftX;
		this.bottomY = bottomY;
		this.rightX = rightX;
		this.topY = topY;
		
		pathStartX = leftX;// 曲线开始与Y轴重合
		baseY = bottomY;//基线为bottomY
		this.timeLines = timeLines;
	}
	private void initPaints(Context context) {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.parseColor("#f6debc"));
		// setAlpha must follow setColor, because setColor replaces the alpha with the color's own
		// opaque value; 10 out of 255 makes the fill very faint.
		fillPaint.setAlpha(10);
		dashedPaint = new Paint();
		dashedPaint.setStrokeWidth(1.0F);//虚线宽度
		dashEffect = new DashPathEffect(new float[] {3.0F, 3.0F, 3.0F, 3.0F}, 3.0F);
		dashedPaint.setColor(Color.parseColor("#f6bb6d"));
		dashedPaint.setPathEffect(dashEffect);
	
		axisPaint = new Paint();
		axisPaint.setColor(Color.parseColor("#f6bb6d"));
		axisPaint.setStrokeWidth(1.0F);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(Util.sp2px(context, 14.0F));

		curvePath = new Path();
	}
	private void initDimens(Context context) {
		label2Offset = Util.dipToPixel(context, 20.0F);
		label0Offset = Util.dipToPixel(context, 8.0F);
		label4Offset = Util.dipToPixel(context, 29.0F);
		label1Offset = Util.dipToPixel(context, 12.0F);
		labelBaselineOffset = Util.dipToPixel(context, 20.0F);

		maxPointStep = Util.dipToPixel(context, 40.0F);
		// The height argument is used as pixels here and in onMeasure; 120dp converted to pixels
		// is removed from it to leave the curve's usable range.
		chartHeight = chartHeightDip - Util.dipToPixel(context, 120.0F);
	}
	private void computePoints(ArrayList<ExperienceRespTimeLine> timeLines) {
		// 防止队列异常
		if(timeLines == null){
			return;
		}
		// Every entry is summed, including any past the 24th, so extra entries lower each hour's
		// share without being drawn.
		for(int i=0; i < timeLines.size(); i++) {
			totalReadCount += CurveUtils.parseFloatSafe(this.timeLines.get(i).mReadCount);
		}
		// get(i) is only reached when the total is non-zero, so an empty list gives flat points; a
		// non-zero total needs at least 24 entries, or get throws IndexOutOfBoundsException.
		for(int i=0;i<24;i++){
			// Each point's y is the chart height times (1 - the hour's share of the total). It is
			// then pushed down by maxPointStep and clamped to baseY. For example, with chartHeight
			// 240, share 0.25 and a 120px step: 180 + 120 = 300, or baseY if that is smaller. A zero
			// total gives every hour a share of 0.
			curvePoints[i] = chartHeight-chartHeight*(totalReadCount == 0 ? 0 : CurveUtils.divide(CurveUtils.parseFloatSafe(this.timeLines.get(i).mReadCount), totalReadCount));
			curvePoints[i] = curvePoints[i] + maxPointStep > baseY ? baseY : (curvePoints[i] + maxPointStep);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制底部横线
		canvas.drawLine(leftX, bottomY, rightX, bottomY, axisPaint);

		// 绘制3条竖线
		for(int i=1;i<=3;i++) {
			// Lines at one, two and three xStep from leftX split the axis into four six-hour
			// blocks.
			canvas.drawLine(leftX+xStep*i, bottomY, leftX+xStep*i, topY, axisPaint);
		}

		// 绘制横坐标
		canvas.drawText(times[0], leftX -label0Offset, bottomY +labelBaselineOffset, textPaint);
		canvas.drawText(times[1], leftX -label1Offset +xStep, bottomY +labelBaselineOffset, textPaint);
		for (int i=2; i<4; i++) {
			// The same left shift serves "12:00" and "18:00"; "0:00" and "6:00" get smaller
			// shifts, and "24:00" at the right end gets a larger one.
			canvas.drawText(times[i], leftX -label2Offset +xStep*i, bottomY +labelBaselineOffset, textPaint);
		}
		canvas.drawText(times[4], leftX -label4Offset +xStep*4.0F, bottomY +labelBaselineOffset, textPaint);

		// 绘制虚线
		for(int i=1;i<=5;i++) {
			canvas.drawLine(leftX, bottomY - yStep*i, rightX, bottomY - yStep*i, dashedPaint);
		}

		// 绘制曲线图
		curvePath.reset();
		curvePath.moveTo(leftX, bottomY);// 初始化起始点，与基线重合
		curvePath.lineTo(leftX, curvePoints[0]);// 初始化第一个点，与Y轴重合
		for(int i=1;i<24;i++){// 共24个小时的点
			// Since xStep spans six hours, hour i sits at i/6 of xStep; for example, hour 9 is at
			// leftX + 1.5 * xStep.
			curvePath.lineTo((pathStartX+xStep*i/6.0F), curvePoints[i]);
		}
		// The right edge reuses hour 0's height, so 24:00 matches 0:00; the path then drops to the
		// axis and closes into a fillable shape.
		curvePath.lineTo(rightX,curvePoints[0]);
		curvePath.lineTo(rightX,bottomY);
		curvePath.close();
		canvas.drawPath(curvePath,fillPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth, chartHeightDip);
	}
	
	public ExperienceCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExperienceCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
