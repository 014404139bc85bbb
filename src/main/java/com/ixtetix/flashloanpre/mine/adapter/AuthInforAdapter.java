/*
 * Lists institutions with a logo, a name and a status line whose wording depends on authType: 1
 * shows whether each item is certified, and 2 shows a score. Each getView call configures and
 * initializes the shared ImageLoader singleton before loading the logo with placeholder and error
 * images. Row views are recycled through a ViewHolder kept in the view tag. Rows read from the
 * list passed to the constructor, which the adapter keeps as given.
 */
package com.ixtetix.flashloanpre.mine.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.mine.bean.AuthInfor;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AuthInforAdapter extends BaseAdapter {

	private List<AuthInfor> infors = new ArrayList<AuthInfor>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Display mode chosen by the caller: 1 for certification status, 2 for scores. Any other value
	 * leaves the status text as the inflated or recycled row already had it.
	 */
	private int authType;

	public AuthInforAdapter(Context context, List<AuthInfor> infors, int authType) {
		this.context = context;
		this.infors = infors;
		this.authType = authType;
		inflater = LayoutInflater.from(context);
		Log.e("AuthInforAdapter-type:", ""+authType);
	}

	@Override
	public int getCount() {
		return infors.size();
	}

	@Override
	public Object getItem(int position) {
		return infors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		ImageLoader imageLoader = ImageLoader.getInstance();
		File cacheDir1 = StorageUtils.getOwnCacheDirectory(context,
				"imageloader/cache");
		// LRU memory cache of 2 * 1024 * 1024 = 2097152 bytes, which matches memoryCacheSize. The
		// disk cache lives in the app's own imageloader/cache directory, with 50 * 1024 * 1024
		// bytes and 100 files configured. Three download threads take tasks in FIFO order.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(3)
				.threadPriority(3).tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2097152)
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiskCache(cacheDir1))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).writeDebugLogs().build();
		// initialize image loader

		imageLoader.init(configuration);

		// Empty URIs and in-progress loads show not_loaded_icon, failed loads show icon_error, and
		// loaded bitmaps are kept in memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).showImageForEmptyUri(R.mipmap.not_loaded_icon)
				.showImageOnLoading(R.mipmap.not_loaded_icon)
				.showImageOnFail(R.mipmap.icon_error).build();


		// New rows inflate the layout and cache their three views in a holder stored as the tag.
		// Recycled rows reuse that holder instead of looking the views up again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.auth_infor_item, null);
			holder.logoView = (ImageView) convertView
					.findViewById(R.id.institution_logo_iv);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.institution_name_tv);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.institution_auth_statu_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AuthInfor infor = infors.get(position);
		imageLoader.displayImage(infor.getImg(), holder.logoView, options);
		holder.nameView.setText(infor.getName());
		int type = infor.getAuth();
		// Each handled branch sets both the text and the right-hand drawable, because a recycled
		// row may still carry another item's icon. In mode 1, auth values other than 0 and 1 set
		// neither.
		if(authType == 1){
			if(type == 0){
				holder.statusView.setText("尚未认证");
				holder.statusView.setCompoundDrawables(null, null, null, null);
			}else if(type == 1){
				holder.statusView.setText("已认证");
				Drawable drawable= context.getResources().getDrawable(R.mipmap.icon_finish);
				// setCompoundDrawables draws only with bounds already set, so the icon is first
				// sized to its minimum width and height.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.statusView.setCompoundDrawables(null, null, drawable, null);
			}
		}else if(authType == 2){
			if(type == 0){
				holder.statusView.setText("尚未评分");
				holder.statusView.setCompoundDrawables(null, null, null, null);
			}else{
				// Any nonzero auth value is shown as the score itself, so 85 becomes the text "85"
				// with the finish icon.
				holder.statusView.setText(type+"");
				Drawable drawable= context.getResources().getDrawable(R.mipmap.icon_finish);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.statusView.setCompoundDrawables(null, null, drawable, null);
			}
		}

		
		return convertView;
	}

	private class ViewHolder {
		ImageView logoView;
		TextView nameView;
		TextView statusView;
	}

}
