/*
 * Backs an account screen: the first onCreateView inflates the layout, binds the annotated views
 * and click handlers through xUtils, sets the shared title bar, and fills the name and member-tier
 * labels from the Distributor singleton. The inflated root view is kept in rootView and reused on
 * later onCreateView calls. Each tappable row opens its own activity with a plain intent. Avatar
 * URLs lose a fixed-length prefix in parseUrl and are appended to HttpUrls.USER_PHOTO. Load
 * failures fall back to the user_photo drawable.
 */
package com.cyrotec.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.activity.AboutUsActivity;
import com.cyrotec.activity.AgentManageActivity;
import com.cyrotec.activity.FeedBackActiviy;
import com.cyrotec.activity.IncomeActivity;
import com.cyrotec.activity.MyOrderActivity;
import com.cyrotec.activity.R;
import com.cyrotec.activity.SetParkActivity;
import com.cyrotec.activity.ShoppingcarActivity;
import com.cyrotec.activity.UserActivity;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.LoadingDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;

public class Fragment_Me extends Fragment {
/**
 * Set from getActivity() in onCreate. showDialog builds its dialog with it, so showDialog needs
 * onCreate to have run first.
 */
Context mContext;
static final String TAG="Fragment_Me";
@ViewInject(R.id.iv_back)
private ImageView iv_back;
@ViewInject(R.id.tv_city)
private TextView tv_city;
@ViewInject(R.id.tv_dingdan)
private TextView tv_dingdan;
@ViewInject(R.id.about)
private RelativeLayout mAboutview;//关于
@ViewInject(R.id.my_account_photo)//头像
private ImageView mAccountPhoto;
@ViewInject(R.id.my_account_name_tv)
private TextView mAccountUserName;
@ViewInject(R.id.my_account_remain_tv)
private TextView mAccountPurse;
@ViewInject(R.id.my_account_view)//我的账户
private FrameLayout mAccountView;
@ViewInject(R.id.agentmanage_view)//代理管理
private RelativeLayout mAgentManageview;
@ViewInject(R.id.income_view)//收益
private RelativeLayout mIncomeView;
@ViewInject(R.id.my_order_view)//我的订单
private RelativeLayout mOrderView;
@ViewInject(R.id.shop_car_view)//商品购物车
private RelativeLayout mShoppingCarView;
 /** Dialog */
 private LoadingDialog dialog;
 
/**
 * This handler and the other OnClick methods are bound only when ViewUtils.inject runs in
 * initCreateView. Until then, taps on these rows do nothing.
 */
@OnClick(R.id.shop_car_view) 
public void shoppingCar(View view) {

	Intent intent = new Intent(getActivity(), ShoppingcarActivity.class);
	startActivity(intent);
	
}
@OnClick(R.id.agentmanage_view) 
public void agentManage(View view) {

	Intent intent = new Intent(getActivity(), AgentManageActivity.class);
	
	startActivity(intent);
}
@OnClick(R.id.my_account_view) 
public void myAccount(View view) {

	Intent intent = new Intent(getActivity(), UserActivity.class);
	startActivity(intent);
	
}

@OnClick(R.id.parkset_view) 
public void parkset(View view) {
	startActivity(new Intent(getActivity(),SetParkActivity.class));
}
@OnClick(R.id.interaction_view) 
public void feedback(View view) {
	startActivity(new Intent(getActivity(),FeedBackActiviy.class));
}

@OnClick(R.id.my_order_view) 
public void myOrder(View view) {

	Intent intent = new Intent(getActivity(), MyOrderActivity.class);
	startActivity(intent);
	
}

@OnClick(R.id.income_view) 
public void income(View view) {

	Intent intent = new Intent(getActivity(), IncomeActivity.class);
	startActivity(intent);

}
@OnClick(R.id.about) 
public void aboutUs(View view) {
	Intent intent = new Intent(getActivity(), AboutUsActivity.class);
	startActivity(intent);
}

/**
 * Hides the back and right-hand items of the shared title bar and sets the title text. It reads
 * injected fields, so it must run after ViewUtils.inject.
 */
private void initWidget() {
	iv_back.setVisibility(View.INVISIBLE);
	tv_city.setText("我的");
	tv_dingdan.setVisibility(View.INVISIBLE);
	
}
/**
 * Returns str without its first 11 characters, and returns null unchanged. A 15-character string
 * yields its last 4 characters, and one of exactly 11 yields "". Anything shorter throws
 * StringIndexOutOfBoundsException, which both callers catch.
 */
public static String parseUrl(String str){
	if(str!=null){
		String s0=str.substring(11, str.length());
		return s0;
	}
	else{
		return str;
	}
}

/**
 * Caches in memory and on disk and draws rounded corners with radius 120. It decodes to RGB_565,
 * which uses 2 bytes per pixel where ARGB_8888 uses 4.
 */
public DisplayImageOptions setOptions(){
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheOnDisc(true)//SD缓存
	.cacheInMemory(true) //设置下载图片是否缓存在内存中
	.displayer(new RoundedBitmapDisplayer(120)) //是否设置为圆角，弧度为多少
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)

