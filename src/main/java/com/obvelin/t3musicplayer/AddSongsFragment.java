package com.obvelin.t3musicplayer;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's music as checkable rows and adds the checked songs to the playlist whose id
 * comes in the arguments. Ids in songIDs are treated as already in that playlist and are skipped.
 */
public class AddSongsFragment extends Fragment{

	RecyclerView allAudioSongRecycler_view;
	RippleView rippleDone;
	
	String selection = null;
	String selectionArgs[] = null;
	ArrayList<Song> listSongs =  new ArrayList<Song>();
	int []songIDs;
	SetSongListAdapter songlistAdapte;
	int playlistid;
	
	
	public AddSongsFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root=LayoutInflater.from(getActivity()).inflate(R.layout.my_analyzing, null);
		
		initializeView(root);
		setOnListenerToView();
		
		Bundle bundle=getArguments();
		if(bundle!=null){
			// When no arguments are given, songIDs stays null (nothing is skipped) and playlistid
			// keeps the field default of 0. A bundle without the key gives -1.
			songIDs=bundle.getIntArray("songids");
			playlistid=bundle.getInt("playlistid", -1);
		}
		// songlistAdapte is only created in this task's onPostExecute, so it is null until the
		// songs have loaded.
		new GetSongsList().execute();
		
