/*
 * Base adapter that keeps list rows responsive while their images are decoded off the main thread,
 * and that can append more rows on request. initLoadQueue queues the image paths from getImage. An
 * ImageLoadTask drains that queue, decodes each file into imageCache, and posts a message so
 * notifyDataSetChanged runs on the handler's thread. In this code, mTaskQueue and imageCache are
 * shared with worker threads and are touched only inside a block synchronized on the object
 * itself. A LoadMoreItemsTask calls the overridable doloadMoreItems and appends the result to the
 * data list, showing the footer through the list's channel while it runs.
 */
package com.calsalix.sfa.activity.visit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calsalix.sfa.common.Common;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 配合ListView实现带图片时可以保证fling的流畅性
 * 
 * 另外ImageListView还支持滚动到最后加载更多项目
 * 
 * 注意:
 * 
 * 使用时Adapter必须继承本类,Adapter对应的ListView必须为ImageListView
 * 
 * 
 */
public abstract class ImageListViewAdapter extends BaseAdapter {

	
	
	protected interface ImageListViewFooterChannel{			//本接口用于通知ImageListView页脚状态,进行隐藏与显示动作
		
		public void hideFooterView();	//隐藏页脚
		
		public void showFooterView();	//显示页脚
	}


	
	public interface ImageCallback {
		
		public void imageLoaded(Drawable imageDrawable, String imagePath);
	}

	
	/**
	 * Set by the list: true during a fling, false otherwise. Subclasses can read it through
	 * isSmoothMode.
	 */
	private boolean smoothMode = false;
	
	
	/**
	 * Image paths waiting to be decoded. This queue is also the lock that guards mImageLoadTask.
	 * Duplicate paths are allowed and are decoded again.
	 */
	private final Queue<String> mTaskQueue = new LinkedList<String>();	
	private ImageLoadTask mImageLoadTask;	//图片加载工作任务类

	private LoadMoreItemsTask mLoadMoreItemsTask;//数据加载工作任务类
	
	/**
	 * True from a load-more task's onPreExecute until that task finishes or is cancelled; while it
	 * is true, startLoadMore does nothing.
	 */
	private boolean isLoadingMore;
    
	
	private ImageListViewFooterChannel mFooterChannel;
	
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	private List dataList;
	
	private Bitmap defaultImage;
	
	
	/**
	 * Maps a path to its bitmap. The worker thread writes it and the UI side reads and clears it,
	 * so each access synchronizes on the map.
	 */
	public HashMap<String, Bitmap> imageCache;
	
	
	public ImageListViewAdapter(Context context,List dataList) {
		
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		
		this.dataList = dataList;
		
		this.imageCache = new HashMap<String, Bitmap>();
		
		// getDefaultImage is called from this constructor, before a subclass's own fields are set,
		// so it must not depend on them. decodeFile returns null for an unreadable file, in which
		// case there is no fallback image.
		this.defaultImage = BitmapFactory.decodeFile(getDefaultImage());
	}
	
	
	public Context getContext(){
		return mContext;
	}
	
	public List getDataList(){
		return this.dataList;
	}
	
	public LayoutInflater getLayoutInflater(){
		return mLayoutInflater;
	}
	

    
    /**
     * A cache lookup only: it returns null for a path not yet loaded and never starts a decode.
     */
    public Bitmap loadDrawable(final String imagePath) {

    	synchronized (imageCache) {
    		return imageCache.containsKey(imagePath) ? imageCache.get(imagePath) : null;
    	}
    }
	
    
    
