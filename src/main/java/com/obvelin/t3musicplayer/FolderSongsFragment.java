package com.obvelin.t3musicplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;

public class FolderSongsFragment extends Fragment
{

  RecyclerView allMusicRecycler_view;
  ArrayList<Song> listSongs;
  SongListAdapter adpter;
  String folderPath;
  EditText edtMusicSearch;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // A null root means the layout's root layout params are not applied.
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_lineamental, null);
    initializeView(view);
    CustomReplanted2.context.setToolBarText("Folder Songs");
    Bundle bundle = getArguments();
    if (bundle != null)
    {
      folderPath = bundle.getString("folderpath");
    }
    CustomReplanted2.context.setToolBarText("Folder Songs");
    // getSongListFromFolder never returns null, so the adapter check below depends only on adpter.
    listSongs = getSongListFromFolder();

    try
    {
      // The returned playlist is discarded, and failures are only logged.
      MediaStoreHelper.getPlaylist(getActivity());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (adpter == null && listSongs != null)
    {
      // Created once per fragment instance and reused if the view is created again.
      adpter = new SongListAdapter(getActivity(), listSongs);
    }
    AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adpter);
    ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
    allMusicRecycler_view.setAdapter(scaleAdapter);
    allMusicRecycler_view.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), allMusicRecycler_view, new RecyclerItemClickListener.OnItemClickListener()
    {
      @Override
      public void onItemClick(View view, final int position)
      {

        // The index and list are set before setSongToPlayer so the player reads the tapped
        // folder's list.
        PlayerUtils.PLAY_LIST = listSongs;
        System.out.println("All Playlist on Click" + PlayerUtils.PLAY_LIST.get(position).getSongUrl());

        CustomReplanted2.play_position = position;

        CustomReplanted2.status = "specific";

        CustomReplanted2.context.setSongToPlayer();

      }

      @Override
      public void onItemLongClick(View view, int position)
      {
        // Do nothing
      }
    }));
    edtMusicSearch.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (adpter != null)
        {
          // Filters on every keystroke, with surrounding whitespace removed.
          adpter.filter((s.toString()).trim());
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {

      }

      @Override
      public void afterTextChanged(Editable s)
      {

      }
    });

    return view;
  }

  private void initializeView(View v)
  {
    allMusicRecycler_view = (RecyclerView) v.findViewById(R.id.m_humeri);
    allMusicRecycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
    edtMusicSearch = (EditText) v.findViewById(R.id.m_tictac);
  }

  ArrayList<Song> getSongListFromFolder()
  {
    ArrayList<Song> list = new ArrayList<Song>();
    // A null or empty path gives an empty list.
    if (folderPath != null && !folderPath.equals(""))
    {
      File f = new File(folderPath);
      if (f.exists() && f.isDirectory())
      {
        File[] files = f.listFiles();
        // listFiles returns null when the directory cannot be read
        if (files != null)
        {
          // Every entry is added, subdirectories included, in the order listFiles returns them.
          // That order is not sorted. The artist name holds the absolute path.
          for (int i = 0; i < files.length; i++)
          {
            Song smodel = new Song();
            smodel.setSongName(files[i].getName());
            smodel.setSongArtistName(files[i].getAbsolutePath());
            smodel.setSongUrl(files[i].getAbsolutePath());
            list.add(smodel);
          }
        }
      }
    }
    return list;
  }

  public void setEditTextVisibility(String text)
  {
    // Setting the text fires the TextWatcher, so this also filters the list.
    edtMusicSearch.setText(text);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }
}
