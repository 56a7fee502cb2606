/*
 * Custom view whose onDraw paints three filled rectangles at fixed pixel positions: a black square
 * from 30 to 80, then a blue and a yellow box inside it.
 */
package com.galnozo.myusage.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class GraphView extends View{
	Paint paint;

	public GraphView(Context context)
	{
		super(context);
		paint = new Paint();
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		getHeight();
		
		paint.setStrokeWidth(3);
		paint.setColor(Color.BLACK);
		canvas.drawRect(30, 30, 80, 80, paint);
		paint.setStrokeWidth(0);
		paint.setColor(Color.BLUE);
		canvas.drawRect(33, 60, 77, 77, paint);
		paint.setColor(Color.YELLOW);
		// Drawn last, the yellow box covers the blue one from x 33 to 70, leaving blue only from
		// 70 to 77.
		canvas.drawRect(33, 33, 70, 77, paint);
	}
}
