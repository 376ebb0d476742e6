/*
 * Feeds the gallery GridView one square image per illustration slot, showing whatever drawable id
 * mThumbIds holds at that position when getView runs. Replacing an entry there changes what the
 * next getView shows. The arrays are static, so all adapter instances and the rest of the package
 * share one mThumbIds. mThumbIdsOrg is a copy taken when the class loads, so later changes to
 * mThumbIds do not reach it.
 */
package org.eldano.sugepan.pyramidanimalgirls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Gallery thumbnails for the GridView. The three arrays line up: position i of mThumbIdsOrg is the
 * unlock key of the illustration bgImageIds[i]; mThumbIds is what the gallery shows there.
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public int getCount() {
		// The count follows mThumbIds, which must stay as long as mThumbIdsOrg and bgImageIds so
		// that one position indexes all three.
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		return mThumbIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if(convertView == null) {
			imageView = new ImageView(mContext);
			// New cells are fixed at 90 by 90 pixels and crop to fill. Recycled views keep those
			// settings and only get a new image.
			imageView.setLayoutParams(new GridView.LayoutParams(90, 90));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(mThumbIds[position]);
		return imageView;
	}

	// 表示用サムネイル（ロック中はno_imageに書き換わる）
	static Integer[] mThumbIds = {
		R.drawable.tm_animalgirls_020_01, R.drawable.tm_animalgirls_021_01,
		R.drawable.tm_animalgirls_021_02, R.drawable.tm_animalgirls_022_01,
		R.drawable.tm_animalgirls_022_02, R.drawable.tm_animalgirls_023_01,
		R.drawable.tm_animalgirls_023_02, R.drawable.tm_animalgirls_171_01,
		R.drawable.tm_animalgirls_171_02, R.drawable.tm_animalgirls_171_03,
		R.drawable.tm_animalgirls_189_02a
	};

	// 元のサムネイル（アンロックのキー）
	static final Integer[] mThumbIdsOrg = mThumbIds.clone();

	// イラスト
	static final Integer[] bgImageIds = {
		R.drawable.animalgirls_020_01, R.drawable.animalgirls_021_01,
		R.drawable.animalgirls_021_02, R.drawable.animalgirls_022_01,
		R.drawable.animalgirls_022_02, R.drawable.animalgirls_023_01,
		R.drawable.animalgirls_023_02, R.drawable.animalgirls_171_01,
		R.drawable.animalgirls_171_02, R.drawable.animalgirls_171_03,
		R.drawable.animalgirls_189_02a
	};
}
