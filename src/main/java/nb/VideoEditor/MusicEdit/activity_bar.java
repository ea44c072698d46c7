/*
 * Custom image view that draws a horizontal range selector: a track, two cutter handles and an
 * optional progress marker, with handle pixel positions mapped to values from 0 to maxValue.
 * Layout values are computed when the window gains or loses focus. Touches pick and drag a handle,
 * and each touch or programmatic set is clamped to the padded track, redrawn and, when a listener
 * is set, turned into values and reported. setLocked hides the handles and ignores touches, but
 * the view still consumes them.
 */
package nb.VideoEditor.MusicEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import nb.VideoEditor.R;

public class activity_bar extends AppCompatImageView {
    /**
     * Receives the left and right handle values, each in 0..maxValue, after every touch event or
     * set call.
     */
    public interface SeekBarChangeListener{
        void SeekBarValueChanged(int leftThumb,int rightThumb);
    }
    /**
     * Handle and marker x positions in pixels; activeHandle is 0 for none, 1 for the left handle,
     * 2 for the right.
     */
    private int leftX,rightX,markerX,activeHandle;
    private final Bitmap leftHandleImage;
    private final Bitmap rightHandleImage;
    private final Bitmap markerImage;
    /**
     * leftValue and rightValue are refreshed only when a listener is set, and otherwise keep their
     * last computed values.
     */
    private int markerY,handleTop,handleHalfWidth,markerHalfWidth,lineTop,lineBottom,maxValue,minGap,leftValue,rightValue;
    private final int selectedColor;
    private final int outerColor;
    private boolean markerVisible,locked;
    /**
     * Pixels kept free at each end of the track; values map onto the width minus twice this.
     */
    private final int padding=20;
    private final Paint linePaint=new Paint(),bitmapPaint=new Paint();
    private SeekBarChangeListener listener;
    /**
     * Each constructor sets a range of 0..100 with a minimum gap of 15 and rasterises the three
     * images.
     */
    public activity_bar(Context context){
        super(context);
        maxValue=100;
        minGap=15;
        markerImage = getBitmapFromVectorDrawable(getContext(), R.drawable.ic_circle_24);
        selectedColor = getResources().getColor(R.color.white);
        outerColor=getResources().getColor(R.color.edit_color1);
        leftHandleImage = getBitmapFromVectorDrawable(getContext(),R.drawable.ic_cutter1);
        rightHandleImage = getBitmapFromVectorDrawable(getContext(), R.drawable.ic_cutter2);
    }
    public activity_bar(Context context,AttributeSet attrs){
        super(context,attrs);
        maxValue=100;
        minGap=15;
        markerImage = getBitmapFromVectorDrawable(getContext(), R.drawable.ic_circle_24);
        selectedColor = getResources().getColor(R.color.white);
        outerColor=getResources().getColor(R.color.edit_color1);
        leftHandleImage = getBitmapFromVectorDrawable(getContext(),R.drawable.ic_cutter1);
        rightHandleImage = getBitmapFromVectorDrawable(getContext(), R.drawable.ic_cutter2);
    }
    public activity_bar(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        maxValue=100;
        minGap=15;
        markerImage = getBitmapFromVectorDrawable(getContext(), R.drawable.ic_circle_24);
        selectedColor = getResources().getColor(R.color.white);
        outerColor=getResources().getColor(R.color.edit_color1);
        leftHandleImage = getBitmapFromVectorDrawable(getContext(),R.drawable.ic_cutter1);
        rightHandleImage = getBitmapFromVectorDrawable(getContext(), R.drawable.ic_cutter2);
    }
    public static Bitmap getBitmapFromVectorDrawable(Context context, int resId){
        Drawable drawable=ContextCompat.getDrawable(context,resId);
        // Bitmap.createBitmap throws if the drawable's intrinsic width or height is not positive.
        Bitmap bitmap=Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus){
        super.onWindowFocusChanged(hasWindowFocus);
        if(!isInEditMode()){
            updateBarPositions();
        }
    }
    /**
     * Vertically centres the handles, the marker and a 6-pixel-high track line; handles start 20
     * pixels in from each edge only while either x is still 0, so later focus changes keep the
     * user's positions.
     */
    private void updateBarPositions(){
        if(leftHandleImage.getHeight()>getHeight()){
            // Raises the requested layout height so the handle image fits.
            getLayoutParams().height=leftHandleImage.getHeight();
        }
        handleTop=getHeight()/2-leftHandleImage.getHeight()/2;
        markerY=getHeight()/2-markerImage.getHeight()/2;
        handleHalfWidth=leftHandleImage.getWidth()/2;
        markerHalfWidth=markerImage.getWidth()/2;
        if(leftX==0||rightX==0){
            leftX=20;
            rightX=getWidth()-20;
        }
        lineTop=getHeight()/2-3;
        lineBottom=getHeight()/2+3;
        invalidate();
    }
    public void setBarListener(SeekBarChangeListener listener){
        this.listener= listener;
    }
    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        linePaint.setColor(outerColor);
        // The track left of leftX and right of rightX uses outerColor, and the chosen span uses
        // selectedColor.
        canvas.drawRect(new Rect(padding,lineTop,leftX,lineBottom),linePaint);
        canvas.drawRect(new Rect(rightX,lineTop,getWidth()-padding,lineBottom),linePaint);
        linePaint.setColor(selectedColor);
        canvas.drawRect(new Rect(leftX,lineTop,rightX,lineBottom),linePaint);
        if(!locked){
            canvas.drawBitmap(leftHandleImage,leftX-handleHalfWidth,handleTop,bitmapPaint);
            canvas.drawBitmap(rightHandleImage,rightX-handleHalfWidth,handleTop,bitmapPaint);
        }
        if(markerVisible){
            canvas.drawBitmap(markerImage,markerX-markerHalfWidth,markerY,bitmapPaint);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(!locked){
            int x=(int)event.getX();
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // pick the handle nearest to the touch point
                    if(x>=leftX-handleHalfWidth&&x<=leftX+handleHalfWidth||x<leftX-handleHalfWidth){
                        activeHandle=1;
                    }else if(x>=rightX-handleHalfWidth&&x<=rightX+handleHalfWidth||x>rightX+handleHalfWidth){
                        activeHandle=2;
                    }else{
                        if((x-leftX+handleHalfWidth)<rightX-handleHalfWidth-x||(x-leftX+handleHalfWidth)<=rightX-handleHalfWidth-x)
                            activeHandle=1;
                        else
                            activeHandle=2;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    activeHandle=0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // When a dragged handle meets the other's inner edge the drag is dropped until
                    // the next press, so dragging cannot pass one handle over the other.
                    if(x<=leftX+handleHalfWidth&&activeHandle==2||x>=rightX-handleHalfWidth&&activeHandle==1)
                        activeHandle=0;
                    if(activeHandle==2)
                        rightX=x;
                    else if(activeHandle==1)
                        leftX=x;
                    break;
            }
            clampAndNotify();
        }
        // Events are consumed even when the bar is locked.
        return true;
    }
    /**
     * Clamping keeps each handle within [padding, width-padding] but does not keep them in order.
     */
    private void clampAndNotify(){
        if(leftX<padding)
            leftX=padding;
        if(rightX<padding)
            rightX=padding;
        if(leftX>getWidth()-padding)
            leftX=getWidth()-padding;
        if(rightX>getWidth()-padding)
            rightX=getWidth()-padding;
        invalidate();
        if(listener!=null){
            computeSeekValues();
            listener.SeekBarValueChanged(leftValue,rightValue);
        }
    }
    private void computeSeekValues(){
        // Example: width 440 and padding 20 give a 400-pixel track; leftX 120 with maxValue 100
        // gives 100*100/400 = 25, and valueToX(25) returns 120 again.
        leftValue=maxValue*(leftX-padding)/(getWidth()-padding*2);
        rightValue=maxValue*(rightX-padding)/(getWidth()-padding*2);
    }
    private int valueToX(int value){
        double tmp=getWidth()-padding*2;
        tmp/=maxValue;
        tmp*=value;
        return (int) tmp+padding;
    }
    public void showMarker(int progress){
        markerVisible=true;
        markerX=valueToX(progress);
        invalidate();
    }
    public void hideMarker(){
        markerVisible=false;
        invalidate();
    }
    public int getActiveHandle(){
        return activeHandle;
    }
    public int getLeftValue(){
        return leftValue;
    }
    public int getRightValue(){
        return rightValue;
    }
    public void setLocked(boolean locked){
        this.locked=locked;
        invalidate();
    }
    public void setMaxValue(int max){
        maxValue=max;
    }
    public void setMinGap(int gap){
        minGap=gap;
    }
    public void setLeftHandleValue(int progress){
        // The move is refused when it would come within minGap of the last computed right value,
        // yet clamping and the listener call still happen.
        if(progress<rightValue-minGap)
            leftX=valueToX(progress);
        clampAndNotify();
    }
    public void setRightHandleValue(int progress){
        // The same rule in mirror: the right handle must stay more than minGap above the last
        // computed left value.
        if(progress>leftValue+minGap)
            rightX=valueToX(progress);
        clampAndNotify();
    }
}
