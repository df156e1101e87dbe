package com.obvelin.t3musicplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Settings screen holding the visualizer choice and the shake on/off toggle.
 */
public class PlayerSettingsFragment extends Fragment {

    RelativeLayout relChangePlayerVisualizer;
    TextView changeSkin;
    ImageView imgShakeOnOff;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout params on the root of my_frondose are not
        // resolved against the container.
        View view = inflater.from(getActivity()).inflate(R.layout.my_frondose, null);
        initializeView(view);
        relChangePlayerVisualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVisualizerAlert();

            }
        });

        imgShakeOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the saved shake flag and swaps the icon to match the new value.
                if (PlayerUtils.getShakeOnOff(getActivity()) == true) {
                    PlayerUtils.setShakeOnOff(getActivity(), false);
                    imgShakeOnOff.setImageResource(R.drawable.shake_off);

                } else {
                    PlayerUtils.setShakeOnOff(getActivity(), true);
                    imgShakeOnOff.setImageResource(R.drawable.shake_on);
                }
            }
        });


        // Shows the current visualizer name. visulaizerPosition must be a valid index into
        // visualizeList.
        changeSkin.setText(PlayerUtils.visualizeList[PlayerUtils.visulaizerPosition]);
        return view;
    }

    void initializeView(View view) {
        relChangePlayerVisualizer = (RelativeLayout) view.findViewById(R.id.m_scattergrams);
        changeSkin = (TextView) view.findViewById(R.id.v_recreations);
        imgShakeOnOff = (ImageView) view.findViewById(R.id.view_psychiatric);
        // The icon reflects the saved flag each time the view is built.
        if (PlayerUtils.getShakeOnOff(getActivity()) == true) {
            imgShakeOnOff.setImageResource(R.drawable.shake_on);
        } else {
            imgShakeOnOff.setImageResource(R.drawable.shake_off);
        }

    }

    //alertdialog to change visualizer
    public void showVisualizerAlert() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle("Select Visualizer");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);

        // Entries are added in array order, indices 0 to 5.
        arrayAdapter.add(PlayerUtils.visualizeList[0]);
        arrayAdapter.add(PlayerUtils.visualizeList[1]);
        arrayAdapter.add(PlayerUtils.visualizeList[2]);
        arrayAdapter.add(PlayerUtils.visualizeList[3]);
        arrayAdapter.add(PlayerUtils.visualizeList[4]);

        arrayAdapter.add(PlayerUtils.visualizeList[5]);

        // Cancel closes the dialog and leaves the current visualizer unchanged.
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The choice is matched by name rather than by which, so if two entries share a
                // name the first match wins.
                String strName = arrayAdapter.getItem(which);
                if (strName.equals(PlayerUtils.visualizeList[0])) {
                    PlayerUtils.visulaizerPosition = 0;
                } else if (strName.equals(PlayerUtils.visualizeList[1])) {
                    PlayerUtils.visulaizerPosition = 1;
                } else if (strName.equals(PlayerUtils.visualizeList[2])) {
                    PlayerUtils.visulaizerPosition = 2;
                } else if (strName.equals(PlayerUtils.visualizeList[3])) {
                    PlayerUtils.visulaizerPosition = 3;
                } else if (strName.equals(PlayerUtils.visualizeList[4])) {
                    PlayerUtils.visulaizerPosition = 4;
                } else if (strName.equals(PlayerUtils.visualizeList[5])) {
                    PlayerUtils.visulaizerPosition = 5;
                }

                // The label is refreshed from visulaizerPosition, not from the tapped item.
                changeSkin.setText(PlayerUtils.visualizeList[PlayerUtils.visulaizerPosition]);
            }
        });
        builderSingle.show();
    }
}