	/**
	 * Decodes on the calling thread. A failed decode leaves the cache unchanged instead of storing
	 * the default image.
	 */
	public void loadImage(final String imagePath) {

    	Bitmap drawable = doLoadImage(imagePath);
    	
    	if(null != drawable){
    		
    		synchronized (imageCache) {
    			imageCache.put(imagePath, drawable);
    		}
    	}
    }
    
	

	
	public boolean isSmoothMode(){
    	
    	return this.smoothMode;
    }
    
    
    public void enableSmoothMode(boolean smoothMode){
    	
    	this.smoothMode = smoothMode;
    }
    
    
    
    
    //初始化加载队列
    public void initLoadQueue(int firstVisibleItem, int visibleItemCount){
    	
    	//获得总项数
    	final int itemCount = this.getCount();
    	
    	// Paths are appended to whatever is already queued. Example: first visible 8, visible
    	// count 5 with 10 items queues rows 8 and 9 only, and each row may add several paths.
    	synchronized (mTaskQueue) {

			//将可见项的图片路径放入等待加载的图片任务队列
			for(int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i ++){
				if(i < itemCount){
					
					offerTask(getImage(i,getItem(i)));
				}
			}
		}
    	
    	
    }
    
    
    /**
     * getImage must return an array, because a null array would throw in this loop.
     */
    private void offerTask(String[] images){
    	
    	for(String image : images){
			
			mTaskQueue.add(image);
		}
    }
    
    
    public void startImageLoadTask(){
    	
    	
    	synchronized (mTaskQueue) {
			
			// A running task is not cancelled here. An old and a new task would poll the same
			// queue, and the lock hands each path to only one of them.
			if(null != mImageLoadTask){
				
				
				this.mImageLoadTask = null;
			}
			
			
			mImageLoadTask = new ImageLoadTask();
	    	// The queue object itself is passed in, so paths added after the start are still
	    	// picked up while the task runs.
	    	mImageLoadTask.execute(mTaskQueue);
		}
    	
    }
    
    
    public void stopImageLoadTask(){
    	
    	synchronized (mTaskQueue) {
			
			if(null != mImageLoadTask){
				
				
				// cancel(false) does not interrupt the thread. The loop checks isCancelled before
				// the next path, so the image in progress is still decoded and cached.
				mImageLoadTask.cancel(false);
			}
		}
    }
    
    
    public void clearTaskQueue(){
    	
    	synchronized (mTaskQueue) {
			
    		mTaskQueue.clear();
		}
    }
    
    
    //图片加载任务
    private class ImageLoadTask extends AsyncTask<Queue<String>, Void, Void>{


		@Override
		protected Void doInBackground(Queue<String>... queues) {

			Queue<String> taskQueue = queues[0];
			
			
			if(null != taskQueue){
				
				
				// The loop ends when the task is cancelled, when the queue is empty, or on a
				// RuntimeException.
				while(!this.isCancelled()){
					
					try{
						
						final String imagePath;
						synchronized (mTaskQueue) {
							if(taskQueue.isEmpty()){
								break;
							}
							imagePath = taskQueue.poll();
						}

						// Decoding runs outside the queue lock, so the UI side can queue or clear
						// paths meanwhile.
						Bitmap drawable = doLoadImage(imagePath);
				    	
				    	
				    	if(null != drawable){
				    		
				    		synchronized (imageCache) {
				    			imageCache.put(imagePath, drawable);
				    		}
				    		
				    	//若图片无法加载成功，则用默认图片显示
				    	}else if(null != defaultImage){
				    		
				    		synchronized (imageCache) {
				    			imageCache.put(imagePath, defaultImage);
				    		}
				    	}
				    	
				    	
				    	// One refresh is posted per image, through mHandler, because
				    	// notifyDataSetChanged must not run on this worker thread.
				    	mHandler.sendEmptyMessage(MSG_REFRESH);
				    	
					}catch(RuntimeException e){   //出现运行时异常时结束任务
						
						return null;
					}
			    	

				}
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			
			mLoadMoreItemsTask = null;
			
			super.onPostExecute(result);
		}


		@Override
		protected void onCancelled() {
			
			mLoadMoreItemsTask = null;
			
			super.onCancelled();
		} 
    }
    
    
    public Bitmap doLoadImage(final String imagePath){
    	
    	Bitmap drawable = null;
    	
    	// A null or empty path yields null, which the load task turns into the default image.
    	if(null != imagePath && !imagePath.equals("")){
    		
    		Bitmap b = null;
			
			// get image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions and no pixels, so the sample size is chosen
			// before the full bitmap is allocated.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, o);
	
			// find the best scale size
	        o.inSampleSize = Common.computeSampleSize(o, -1, 256*256);
	        o.inJustDecodeBounds = false;
	        try {
	        	// Catching OutOfMemoryError keeps one large file from ending the worker; b stays
	        	// null and is still passed to Common.makeImg.
	        	b = BitmapFactory.decodeFile(imagePath,o);
	        } catch (OutOfMemoryError ex) {
	        	
	        	b = null;
	        }
			
			drawable = Common.makeImg(260, 215, b);
    	}
    	

		return drawable;
    }
    
    
    //************************以下部分子类必须重写**********************************
    public abstract String getDefaultImage();

    
    
    public abstract String[] getImage(int position,Object data);

    
    
    public abstract View getView(int position, View convertView, ViewGroup parent,Object data);
    //************************以上部分子类必须重写**********************************
    
    
    
    private final int MSG_REFRESH = 100;
    