	.build();
	return options;
}
public void imageload(String url,final ImageView imageView,DisplayImageOptions options){
	int w=100;
	int h=100;
	ImageSize imageSize = new ImageSize(w,h);
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	String str="";
	
	// A URL shorter than 11 characters makes parseUrl throw. Returning here leaves the image view
	// showing whatever it already had.
	try {
		str=parseUrl(url);
	} catch (Exception e) {
		e.printStackTrace();
		return;
	}
	
	// For example, a stripped path "a.jpg" becomes USER_PHOTO followed by "a.jpg".
	String str1=HttpUrls.USER_PHOTO+str;
	
	// Only the failure callback does anything: it swaps in the default avatar. imageView is final
	// so the anonymous listener can capture it.
	imageLoader.displayImage(str1,imageView, options, new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			imageView.setImageResource(R.drawable.user_photo);
			
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			 
				}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	});
}
/**
 * A null from UserActivity.checkPhoto selects the default avatar. Otherwise the same URL as in
 * imageload is built and shown through xUtils BitmapUtils, with user_photo as both the loading and
 * the failure image. Any exception, such as parseUrl's on a short URL, also falls back to the
 * default.
 */
public void setPhoto(String url){
	if (UserActivity.checkPhoto(url)==null) {
		mAccountPhoto.setImageResource(R.drawable.user_photo);
		Log.e(TAG, "setPhotosetPhotosetPhotosetPhoto");
	}else {
		try {
			Log.d(TAG, "url=="+url);
			String str=parseUrl(url);
			String str1=HttpUrls.USER_PHOTO+str;
			Log.i(TAG, "url=="+str1);
			BitmapUtils bitmapUtils=new BitmapUtils(getActivity());
			//预先设置系任在载入等待时候显示的内容
			bitmapUtils.configDefaultLoadingImage(R.drawable.user_photo);
			//#加载不支持的路径的时候显示的内容
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_photo);
			//#设置图片的解码类
			Bitmap.Config config_RGB=Bitmap.Config.RGB_565;
			bitmapUtils.configDefaultBitmapConfig(config_RGB);
			bitmapUtils.display(mAccountPhoto, str1);
			//自定义BitmapDisplayConfig
			bitmapUtils.configDefaultBitmapMaxSize(500, 500);
			BitmapDisplayConfig config=new BitmapDisplayConfig();
			
			bitmapUtils.display(mAccountPhoto, str1, config);
			
			BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
		} catch (Exception e) {
			mAccountPhoto.setImageResource(R.drawable.user_photo);
			e.printStackTrace();
		}
	}
}

//一个简单的图片加载监听，只实现自己关心的方法就行
class MyImageListener extends SimpleImageLoadingListener {

     /**
      * The callbacks write to this field, not to the view argument. It must be assigned before
      * loading starts, or they throw NullPointerException.
      */
     ImageView imageView;

     /**
      * Shows the default avatar while loading, so a stale image is not left in place during the
      * download.
      */
     @Override
     public void onLoadingStarted(String imageUri, View view) { 
          imageView.setImageResource(R.drawable.user_photo);
          super.onLoadingStarted(imageUri, view);
     }

     @Override
     public void onLoadingFailed(String imageUri, View view,  FailReason failReason) { 
          imageView.setImageResource(R.drawable.user_photo);
          super.onLoadingFailed(imageUri, view, failReason);
     }

     @Override
     public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { 
          super.onLoadingComplete(imageUri, view, loadedImage);
     }

