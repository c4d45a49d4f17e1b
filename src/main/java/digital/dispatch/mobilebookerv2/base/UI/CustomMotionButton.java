/*
 * A Button subclass that keeps the three standard view constructors, so it can be created in code
 * or inflated from XML with or without a default style. It declares listener interfaces for
 * dragging and dropping between two integer positions and for removing one by index, with a setter
 * for each.
 */
package digital.dispatch.mobilebookerv2.base.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button exposing drag, drop and remove listener setters.
 */
public class CustomMotionButton extends Button{

	public CustomMotionButton(Context context) {
		super(context);
	}
	
    public CustomMotionButton(Context context, AttributeSet attrs){
            super(context,attrs);
    }
    
    public CustomMotionButton(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }


    public interface DragListener 
    {  
            public void drag(int from, int to);  
    }
    
    public interface DropListener 
    {  
        public void drop(int from, int to);     
    }
    
    public interface RemoveListener 
    {  
        public    void remove(int index);
    }
    
    public void setDragListener(DragListener l) 
    {       

    }
    
    public void setDropListener(DropListener l) 
    {  

    }
    
    public void setRemoveListener(RemoveListener l) 
    {      

    }
}
