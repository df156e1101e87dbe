/*
 * A dialog fragment that shows a song's lyrics. It inflates its layout and starts an asynchronous
 * lookup for the title passed in its arguments. The lookup's callbacks then update the title and
 * lyrics views. On success it also keeps the screen on, and that flag is cleared again when the
 * view is destroyed.
 */
package com.obvelin.t3musicplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class LyricsDialog extends DialogFragment {

    @Override
    public void onDestroyView() {
        // Clears the keep-screen-on flag that onSuccess adds, so the host window stops holding the
        // screen awake once the dialog's view goes away.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v_interviewee, container, false);

        // Requires arguments holding SharedValues.strTitle, because getArguments() returns
        // null when none were set.
        final String strTitle = getArguments().getString(SharedValues.strTitle);
        final TextView title = (TextView) rootView.findViewById(R.id.v_nonchauvinists);
        final TextView lyrics = (TextView) rootView.findViewById(R.id.custom_primatologies);


        LyricsFinderAsync lyricsFinderAsync = new LyricsFinderAsync(new LyricsFinderAsync.LyricsFinderAsyncListener() {
            @Override
            public void onStarted() {

                // While the lookup runs, the title view shows a status text decoded through
                // StringCipher.
                title.setText(StringCipher.getInstance().decryptedstr(getString(R.string.str_adenine)));
            }

            @Override
            public void onSuccess(String lyricsText) {


                // Exceptions from these view and window updates are caught and printed rather than
                // propagated.
                try {
                    title.setText(strTitle);
                    lyrics.setText(lyricsText);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {

                try {
                    title.setText(StringCipher.getInstance().decryptedstr(getString(R.string.str_avocados)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The title is the lookup's only input.
        lyricsFinderAsync.execute(strTitle);


        // These padding values are raw pixels, not density-independent units.
        rootView.setPadding(10, 10, 10, 20);
        return rootView;
    }
}
