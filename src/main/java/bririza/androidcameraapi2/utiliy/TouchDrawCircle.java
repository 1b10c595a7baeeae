/*
 * A view that draws a white ring marker at the point given to its constructor, with circles of
 * radius 100 and 20.
 */
package bririza.androidcameraapi2.utiliy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class TouchDrawCircle extends View {

    Paint paint = new Paint();
    int X, Y;

    public TouchDrawCircle(Context context, int x, int y) {
        super(context);
        X = x;
        Y = y;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The paint is reset on each draw, giving a 5 px stroke for the outer ring and 4 px for
        // the inner one.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawCircle(X, Y, 100, paint);
        paint.setStrokeWidth(4);
        canvas.drawCircle(X, Y, 20, paint);
    }
}
