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
     * A null state skips restoring entirely. The class loader is set so parcelables inside a
     * Bundle unmarshal with app classes; the layout's own saved state is restored as it is. Any
     * Exception or Error is printed and swallowed.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state!=null) {
            try {
    
                if (state instanceof Bundle) {
                    Bundle bundle=(Bundle) state;
                    bundle.setClassLoader(getClass().getClassLoader());
                }
                super.onRestoreInstanceState(state);
    
            }catch(Exception e){
                e.printStackTrace();
            }catch(Error error){
                error.printStackTrace();
            }
        }
    }
}
