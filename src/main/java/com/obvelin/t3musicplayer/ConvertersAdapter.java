package com.obvelin.t3musicplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The converters dialog's rows, one per engine in SharedValues.converterOrder. A row's test
 * button asks that engine for a link and shows whether it worked.
 */
class ConvertersAdapter extends BaseAdapter {
    private static final String[] ENGINES = {"Own server", "Engine 1", "Engine 2", "Engine 3", "Extractor"};
    private final Context mContext;
    private final Activity mActivity;

    ConvertersAdapter(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return SharedValues.converterOrder.length;
    }

    @Override
    public Object getItem(int position) {
        return SharedValues.converterOrder[position];
    }

    @Override
    public long getItemId(int position) {
        return SharedValues.converterOrder[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int engine = SharedValues.converterOrder[position];
        LinearLayout row = new LinearLayout(mContext);
        row.setPadding(10, 10, 10, 10);
        TextView name = new TextView(mContext);
        name.setText((position + 1) + ". " + ENGINES[engine]);
        name.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final Button test = new Button(mContext);
        test.setText("Test");
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DirectLinkTask(mActivity, new TaskListener() {
                    @Override
                    public void preExecute() {
                        test.setEnabled(false);
                        test.setText("Testing");
                    }

                    @Override
                    public void postExecute(Object result) {
                        test.setEnabled(true);
                        test.setText(Boolean.TRUE.equals(result) ? "Works" : "Failed");
                    }
                }).execute(engine);
            }
        });
        row.addView(name);
        row.addView(test);
        return row;
    }
}
