package com.obvelin.t3musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

//fragment for player skin change

public class SkinsFragment extends Fragment {

    RecyclerView skingGridLayoutRecycler;
    RippleView rippleaddImageFromGallary;
    SkinBgAdapter skinAdapter;
    /**
     * Absolute paths of the skin images. Grid positions index into this list, so it must be filled
     * before an adapter is set.
     */
    ArrayList<String> skinPath = new ArrayList<String>();
    InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.v_trow, null);
        skingGridLayoutRecycler = (RecyclerView) root.findViewById(R.id.m_anconeal);
        rippleaddImageFromGallary = (RippleView) root.findViewById(R.id.v_saluting);

        skingGridLayoutRecycler.addItemDecoration(new SpacesItemDecoration(getActivity()));
        skingGridLayoutRecycler.setHasFixedSize(true);
        // Two columns, so each row holds two skin thumbnails.
        skingGridLayoutRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // An ad failure is only logged, so the skin grid still loads.
        try {
            loadFullScreenAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reads the skin folder off the main thread. The adapter is set only once this finishes
        // with at least one file. The scan appends, so a view made again starts from an empty list.
        skinPath.clear();
        new SetArrayList().execute();


        // Opens the system image picker. The result comes back in onActivityResult under request
        // code 1001.
        rippleaddImageFromGallary.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, 1001);
            }
        });
        skingGridLayoutRecycler.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), skingGridLayoutRecycler, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        //change skin of player to the selected image
                        PlayerUtils.setSkinPathToPref(getActivity(), skinPath.get(position));
                        // Setting the same adapter again rebinds every row, so the check mark
                        // moves to the new selection.
                        skingGridLayoutRecycler.setAdapter(skinAdapter);
                        CustomReplanted2.context.loadPlayerSkin();
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );

        return root;
    }


    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            // Only the gallery pick started above uses this request code.
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    InputStream imageStream = null;
                    try {
                        imageStream = getActivity().getContentResolver().openInputStream(selectedImage);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Bitmap yourSelectedImage = BitmapFactory.decodeStream(imageStream);
                    // A picture that cannot be opened or read leaves the skins as they are.
                    if (yourSelectedImage == null) {
                        break;
                    }


                    // Every pick is written to the same name, so a new gallery image replaces the
                    // previous one instead of adding another tile.
                    File file = new File(PlayerUtils.SKIN_BG_PATH, "gallery" + ".png");


                    File dir = new File(PlayerUtils.SKIN_BG_PATH);
                    // mkdir creates only the last folder, so the parent of SKIN_BG_PATH must
                    // already exist.
                    if (!dir.exists())
                        dir.mkdir();
                    try {
                        FileOutputStream fOut = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 85 has no effect.
                        yourSelectedImage.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush();
                        fOut.close();
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // The scan appends, so the list is cleared first. Without this every existing
                    // path would appear twice. The grid lets go of the list until the scan is done.
                    skingGridLayoutRecycler.setAdapter(null);
                    skinPath.clear();
                    new SetArrayList().execute();

                }
        }
    }

    //collect all files in the skin background folder
    void setArrayListFromSd() {

        // Every entry is added, with no filter by file type. A missing folder, or a path that is
        // not a directory, leaves the list unchanged.
        File f = new File(PlayerUtils.SKIN_BG_PATH);
        if (f.exists() && f.isDirectory()) {
            for (int i = 0; i < f.listFiles().length; i++) {
                skinPath.add(f.listFiles()[i].getAbsolutePath());
            }
        }

    }

    /**
     * Grid adapter over skinPath. A tick marks the entry equal to the saved skin preference.
     */
    class SkinBgAdapter extends RecyclerView.Adapter<SkinViewHolder> {

        @Override
        public int getItemCount() {
            return skinPath.size();
        }

        @Override
        public void onBindViewHolder(SkinViewHolder holder, final int position) {

            Uri uri = Uri.fromFile(new File(skinPath.get(position)));
            Picasso.with(getActivity()).load(uri).into(holder.img);
            System.out.println(skinPath.get(position));
            // With no saved skin yet, the first file becomes the default. This needs a non-empty
            // skinPath, which onPostExecute checks before setting the adapter.
            if (PlayerUtils.getSkinPathToPref(getActivity()) == null) {
                PlayerUtils.setSkinPathToPref(getActivity(), skinPath.get(0));
            }
            String selectedPath = PlayerUtils.getSkinPathToPref(getActivity());
            // Compared by the exact absolute path string stored in the preference.
            if (selectedPath != null && selectedPath.equals(skinPath.get(position))) {
                holder.chkSelectedSkin.setVisibility(View.VISIBLE);
                holder.chkSelectedSkin.setChecked(true);
            } else {
                // Recycled holders keep the state of their previous row, so unselected rows are
                // hidden and unchecked explicitly.
                holder.chkSelectedSkin.setVisibility(View.GONE);
                holder.chkSelectedSkin.setChecked(false);
            }


        }

        @Override
        public SkinViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_lagomorphs, viewGroup, false);
            return new SkinViewHolder(v);
        }

    }

    /**
     * Scans in doInBackground, then sets the adapter in onPostExecute on the main thread.
     */
    class SetArrayList extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                setArrayListFromSd();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // With an empty folder no adapter is set and the grid stays blank.
            if (skinPath != null && skinPath.size() > 0) {
                skinAdapter = new SkinBgAdapter();
                skingGridLayoutRecycler.setAdapter(skinAdapter);
            }
        }
    }

    /**
     * Requests an interstitial and shows it as soon as it loads, so each view creation can trigger
     * one ad.
     */
    void loadFullScreenAds() throws Exception {
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_crystallization)));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);

        // displayInterstitial checks isLoaded again before showing.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    public void displayInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
