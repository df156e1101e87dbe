package com.obvelin.t3musicplayer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.List;

/**
 * Drawer adapter that highlights both the selected row and the row currently under the finger.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {
	
	private List<NavigationItem> mData;
	private NavigationDrawerCallbacks mNavigationDrawerCallbacks;
	private int mSelectedPosition;
	/**
	 * -1 means no row is being touched.
	 */
	private int mTouchedPosition = -1;

	public NavigationDrawerAdapter(List<NavigationItem> data){
		mData = data;
	}

	public NavigationDrawerCallbacks getNavigationDrawerCallbacks() {
		return mNavigationDrawerCallbacks;
	}

	public void setNavigationDrawerCallbacks(
			NavigationDrawerCallbacks navigationDrawerCallbacks) {
		mNavigationDrawerCallbacks = navigationDrawerCallbacks;
	}

	@Override
	public NavigationDrawerAdapter.ViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int i) {

		final View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.my_cottoned, viewGroup, false);
		final ViewHolder viewholder = new NavigationDrawerAdapter.ViewHolder(v);
		// DOWN highlights the row, and UP or CANCEL clears it. Returning false for these lets the
		// click listener still fire. Any other action is consumed by returning true.
		viewholder.itemView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchPosition(viewholder.getAdapterPosition());
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					touchPosition(-1);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					return true;
				}

				return false;
			}
		});
		viewholder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, not bind time, so it follows later inserts
				// and removals.
				if (mNavigationDrawerCallbacks != null)
					mNavigationDrawerCallbacks
							.onNavigationDrawerItemSelected(viewholder
									.getAdapterPosition());
			}
		});

		viewholder.rippleDrawerCustom
				.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
					@Override
					public void onComplete(RippleView rippleView) {
						if (mNavigationDrawerCallbacks != null)
							mNavigationDrawerCallbacks.rippleComplete(viewholder
									.getAdapterPosition());
					}
				});

		return viewholder;

	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		viewHolder.textView.setText(mData.get(position).getText());
		viewHolder.image_drawer
				.setImageResource(mData.get(position).getDrawable());
		// Recycled views keep their old background, so non-highlighted rows are reset to 0
		// (transparent).
		if (mSelectedPosition == position || mTouchedPosition == position)
			viewHolder.itemView
					.setBackgroundColor(viewHolder.itemView.getContext()
							.getResources().getColor(R.color.selected_overlay));
		else
			viewHolder.itemView.setBackgroundColor(0);
	}

	/**
	 * Repaints both the previously touched row and the newly touched one. Negative positions are
	 * skipped.
	 */
	private void touchPosition(int position) {
		int lastPosition = mTouchedPosition;
		mTouchedPosition = position;
		if (lastPosition >= 0)
			notifyItemChanged(lastPosition);
		if (position >= 0)
			notifyItemChanged(position);
	}

	/**
	 * Unlike touchPosition, this does no range check. mSelectedPosition starts at 0.
	 */
	public void selectPosition(int position) {
		int lastPosition = mSelectedPosition;
		mSelectedPosition = position;
		notifyItemChanged(lastPosition);
		notifyItemChanged(position);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return (null != mData ? mData.size() : 0);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView textView;
		public ImageView image_drawer;
		public RippleView rippleDrawerCustom;

		public ViewHolder(View view) {
			super(view);
			textView = (TextView) view.findViewById(R.id.view_scaped);
			rippleDrawerCustom = (RippleView) view
					.findViewById(R.id.view_gnosticisms);
			image_drawer = (ImageView) view.findViewById(R.id.m_warhorses);
		}
	}
}
