package com.obvelin.t3musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

public class CustomFrizzily2 extends CoordinatorLayout {
    
    public CustomFrizzily2(Context context) {
        super(context);
    }
    
    public CustomFrizzily2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CustomFrizzily2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * A null state skips restoring entirely. The class loader is set so parcelables inside the
     * Bundle unmarshal with app classes. Any Exception or Error is printed and swallowed,
     * including a failed cast of a non-Bundle state, and the layout keeps its default state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state!=null) {
            try {
    
                Bundle bundle=(Bundle) state;
                bundle.setClassLoader(getClass().getClassLoader());
                super.onRestoreInstanceState(state);
    
            }catch(Exception e){
                e.printStackTrace();
            }catch(Error error){
                error.printStackTrace();
            }
        }
    }
}
