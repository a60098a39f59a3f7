package com.alsavik.mm.sng.tuna.stickercamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alsavik.mm.sng.tuna.stickercamera.data.StickerListData;
import com.alsavik.mm.sng.tuna.stickercamera.image.ImagePool;
import com.alsavik.mm.sng.tuna_jp.R;

import java.util.ArrayList;

/**
 * Grid adapter of the cat (category) and sticker dialogs. Each item shows the image read from the
 * file at its imagePath, as a thumbnail kept in an ImagePool, and shows its select marker only at
 * the selected position, so recycled rows never keep an old marker.
 */
public class StickerListAdapter extends BaseAdapter {

	private static final int TYPE_CATEGORY = 1;

	private static final int THUMBNAIL_SIZE_CATEGORY_DP = 96;
	private static final int THUMBNAIL_SIZE_STICKER_DP = 72;
	private static final int IMAGE_POOL_SIZE = 50;
	private static final float LOCKED_ALPHA = 0.4f;

	private Context mContext;
	private ArrayList<StickerListData> mStickerList;
	private int mType;
	private int mSelectedPosition = -1;
	private ImagePool mImagePool = new ImagePool(IMAGE_POOL_SIZE);

	/**
	 * @param type 1 for the categories (larger cells), 2 for the stickers
	 */
	public StickerListAdapter(Context context, ArrayList<StickerListData> stickerList, int type) {
		mContext = context;
		mStickerList = stickerList;
		mType = type;
	}

	/**
	 * Replaces the list; the old selection no longer applies.
	 */
	public void setStickerList(ArrayList<StickerListData> stickerList) {
		mStickerList = stickerList;
		mSelectedPosition = -1;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStickerList == null ? 0 : mStickerList.size();
	}

	@Override
	public Object getItem(int position) {
		if(position < 0 || position >= getCount()) {
			return null;
		}
		return mStickerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stickerlist, parent, false);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image_item_stickerlist_image);
			holder.select = (ImageView) convertView.findViewById(R.id.image_item_stickerlist_select);

			ViewGroup.LayoutParams params = holder.image.getLayoutParams();
			params.height = getThumbnailSize();
			holder.image.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StickerListData data = mStickerList.get(position);

		holder.image.setImageBitmap(getThumbnail(data.imagePath));
		holder.image.setAlpha(data.isUnlock() ? 1.0f : LOCKED_ALPHA);
		holder.select.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.GONE);

		return convertView;
	}

	private int getThumbnailSize() {
		int sizeDp = mType == TYPE_CATEGORY ? THUMBNAIL_SIZE_CATEGORY_DP : THUMBNAIL_SIZE_STICKER_DP;
		return (int) (sizeDp * mContext.getResources().getDisplayMetrics().density);
	}

	/**
	 * The thumbnail of the file at imagePath, from the pool or decoded and scaled down to the
	 * thumbnail size; null when the file cannot be decoded.
	 */
	private Bitmap getThumbnail(String imagePath) {
		if(imagePath == null) {
			return null;
		}

		int size = getThumbnailSize();
		String key = imagePath + "#" + size;

		Bitmap thumbnail = mImagePool.getImage(key);
		if(thumbnail != null) {
			return thumbnail;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if(options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}

		int sampleSize = 1;
		int longSide = Math.max(options.outWidth, options.outHeight);
		while(longSide / (sampleSize * 2) >= size) {
			sampleSize *= 2;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if(bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if(width > size || height > size) {
			float scale = (float) size / Math.max(width, height);
			width = Math.max(1, Math.round(width * scale));
			height = Math.max(1, Math.round(height * scale));
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}

		mImagePool.putImage(key, bitmap);
		return bitmap;
	}

	private static class ViewHolder {
		ImageView image;
		ImageView select;
	}
}