     @Override
     public void onLoadingCancelled(String imageUri, View view) { 
          super.onLoadingCancelled(imageUri, view);
     }
}
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Log.e(TAG, "onCreate");
	// Holding the activity here lets showDialog work without calling getActivity again.
	mContext=getActivity();
}
/**
 * Builds, but does not install, a loader configuration. It keeps the disk cache under
 * imageloader/Cache on external storage, uses three threads below normal priority and fetches in
 * FIFO order.
 */
public ImageLoaderConfiguration setImageLoad(Context context,String picpath){
	
	 String Sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
	 
	 String cachePath=Sdpath+"/imageloader/Cache";
	 Log.e(TAG, "path"+cachePath);
	 File file = new File(cachePath);
	 // The directory is created when missing so UnlimitedDiscCache gets a real folder to write to.
	 if (file.exists()) {
		 Log.e(TAG, "exists");
	}
	 else {
		file.mkdirs();
		 Log.d(TAG, "!!!!!!exists");
	}
	 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
     .memoryCacheExtraOptions(480, 800) // 内存缓存文件的最大长宽
     .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null) // 本地缓存的详细信息(缓存的最大长宽)
     .threadPoolSize(3) // 线程池内加载的数量
     .threadPriority(Thread.NORM_PRIORITY - 1) // 设置当前线程的优先级
     .tasksProcessingOrder(QueueProcessingType.FIFO) // 图片显示的顺序
     .denyCacheImageMultipleSizesInMemory()
     .memoryCache(new LruMemoryCache(2 * 1024 * 1024))  
     .memoryCacheSize( 2 * 1024 * 1024) 
     .memoryCacheSizePercentage(13) // 内存缓存的最大值
     .discCacheSize(50 * 1024 * 1024)//50M SD卡的缓存的最大值 
     .discCacheFileCount(100) // 可以缓存的文件数量 
     .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
     .discCache(new UnlimitedDiscCache(file)) // 缓存的文件路径
     .imageDownloader(new BaseImageDownloader(context))
     .imageDecoder(new BaseImageDecoder(false))
     .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
     .writeDebugLogs() // 写调试日志
     .build();//开始构建 
	return config;
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	Log.e(TAG, "onCreateView");
	// A view can have only one parent. Detaching the cached root lets the container add it again
	// without an IllegalStateException, and it keeps the state of the earlier inflation.
	if (rootView != null) {
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	} else {
		// initCreateView runs only here, once per cached view. Later onCreateView calls do not
		// refresh the labels unless updateUI is called.
		rootView = inflater.inflate(R.layout.fragment_me, null);
		initCreateView(rootView);
	}
	return rootView;
}
private View rootView;
 /**
  * Injection must come first, because initWidget, updateUI and the avatar load all use injected
  * fields.
  */
 public void initCreateView(View view){
	 ViewUtils.inject(this, view);
	 initWidget();
		updateUI();
	    // With no distributor the avatar keeps the image set by the layout.
	    if (Distributor.getDistributor()!=null) {
			imageload(Distributor.getDistributor().getPhoto(),mAccountPhoto,setOptions());
		}

}
/**
 * Each call makes a new dialog and overwrites the field. It can be dismissed with Back but not by
 * a touch outside.
 */
public void showDialog() {
	dialog = new LoadingDialog(mContext, "正在加载...");
	dialog.setCancelable(true); 
	dialog.setCanceledOnTouchOutside(false);
	dialog.show();
}
private void closeDialog(LoadingDialog mDialog){
	// Null and not-showing dialogs are ignored, so calling this more than once is harmless.
	if(mDialog!=null&&mDialog.isShowing()){
		mDialog.dismiss();
	}
}
public void updateUI() {
	// With no distributor nothing changes, and both labels keep their layout text.
	if (Distributor.getDistributor()!=null) {
		String s1=Distributor.getDistributor().getUsername();
		
		mAccountUserName.setText(s1);
		String s=Distributor.getDistributor().getUsertypeid();
		// User type "A" maps to the gold member label and "B" to the silver member label. Any
		// other value, or none, gets the plain member label.
		if ("A".equals(s)) {
			s="金牌会员";
		}
		else if ("B".equals(s)) {
			s="银牌会员";
		}
		else {
			s="会员";
		}
		// The tier label goes into the view bound to my_account_remain_tv.
		mAccountPurse.setText(s);
		
	}
}


}
