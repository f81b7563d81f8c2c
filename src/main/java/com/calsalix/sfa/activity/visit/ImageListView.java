/*
 * A ListView that drives an ImageListViewAdapter's background image loading from its scroll state
 * and asks the adapter for more rows when the end is reached. setAdapter accepts only that adapter
 * type, registers this view as the adapter's footer channel and starts loading images for the
 * first ten rows. onScroll records the visible window. onScrollStateChanged uses that window to
 * stop loading while the list moves, to queue only the visible rows once it comes to rest, and to
 * start a load-more when the last row is visible. The adapter shows and hides the footer through
 * this view while extra rows are fetched.
 */
package com.calsalix.sfa.activity.visit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 当ListView的View项目中包含图片时使用此ListView能保证fling的流畅性
 * 
 * 
 * 此ListView支持到达最后一项时加载更多项目
 * 
 * 
 * 注意:
 * 
 * 本ListView只支持ImageListViewAdapter的子类
 * 
 * 
 */



public class ImageListView extends ListView 
implements AbsListView.OnScrollListener,AdapterView.OnItemSelectedListener,ImageListViewAdapter.ImageListViewFooterChannel,View.OnTouchListener {

	/**
	 * Last state received by onScrollStateChanged; onTouch reads it so it does not interfere with
	 * a fling.
	 */
	private int scrollState;
	
	
	
	private ImageListViewAdapter mAdapter;
    
	/**
	 * Visible window from the latest onScroll call. The state, selection and refresh paths reuse
	 * it because they receive no positions of their own. All three start at zero.
	 */
	private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private int mTotalItemCount;
    
    /**
     * Kept by addFooterView so the footer can be removed and put back later.
     */
    private View mFooterView;
    
    
    public ImageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
    
    
    public ImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
    
    
    public ImageListView(Context context) {
		super(context);
		
		init(context);
	}
    
    
    /**
     * Registers this view as its own scroll and selection listener. Transcript mode normal makes
     * the list follow rows that are appended while it is already at the bottom.
     */
    private void init(Context context){
    	
    	setOnScrollListener(this);
    	
    	setOnItemSelectedListener(this);
    	
    	setVerticalFadingEdgeEnabled(false);
    	
        setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
    	
    }
    
    
    
    
    @Override
    public void setAdapter(ListAdapter adapter) {

    	
    	if(null == adapter){
    		throw new IllegalArgumentException("Adapter can not be null");
    	}
    	
    	//本ListView只支持ImageListViewAdapter的子类adapter
    	if(adapter instanceof ImageListViewAdapter){
    		
    		// The adapter is installed first, then wired up. Because no onScroll data exists yet,
    		// the first queue covers positions 0 to 9, and initLoadQueue skips any of these past
    		// the end of a shorter list.
    		super.setAdapter(adapter);
    		
    		this.mAdapter = (ImageListViewAdapter) adapter;
    		
    		mAdapter.setFooterChannel(this);	//通过这个通道与adapter通信
    		
    		//初始化加载队列
    		mAdapter.initLoadQueue(0, 10);
    		
    		//启动图片加载任务

    		mAdapter.startImageLoadTask();
    		
    		// The list starts with the footer removed; showFooterView brings it back only during a
    		// load-more.
    		hideFooterView();
    		
    	}else{
    		throw new IllegalArgumentException("This adapter must be the subClass of ImageListViewAdapter");
    	}
    
    }
    
    
    
    
    
    @Override
    public void addFooterView(View v) {
    	
    	super.addFooterView(v);
    	
    	this.mFooterView = v;
    	
    }
    
    
    @Override
    public void hideFooterView(){
    	// The footer-count check avoids removing a footer that is not attached.
    	if(null != mFooterView && getFooterViewsCount() > 0){
    		removeFooterView(mFooterView);
    	}
    }
    
    
    @Override
    public void showFooterView(){
    	
    	// The count check keeps a second load-more from adding the footer twice. The
    	// three-argument addFooterView is the superclass overload, so mFooterView is left as it
    	// is. setSelection then scrolls to the last position.
    	if(null != mFooterView && getFooterViewsCount() == 0){
    		
    		addFooterView(mFooterView,null,true);
    		
    		//滚动到最后项
    		setSelection(getCount() - 1);
    	}
    }
    
    
    
    
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// When selection reaches the last position, for example through key navigation, a
		// load-more starts using the window cached by onScroll.
		ImageListViewAdapter adapter = this.mAdapter;
		
		final int count = getCount();
		
		//判断是滚动到底部
		if(position == count - 1){
			
		    //加载更多
		    adapter.startLoadMore(mFirstVisibleItem, mVisibleItemCount, mTotalItemCount);	
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	
		// This only stores the window; no loading happens here, which keeps per-frame scrolling
		// cheap.
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;
		
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Saved for onTouch.
		this.scrollState = scrollState;
		
		//本ListView只支持ImageListViewAdapter的子类adapter
		ImageListViewAdapter adapter = this.mAdapter;
		
		if(null != adapter){
			
			// While the list moves, pending image paths are dropped and the worker is cancelled,
			// so rows that fly past are never decoded; only a fling turns smooth mode on. At rest,
			// only the visible rows are queued, and reaching the bottom also starts a load-more.
			if(OnScrollListener.SCROLL_STATE_FLING == scrollState ||
					OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState){
				
				if(OnScrollListener.SCROLL_STATE_FLING == scrollState){
					
					//启用平滑模式
					adapter.enableSmoothMode(true);
					
				}else if(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState){					
					
					adapter.enableSmoothMode(false);
				}
				
				//清空图片加载任务队列
				adapter.clearTaskQueue();
				
				//停止图片加载任务
				adapter.stopImageLoadTask();
				
			}else if(OnScrollListener.SCROLL_STATE_IDLE == scrollState){
				
				//关闭平滑模式
				adapter.enableSmoothMode(false);
				
				//根据目前可见项初始化加载队列
				adapter.initLoadQueue(mFirstVisibleItem, mVisibleItemCount);
				
				//启动图片加载任务
			    adapter.startImageLoadTask();
			    

			    //判断是滚动到底部
			    if(isScrollToBottom()){
			    	
			    	//加载更多
			    	adapter.startLoadMore(mFirstVisibleItem, mVisibleItemCount, mTotalItemCount);
			    }
			}
		}
		
	}
	
	
	/**
	 * Forces the visible images to load again. The cache is emptied under the same lock the worker
	 * thread uses, then the visible window is queued and a new load task is started.
	 */
	public void refreshAdapter(){
		
		//本ListView只支持ImageListViewAdapter的子类adapter
		ImageListViewAdapter adapter = this.mAdapter;
		
		if(null != adapter){
			
			//清空已载入的图片
			synchronized (adapter.imageCache) {
				adapter.imageCache.clear();
			}
			
			//关闭平滑模式
			adapter.enableSmoothMode(false);
			
			//根据目前可见项初始化加载队列
			adapter.initLoadQueue(mFirstVisibleItem, mVisibleItemCount);
			
			//启动图片加载任务
			adapter.startImageLoadTask();
		}
	}
	
	
	/**
	 * Example: first visible 20, visible count 5 and a count of 25 gives true, because the last
	 * row is on screen.
	 */
	private boolean isScrollToBottom(){
    	
		//最后可见项索引值 + 1 == adapter.getCount()
		return (mFirstVisibleItem + mVisibleItemCount == this.getCount());
    }


	/**
	 * A move outside a fling reloads the visible images and returns true, which consumes the event
	 * so the list's own touch handling does not see it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		//触摸移动且不处于fling状态时，重新加载可见项图片并消费该事件
		if(MotionEvent.ACTION_MOVE == event.getAction() && scrollState != OnScrollListener.SCROLL_STATE_FLING){
			
	    	refreshAdapter();
			
			return true;
		}
		
		return false;
	}

	
	
	
}
