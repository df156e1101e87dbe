/*
 * Builds and shows a dialog whose custom layout holds a title, a drag-and-drop list of converters
 * and an action button. Dropping a list row reorders the shared SharedValues.converterOrder array
 * in place, saves it as a comma-separated preference string and refreshes the list's adapter.
 * Tapping the button runs an UpdaterClass task; its start callback disables the button, and its
 * finish callback re-enables it and picks the button's next text and action from the flag it
 * receives. Constructing the dialog also shows it, so callers only need the constructor.
 */
package com.obvelin.t3musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

class ConvertersDialog extends AlertDialog {

    ConvertersDialog(final Context context) {
        super(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A typed null parent means the inflated root gets no layout params from a parent.
        ViewGroup nullParent = null;
        final View v = getLayoutInflater().inflate(R.layout.v_calcifuge, nullParent);
        LinearLayout containerLayout = (LinearLayout) v.findViewById(R.id.my_outfawn);

        final TextView titleView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by the title and button, giving each a 10 px margin; the
        // list takes a copy that gives way on a small screen, so the button stays in reach.
        layoutParams.setMargins(10, 10, 10, 10);
        titleView.setLayoutParams(layoutParams);
        titleView.setText(StringCipher.getInstance().decryptedstr(context.getString(R.string.str_sedgiest)));

        // The list is built in code, so the layout only supplies the empty container it is added
        // to.
        final DragNDropListView listViewCompat = new DragNDropListView(context, null);
        final DragNDropListView.DropListener mDropListener =
                new DragNDropListView.DropListener() {
                    @Override
                    public void drop(int from, int to) {
                        // When from equals to, the loop never runs and temp goes back where it
                        // came from.
                        int direction = from < to ? 1 : -1;
                        // The array is the shared one, so every shift below edits
                        // SharedValues.converterOrder directly.
                        int[] indices = SharedValues.converterOrder;

                        // Entries between from and to slide one step toward from, and the dragged
                        // value lands at to. From [3,1,2,0] with from 0 and to 2 the result is
                        // [1,2,3,0].
                        int temp = indices[from];
                        for (int i = from; i != to; i += direction) {
                            indices[i] = indices[i + direction];
                        }
                        indices[to] = temp;

                        // A 0 value acts as filler kept at the end; a non-zero last slot means a 0
                        // was dragged into the middle. From [1,2,3,0] with from 3 and to 2 the
                        // drop gives [1,2,0,3]; shifting left from the 0 restores [1,2,3,0], and
                        // the toast is shown.
                        if (SharedValues.converterOrder[SharedValues.converterOrder.length - 1] != 0) {
                            for (int i = 0; i < SharedValues.converterOrder.length; i++) {
                                if (SharedValues.converterOrder[i] == 0) {
                                    for (int j = i; j < SharedValues.converterOrder.length; j++) {
                                        if (j < SharedValues.converterOrder.length - 1)
                                            SharedValues.converterOrder[j] = SharedValues.converterOrder[j + 1];
                                        else
                                            SharedValues.converterOrder[j] = 0;
                                    }
                                }
                            }

                            //showing Toast when FULL
                            Toast.makeText(context, StringCipher.getInstance().decryptedstr(context.getString(R.string.str_performatory)),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Arrays.toString gives "[1, 2, 3, 0]"; stripping the brackets stores "1,
                        // 2, 3, 0".
                        String str = Arrays.toString(SharedValues.converterOrder);
                        str = str.substring(1, str.length() - 1);

                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString(StringCipher.getInstance().decryptedstr(context.getString(R.string.str_heronries)), str).apply();
                        ((BaseAdapter) listViewCompat.getAdapter()).notifyDataSetChanged();

                    }
                };

        listViewCompat.setDropListener(mDropListener);
        // The context must be an Activity, or this cast throws ClassCastException.
        listViewCompat.setAdapter(new ConvertersAdapter(context, (Activity) context));
        // Weight 1 lets the list shrink to the leftover height, so the button stays visible below
        // it.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(layoutParams);
        listParams.weight = 1;
        listViewCompat.setLayoutParams(listParams);

        final Button button = new Button(context);
        button.setLayoutParams(layoutParams);
        button.setText(StringCipher.getInstance().decryptedstr(context.getString(R.string.str_penicillium)));
        // setAllCaps exists only from API 14, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            button.setAllCaps(false);
        }

        containerLayout.addView(titleView);
        containerLayout.addView(listViewCompat);
        containerLayout.addView(button);

        builder.setView(v);

        // A null listener still lets the OK button close the dialog.
        builder.setPositiveButton(android.R.string.ok, null);


        // The created dialog is kept so the later listener can dismiss it.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdaterClass.UpdaterClassListener listener = new UpdaterClass.UpdaterClassListener() {
                    @Override
                    public void checkStarted() {
                        button.setText(StringCipher.getInstance().decryptedstr(context.getString(R.string.str_masculinizes)));
                        button.setEnabled(false);
                    }

                    @Override
                    public void checkFinished(boolean updateExists) {
                        button.setEnabled(true);
                        if (updateExists) {
                            button.setText(StringCipher.getInstance().decryptedstr(context.getString(R.string.str_cunningness)));
                            // The button's listener is replaced, so the next tap opens the
                            // resource's URI with ACTION_VIEW and dismisses the dialog instead of
                            // running the task again.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(StringCipher.getInstance().decryptedstr(context.getString(R.string.str_ovens))));
                                    context.startActivity(intent);
                                    alertDialog.dismiss();

                                }
                            });
                        } else {
                            // The listener stays in place, so tapping again starts another task.
                            button.setText(StringCipher.getInstance().decryptedstr(context.getString(R.string.str_noncolor)));
                        }

                    }
                };
                // Each tap builds a fresh UpdaterClass with this listener before executing it.
                UpdaterClass updaterClass = new UpdaterClass(context, listener);
                updaterClass.execute();
            }
        });

    }
}
