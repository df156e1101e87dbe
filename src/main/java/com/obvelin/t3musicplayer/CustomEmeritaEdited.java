/*
 * An AppBarLayout subclass whose state restore sets a Bundle's class loader before delegating, and
 * prints any Exception or Error from it instead of rethrowing.
 */
package com.obvelin.t3musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

public class CustomEmeritaEdited extends AppBarLayout {
    public CustomEmeritaEdited(Context context) {
        super(context);
    }

    public CustomEmeritaEdited(Context context, AttributeSet as) {
        super(context, as);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A null state skips restoring entirely.
        if (state!=null) {
            try {
                // Bundle contents are unmarshalled with this class's loader, so app-defined
                // Parcelables inside can be resolved.
                if (state instanceof Bundle) ((Bundle) state).setClassLoader(getClass().getClassLoader());
                super.onRestoreInstanceState(state);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error er) {
                er.printStackTrace();
            }
        }
    }
}
