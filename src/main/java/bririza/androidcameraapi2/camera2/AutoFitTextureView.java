package bririza.androidcameraapi2.camera2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView whose measured size is trimmed on one side to keep the width:height ratio set by
 * setAspectRatio.
 */
public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context){
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attr){
        this(context, attr, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attr, int defStyle){
        super(context, attr, defStyle);
    }

    /**
     * Only the ratio matters, so 4,3 and 1440,1080 lay out the same; a zero in either argument
     * restores the full offered size.
     */
    public void setAspectRatio(int width, int height){
        if(width < 0 || height < 0)
            throw new IllegalArgumentException("Size cannot be negative.");

        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();//since this view is already instantiated, we need to tell system to relayout itself according to new dimensions provided to it.
    }

    /**
     * Measures the view so that it keeps the aspect ratio set by {@link #setAspectRatio(int, int)}
     * while fitting inside the size offered by the parent.
     * @param widthMeasureSpec horizontal space requirements imposed by the parent
     * @param heightMeasureSpec vertical space requirements imposed by the parent
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        //if either ratio value is 0 --> no aspect ratio set, use the full size
        if(mRatioWidth == 0 || mRatioHeight == 0)
            setMeasuredDimension(width, height);
        else{
            // Example: ratio 4:3 with 1080x1920 offered gives 4*1920/3 = 2560 > 1080, so width
            // stays 1080 and height becomes 3*1080/4 = 810. Integer division truncates.
            if(width < ((mRatioWidth * height) / mRatioHeight))
                setMeasuredDimension(width, (mRatioHeight * width) / mRatioWidth);
            else
                setMeasuredDimension((mRatioWidth * height) / mRatioHeight, height);
        }
    }
}