    //异步刷新UI
    private final Handler mHandler = new Handler(){
    	
    	@Override
		public void handleMessage(Message msg) {
    		
    		// A Handler built without a Looper argument is bound to the thread that created the
    		// adapter, so this refresh runs there.
    		if(MSG_REFRESH == msg.what){
    			
    			refreshAdapter();
    		}
    		
			super.handleMessage(msg);
		}
    };
    
    
    //刷新
    public void refreshAdapter(){

    	notifyDataSetChanged();
    }
    
    
    
  //加载更多项的异步任务
    private class LoadMoreItemsTask extends AsyncTask<Void, Void, List> {

    	private final int mFirstVisibleItem;
        private final int mVisibleItemCount;
        private final int mTotalItemCount;
    	
    	
    	public LoadMoreItemsTask(int firstVisibleItem, int visibleItemCount, int totalItemCount){
        	
    		mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            mTotalItemCount = totalItemCount;
        }
    	
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
    		// onPreExecute runs on the thread that called execute, before doInBackground, so the
    		// flag and the footer are set before any loading starts.
    		ImageListViewAdapter.this.isLoadingMore = true;
			
			final ImageListViewFooterChannel footerChannel = mFooterChannel;
			
			if(null != footerChannel){
				
				footerChannel.showFooterView();
			}
		}
    	
		
    	@Override
		protected List doInBackground(Void... params) {
			
    		// Runs on a worker thread, so an override of doloadMoreItems must not touch views.
    		List moreList = doloadMoreItems(mFirstVisibleItem,mVisibleItemCount, mTotalItemCount);
    		
			return moreList;
		}
    	
    	
    	
		@Override
		protected void onPostExecute(List moreList) {
			
			super.onPostExecute(moreList);
			
			// A cancelled result is dropped. mergeListData appends to dataList, so that list must
			// support add.
			if(!this.isCancelled() && null != dataList && null != mContext){
				
				mergeListData(moreList);
				
				refreshAdapter();
				
				final ImageListViewFooterChannel footerChannel = mFooterChannel;
				
				if(null != footerChannel){
					
					footerChannel.hideFooterView();
				}
				
				ImageListViewAdapter.this.isLoadingMore = false;
		    	mLoadMoreItemsTask = null;
		    			
			}
			
		}
    	

		@Override
		protected void onCancelled() {
			
			super.onCancelled();
			
			ImageListViewAdapter.this.isLoadingMore = false;
	    	mLoadMoreItemsTask = null;
	    			
		}

    }
    
    
    
    public void startLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount){
    	
    	// With the default hasMoreData, which returns false, no task ever starts; a subclass must
    	// override hasMoreData to enable load-more.
    	if(!isLoadingMore() && hasMoreData(firstVisibleItem, visibleItemCount, totalItemCount)){
    		
    	    if(null == mLoadMoreItemsTask){
    		
    		    mLoadMoreItemsTask = new LoadMoreItemsTask(firstVisibleItem, visibleItemCount, totalItemCount);
    		
    		    mLoadMoreItemsTask.execute();
    	    }
    	}
    }
    
    
    public void stopLoadMore(){
    	
    	if(null != mLoadMoreItemsTask){
    		
    		// cancel(true) may interrupt the worker. onCancelled then clears the flag and the task
    		// reference, so a later startLoadMore can run again.
    		mLoadMoreItemsTask.cancel(true);
    	}
    }
    
    

    
    
    public boolean isLoadingMore(){
		return isLoadingMore;
	}
    

    //是否有更多项目数据
    public boolean hasMoreData(int firstVisibleItem, int visibleItemCount, int totalItemCount){
    	
    	return false;	//默认没有更多数据
    }
    
    //进行加载更多数据
    public List doloadMoreItems(int firstVisibleItem, int visibleItemCount, int totalItemCount){
    	
    	return null;	//默认不加载任何项
    }
    
    
    
    private void mergeListData(List moreList){
    	
    	// Items are appended in order; a null result adds nothing.
    	if(null != moreList){
    		
    		final int size = moreList.size();
    		
    		for(int i = 0; i < size; i ++){
    			
    			this.dataList.add(moreList.get(i));
    		}
    	}
    }
    
    
    public void setFooterChannel(ImageListViewFooterChannel channel){
    	
    	mFooterChannel = channel;
    }
    
    
    
    

	@Override
	public int getCount() {
		
		// dataList must be non-null, because the count and the item lookups read it directly.
		return getDataList().size();
	}


	@Override
	public Object getItem(int position) {
		
		return getDataList().get(position);
	}


	@Override
	public long getItemId(int position) {
		
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Passes the row's data item along, so subclasses do not have to look it up.
		return getView(position,convertView, parent, getItem(position));
	}

}
