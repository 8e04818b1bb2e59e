/*
 * Builds, entirely in code, a horizontal layout with a rounded bubble holding a text view and an
 * arrow image placed after it. The constructor reads styled attributes: direction, fill colour,
 * corner radius, text, text colour, text size and arrow position. It then builds the children and
 * posts itself onto the bubble container. run executes once the bubble has been laid out and moves
 * the arrow along the bubble's edge by the clamped relative position.
 */
package com.ellaren.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaren.Attrs;
import com.solucoes.clean.R;

public class LeBubbleTextView extends LinearLayout implements Runnable {

    @SuppressWarnings("unused")
    public LeBubbleTextView(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        // readAttributes also builds the children, so they exist as soon as the constructor
        // returns.
        readAttributes(context, attrs, 0);
    }


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; at density 2.0, 22dp gives 44.5,
     * which becomes 44. It reads the context field, so readAttributes must set that field first.
     */
    private int dpToPx(float dp){
        
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }
    
    
    private void buildLayout(float radius, int fillColor, int textColor, float textSize, String text){
        
        textView = new TextView(context);
        textView.setTextColor(textColor);
        // The size attribute was read with getDimension, which already gives pixels, so the PX
        // unit keeps it from being scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(text);

        int paddingLeftRight = dpToPx(22);
        int paddingTopBottom = dpToPx(16);
        
        textView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        bubbleContainer = new RelativeLayout(context);
        
        LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        BubbleDrawable drawable = new BubbleDrawable(fillColor, radius);
        //noinspection deprecation
        bubbleContainer.setBackgroundDrawable(drawable);
                        
        bubbleContainer.addView(textView);

        arrowView = new ImageView(context);
        // The arrow spans the layout's height and is centred vertically; run then shifts it with a
        // top or left margin.
        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        arrowParams.gravity = Gravity.CENTER_VERTICAL;

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_le_bubble_arrow_light);
        arrowView.setImageBitmap(rotateBitmap(bitmap, 0));
        
        
        setGravity(Gravity.CENTER_VERTICAL);
        
        addView(bubbleContainer, containerParams);
        addView(arrowView, arrowParams);
        
        // Posting delays run until after layout, when the bubble has a real width and height;
        // reading them now would give 0.
        bubbleContainer.post(this);
                      
    }
    
    
    private void readAttributes(Context context, AttributeSet attrs, int styleAttr){
    

        
        // Stored before anything else because dpToPx and buildLayout read this field.
        this.context = context;
        
        TypedArray a = context.obtainStyledAttributes(attrs, Attrs.Bubble, styleAttr, 0);
        
        // Missing attributes fall back to a 0 radius, transparent colours and a 0 text size.
        float radius = a.getDimension(2, 0);
        int fillColor = a.getColor(1, Color.TRANSPARENT);
        int textColor = a.getColor(4, Color.TRANSPARENT);
        float textSize = a.getDimension(5, 0);
        text = a.getString(3);

        // Default 3 makes the direction RIGHT.
        setCurDirection(a.getInt(0, 3));
        setRelativePosition(a.getFraction(6, 1, 1, 0.3f)); // 0.2 <= value <= 0.8
        a.recycle();

        buildLayout(radius, fillColor, textColor, textSize, text);

    }

    
    /**
     * Values outside 1 to 4 leave the direction unchanged.
     */
    private void setCurDirection(int direction){

        switch (direction){

            case 1://left

                this.direction = Direction.LEFT;

                break;

            case 2://top

                this.direction = Direction.TOP;
                
                break;
                
            case 3://right
                
                this.direction = Direction.RIGHT;

                break;

            case 4://bottom

                this.direction = Direction.BOTTOM;

                break;

            default:
        }
    }

    
    /**
     * Clamps the value, so 0.1 becomes 0.2, 0.95 becomes 0.8 and 0.5 stays as it is.
     */
    private void setRelativePosition(float relativePosition){
        
        if (relativePosition < 0.2f){
            relativePosition = 0.2f;
        } else if (relativePosition > 0.8f){
            relativePosition = 0.8f;
        }
        
        this.relativePosition = relativePosition;
    }


    public Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Passing true asks for filtering, which smooths the pixels of the transformed copy.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void run() {

        int width = bubbleContainer.getWidth();
        int height = bubbleContainer.getHeight();

        LayoutParams params = (LayoutParams) arrowView.getLayoutParams();

        switch (direction){
            
            case TOP: //top

            case BOTTOM: //bottom

                // For top and bottom the arrow moves horizontally: a width of 300 at 0.3 with a
                // 20px arrow gives a left margin of 90 - 10 = 80.
                int margin = (int) (((width * relativePosition) - (arrowView.getWidth() / 2)));
                params.setMargins(margin, 0, 0, 0);
                
                break;

            case LEFT: //left
                
            case RIGHT: //right
                
            default:
                
                // For left, right and any other direction it moves vertically: a height of 100 at
                // 0.3 with a 24px arrow gives a top margin of 30 - 12 = 18.
                margin = (int) (((height * relativePosition) - (arrowView.getHeight() / 2)));
                params.setMargins(0, margin, 0, 0);
                
                break;
        }
        
        
    }
    
    
    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM
    }
    
    private Direction direction;
    private float relativePosition;
    private Context context;
    private ImageView arrowView;
    private String text;
    private TextView textView;
    private RelativeLayout bubbleContainer;
}