		rippleDone.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			
			@Override
			public void onComplete(RippleView rippleView) {
					// Done does nothing unless at least one song is checked, and the fragment
					// stays on screen.
					if(isCheckedItem()){
						new AddSongToPlayList().execute();
					}
			}
		});
		
		return root;
	}
	
	private void initializeView(View root) {
		
		allAudioSongRecycler_view=(RecyclerView)root.findViewById(R.id.m_biforate);
		allAudioSongRecycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		rippleDone=(RippleView)root.findViewById(R.id.v_gamelan);
		
	}
	
	private void setOnListenerToView() {
		
		
		
	}
	

	
	/**
	 * Stops at the first checked song. An empty list gives false.
	 */
	private boolean isCheckedItem() {

		for(int i=0;i<listSongs.size();i++){
			System.out.println("listSong is Checked ["+i+"]"+listSongs.get(i).getIsInList());
			if(listSongs.get(i).getIsInList()){
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Runs on the AsyncTask background thread. A failure adding one song is printed and the loop
	 * goes on with the next, so the playlist may end up with only some of the checked songs.
	 */
	private void addSongToPlayList() {
	
		for (int i = 0; i < listSongs.size(); i++) {
			if(listSongs.get(i).getIsInList()){
				boolean isinList=false;
				if(songIDs!=null){
					for(int intid=0;intid<songIDs.length;intid++){
						// Both sides are int. The MediaStore id was narrowed from long when the
						// row was built.
						if(listSongs.get(i).getSongId()==songIDs[intid]){
							isinList=true;
							break;
						}else{
							isinList=false;
						}
					}
					// Skip songs that are already in the playlist
					if(isinList){
						continue;
					}
				}
				try {
					
					MediaStoreHelper.addToPlaylist(getActivity(), playlistid, String.valueOf(listSongs.get(i).getSongId()));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		
	}
	/**
	 * Loads music from external storage (when available) and from internal storage into listSongs.
	 */
	private void initLayout() {
		
		String projection[] = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Albums.ALBUM,
				MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA };
		
		
		selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";
		// External songs are loaded only when storage is available, and internal songs are always
		// appended after them. Each block is sorted by display name, but the list as a whole is
		// not.
		if(PlayerUtils.isSDAvailable()){
		
		 System.out.println("Sd Card is available");
		 Cursor cur =getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
		 System.out.println("Songs List " + cur.getCount()+"External Storage");
		  while (cur.moveToNext()) {
		   String data = cur.getString(cur .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
		   long id = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
		   System.out.println(id);
		   final long albumid = cur .getLong(cur .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
		   String artist = cur .getString(cur .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
		   String filePath = cur .getString(cur .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
		   Uri uri = Uri.parse("content://media/external/audio/albumart");
		   Uri smallimageUri = ContentUris.withAppendedId(uri, albumid);
			
		   
		   // Strip the file extension from the display name
		   int index=data.lastIndexOf('.');
		   // Requiring index > 0 keeps names with no dot, or only a leading dot, unchanged. For
		   // example, "song.mp3" becomes "song" and ".mp3" stays ".mp3".
		   if(index>0){
			   data=data.substring(0, index);
		   }
		   Song audlist=new Song((int)id, data, artist, filePath, smallimageUri.toString(), false);
		  listSongs.add(audlist);
		 }
		 cur.close();
		}else{
			System.out.println("Sd card is not available");
		}
		
		Cursor cur = getActivity().getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
		
		System.out.println("Songs List " + cur.getCount()+"External Storage");
	    
		while (cur.moveToNext()) {
		 String data = cur.getString(cur .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
		 long id = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
		 System.out.println(id);
		 final long albumid = cur .getLong(cur .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
		 String artist = cur .getString(cur .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
		 String filePath = cur .getString(cur .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
		 Uri uri = Uri.parse("content://media/internal/audio/albumart");
		 Uri smallimageUri = ContentUris.withAppendedId(uri, albumid);
		
		 
		 int index=data.lastIndexOf('.');
		 if(index>0){
		   data=data.substring(0, index);
		 }
		 
		 Song audlist=new Song((int)id, data, artist, filePath, smallimageUri.toString(), false);
		 listSongs.add(audlist);
	     }
		cur.close();
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Selection is held twice: in selectedItems, keyed by list position, and in each song's
	 * in-list flag. toggleSelection changes both together, and the keys are valid only while
	 * listSongs keeps its order.
	 */
	class SetSongListAdapter extends RecyclerView.Adapter<CheckableSongViewHolder>{
		 private SparseBooleanArray selectedItems;
		 
		 public SetSongListAdapter() {
			 selectedItems = new SparseBooleanArray();
		 }
		
		public boolean isSelected(int position) {
		        return getSelectedItems().contains(position);
		    }

		    public void toggleSelection(int pos) {
		        if (selectedItems.get(pos, false)) {
		            selectedItems.delete(pos);
		            listSongs.get(pos).setInList(false);
		        }else {
		            selectedItems.put(pos, true);
		            listSongs.get(pos).setInList(true);
		        }
		        notifyItemChanged(pos);
		    }
		  
		    public void clearSelection() {
		        List<Integer> selection = getSelectedItems();
		        selectedItems.clear();
		        for (Integer i : selection) {
		            notifyItemChanged(i);
		        }
		    }
		  
		    public List<Integer> getSelectedItems() {
		        List<Integer> items =new ArrayList<Integer>(selectedItems.size());
		        for (int i = 0; i < selectedItems.size(); ++i) {
		            items.add(selectedItems.keyAt(i));
		        }
		        return items;
		    } 
		  
		    public int getSelectedItemCount() {
		        return selectedItems.size();
		    }

		@Override
		public int getItemCount() {
			return listSongs!=null?listSongs.size():0;
		}
		
		@Override
		public void onBindViewHolder(CheckableSongViewHolder holder, final int position) {
				
					
			if(listSongs.get(position).getIsInList()){
				holder.imgAddToList.setChecked(true);
			}else{
				holder.imgAddToList.setChecked(false);
			}
			
			if(!listSongs.get(position).getImageUrl().equals("")){
	    		// The placeholder shows while the art loads. The same blank art is used when the
	    		// album has no art.
	    		Picasso.with(getActivity()).load(listSongs.get(position).getImageUrl()).placeholder(R.drawable.songs_blankart).error(R.drawable.songs_blankart).into(holder.img);
	    	}else{
	    		holder.img.setImageResource(R.drawable.songs_blankart);
	    	}
			holder.txtTitle.setText(listSongs.get(position).getSongName());
			holder.txtArtist.setText(listSongs.get(position).getSongArtistName());
			holder.imgAddToList.setChecked(listSongs.get(position).getIsInList());
			
			holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
			
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toggleSelection(position);
					// The Done button is shown only while at least one row is selected.
					if(songlistAdapte.getSelectedItemCount()>0){
						rippleDone.setVisibility(View.VISIBLE);
					}else{
						rippleDone.setVisibility(View.GONE);
					}
				}
			});
			
		}
		@Override
		public CheckableSongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			
			View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_opacify, null);
			
			return new CheckableSongViewHolder(itemView);
		}
		
	}
	
	
	
	class AddSongToPlayList extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Per-song errors are already caught inside addSongToPlayList. This catches anything
			// thrown outside that loop.
			try {
				
				addSongToPlayList();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void agguments) {
			super.onPostExecute(agguments);
			
			// This runs even when some songs failed to be added, and it passes the same playlistid
			// to the next screen.
			Bundle bundle=new Bundle();
			bundle.putInt("playlistid", playlistid);
			
			PlaylistSongsFragment allMusic=new PlaylistSongsFragment();
			allMusic.setArguments(bundle);
			
			getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.custom_rabat, allMusic, "PlaylistSongsFragment").commit();
	
		}		
	}
	
	
	private class GetSongsList extends AsyncTask<Void, Void, Boolean>{

		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog=new ProgressDialog(getActivity());
			pDialog.setMessage("Wait...");
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			try {
				initLayout();
			} catch (Exception e) {
				e.printStackTrace();
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				// onPostExecute ignores this result and still builds the adapter over whatever
				// songs were loaded before the exception.
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean agguments) {
			
			if(pDialog.isShowing()){
				pDialog.dismiss();
			}
			
			songlistAdapte=new SetSongListAdapter();
	    	AlphaInAnimationAdapter alphaAdapter=new AlphaInAnimationAdapter(songlistAdapte);
	    	ScaleInAnimationAdapter scaleAdapter=new ScaleInAnimationAdapter(alphaAdapter);
	    	
			// The RecyclerView gets the outer wrapper. Selection is still read through
			// songlistAdapte.
			allAudioSongRecycler_view.setAdapter(scaleAdapter);
			
		}
		
		
	}
	
	   
}
