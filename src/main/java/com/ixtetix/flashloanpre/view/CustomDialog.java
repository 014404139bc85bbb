/*
 * Each constructor builds and shows one modal dialog: a message with an OK button, the same with
 * custom button text, a remotely loaded poster, a local register image chosen by a number, or an
 * introduction panel. Each one inflates a layout and wires click handlers that dismiss the shared
 * dialog field and then call the caller's listener. Only after that does it create the Dialog.
 * This order works because the handlers read dialog at click time, and no click can arrive before
 * show. In the poster variant, the image loader's callbacks drive a loading spinner.
 */
package com.ixtetix.flashloanpre.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CustomDialog {
	public  Dialog dialog;
	private ImageView loadingView;
	private  RoundImageView posterView;
	/**
	 * Static, so every instance shares the spinner animation loaded last.
	 */
	private static Animation loadingAnimation;
	private ImageLoader imageLoader;
	private  DisplayImageOptions displayOptions;
	//需要确定即可取消的Dialog
	@SuppressLint("InflateParams")
	public CustomDialog(Context context, String message , final View.OnClickListener listener){
		
		 // The layout is inflated without a parent, so the dialog supplies the layout params when
		 // the view becomes its content.
		 final View view = (View) LayoutInflater.from(context).inflate(R.layout.dialog_custom_ensure, null);
		// set the custom dialog components - text, image and button
         TextView title=(TextView) view.findViewById(R.id.title);
	     title.setText(message);
	     Button ensure=(Button) view.findViewById(R.id.ok);
	     //确定按钮监听事件
	     ensure.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs, so the listener sees it already
				// dismissed; with a null listener the click only closes it.
				dialog.dismiss();
				if(listener!=null)
				listener.onClick(v);
			}
		});
	     

	    dialog = new Dialog(context,R.style.custom_dialog);
	    dialog.setContentView(view);
	    try{
	    // Neither the back key nor an outside touch closes it; only the OK button does.
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.show();
	    }catch(WindowManager.BadTokenException e){
	    	dialog.dismiss();
	    }
		
	}
	
	@SuppressLint("InflateParams")
	public CustomDialog(Context context, String title,String btntxt, final View.OnClickListener listener){
		
	      final View view = (View) LayoutInflater.from(context).inflate(R.layout.dialog_custom_ensure, null);
	      // set the custom dialog components - text, image and button
	      TextView titleView=(TextView) view.findViewById(R.id.title);
	      titleView.setText(title);
	      Button ensure=(Button) view.findViewById(R.id.ok);
	      //确定按钮监听事件
	      ensure.setOnClickListener(new android.view.View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	    		  dialog.dismiss();
	    		  if(listener!=null)
	    			  listener.onClick(v);
	    	  }
	      });
	      // Unlike the first constructor, this one takes the button label from btntxt rather than
	      // from the layout.
	      ensure.setText(btntxt);
	      
	      dialog = new Dialog(context,R.style.custom_dialog);
	      dialog.setContentView(view);
	      try{
	    	  dialog.setCanceledOnTouchOutside(false);
	    	  dialog.setCancelable(false);
	    	  dialog.show();
	      }catch(WindowManager.BadTokenException e){
	    	  dialog.dismiss();
	      }
		
	}
	
	 public CustomDialog(Context context, String imageUrl,  final View.OnClickListener listener,String pathName){
		//导图片显示海报
		 
		 imageLoader=ImageLoader.getInstance();
		 // Caches the poster on disk and decodes it as RGB_565, which uses two bytes per pixel
		 // against four for ARGB_8888.
		 displayOptions = new DisplayImageOptions.Builder()
		 .cacheOnDisk(true)          
		 .bitmapConfig(Bitmap.Config.RGB_565).build();
		 	
		     
	      final View view = (View) LayoutInflater.from(context).inflate(R.layout.dialog_custom_poster, null);
	      posterView=(RoundImageView) view.findViewById(R.id.iv_poster);
	      View.OnClickListener imgListenr=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
                if(listener!=null)
                listener.onClick(v);
			}
		};
		
	      posterView.setOnClickListener(imgListenr);
	      loadingView=(ImageView) view.findViewById(R.id.iv_loading);
	      loadingAnimation = AnimationUtils
	    		  .loadAnimation(context, R.anim.loading_animation);
	      loadingView.startAnimation(loadingAnimation);
	      
	      // The close icon dismisses the dialog without calling the listener.
	      ImageView cancel=(ImageView) view.findViewById(R.id.iv_cancle);
	      cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	      
	      // The poster becomes clickable only after it finishes loading. On start, failure or
	      // cancel it stays unclickable and the spinner keeps running.
	      imageLoader.displayImage(imageUrl, posterView,displayOptions,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				posterView.setClickable(false);
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				posterView.setClickable(false);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				loadingView.setVisibility(View.GONE);
				loadingView.clearAnimation();
				posterView.setClickable(true);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				posterView.setClickable(false);
			}
		});
	      // This dialog keeps its default cancel settings, unlike the two above.
	      dialog = new Dialog(context,R.style.custom_dialog);
          dialog.setContentView(view);
	      dialog.show();
	}
	
	 public CustomDialog(Context context,View.OnClickListener listener,int num) {
		 final View.OnClickListener listener1=listener;
			View view = (View) LayoutInflater.from(context).inflate(R.layout.dialog_one_yuan_pay, null);
			ImageView imageView=(ImageView) view.findViewById(R.id.iv_register_poster);
			// A num of 1 or 2 selects one of the two register images; any other value keeps
			// whatever the layout shows.
			if(num==1){
				imageView.setImageResource(R.mipmap.zcsd_img);
			}else if(num==2){
				imageView.setImageResource(R.mipmap.wczc_img);
			}
			imageView.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(listener1!=null)
					listener1.onClick(v);
				}
			});
			

			ImageView cancel=(ImageView) view.findViewById(R.id.iv_close);
			cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog = new Dialog(context,R.style.custom_dialog);
			dialog.setContentView(view);
			dialog.show();
			// The window attributes are set after show. They stretch the dialog to full screen
			// width, remove its decor padding and let the height wrap the content.
			Window win=dialog.getWindow();
			if(dialog!=null && win!=null){ 
		         win.getDecorView().setPadding(0,0,0,0);
		         WindowManager.LayoutParams lp = win.getAttributes();
		         if(lp != null) {
		            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		            win.setAttributes(lp);
		         }  
		      }
		}
	 
	/**
	 * Shows the introduction layout with a single close control.
	 */
	public CustomDialog(Context context) {
		 final Context context1=context;
		 imageLoader=ImageLoader.getInstance();
		
	      final View view = (View) LayoutInflater.from(context).inflate(R.layout.dialog_custom_introduce, null);
	      
	      ImageView cancel=(ImageView) view.findViewById(R.id.iv_cancle);
	      cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	      
	      dialog = new Dialog(context1,R.style.custom_dialog);
          dialog.setContentView(view);
	      dialog.show();
	}
	
}
