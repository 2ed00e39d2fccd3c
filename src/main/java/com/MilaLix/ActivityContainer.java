/*
 * Hosts a tab bar of four text buttons and shows the chosen child activity inside the rlContainer
 * layout, using the LocalActivityManager that ActivityGroup provides. onCreate binds the buttons
 * and then opens the device-list tab by default. Each click goes through OnToolBoxClick. It
 * repaints every button black, starts the target activity under a fixed id, swaps that activity's
 * window into the container and paints the clicked button gray. The static CurrentView records
 * which tab is shown, and onStart resets SHOW_VIEW to -1 each time the group starts.
 */
package com.MilaLix;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityContainer extends ActivityGroup {
    /**
     * Tab indexes: OnToolBoxClick switches on them and CurrentView holds one of them.
     */
    private static final int DeviceList = 0;
    private static final int VideoList = 1;
    private static final int PhotoList = 2;
    private static final int ABOUT = 3;
    public static final String ACTION_SEARCH = "search";
    public static final int SEARCH_LIVE = 4;
    public static final int SEARCH_VOD = 5;
    public static final int RESET_LIVE = 6;
    public static final int RESET_VOD = 7;
    public static final int SHOW_OPTION = 8;
    public static final int SHOW_ABOUT = 9;
    /**
     * Static, so it outlives this instance; onStart puts it back to -1.
     */
    public static int SHOW_VIEW = -1;
    /**
     * Starts at DeviceList because onCreate opens that tab first.
     */
    public static int CurrentView = DeviceList;
	private TextView Devicelist_Text;
	private TextView Videolist_Text;
	private TextView Photolist_Text;
	private TextView About_Text;
	public int SearchSource = -1;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_container);
        
        // Must run before ShowListActivity, which uses the button fields through ResetBackground
        // and the tv comparisons.
        InitView();
        
        RegisterReceiver();
        // Opens the device-list tab at start with pid "0" and level 1, the same arguments a click
        // on that button passes.
        ShowListActivity("SearchLive",AndroidV2history .class,"0",1,"",Devicelist_Text);
        System.out.println("ActivityContainer：Create");
    }
    
    private void RegisterReceiver()
    {
    }
    
    private void ResetView(String id,Class<?> c,TextView tv)
    {
    	ResetBackground();
    	ShowActivity(id,c);
    	Drawable drawable=this.getResources().getDrawable(R.drawable.toolbox_gray_background);
    	tv.setBackgroundDrawable(drawable);
    }
    
    private void InitView()
    {
    	Devicelist_Text = this.findViewById(R.id.btnLive);
    	Videolist_Text = this.findViewById(R.id.btnVod);
    	Photolist_Text = this.findViewById(R.id.btnOption);
    	About_Text = this.findViewById(R.id.btnAbout);
    	Devicelist_Text.setOnClickListener(new OnToolBoxClick(DeviceList));
    	Videolist_Text.setOnClickListener(new OnToolBoxClick(VideoList));
    	Photolist_Text.setOnClickListener(new OnToolBoxClick(PhotoList));
    	About_Text.setOnClickListener(new OnToolBoxClick(ABOUT));
    }
    /**
     * Embeds target under id, passing no extras; button colours are left to the caller.
     */
    private void ShowActivity(String id ,Class<?> target)
    {
    	Intent intent = new Intent(this, target);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    RelativeLayout r = this.findViewById(R.id.rlContainer);
	    // Clearing first keeps only one child window in the container at a time.
	    r.removeAllViews();
	    // The returned window's decor view holds the child activity's whole UI, so adding it below
	    // embeds that activity in this screen.
	    Window window = getLocalActivityManager().startActivity(id,intent);
	    r.addView(window.getDecorView());
    }
    /**
     * Embeds ca like ShowActivity but passes value, Modify and title as the extras "pid", "level"
     * and "key", then highlights tv. CurrentView changes here only for the device and video
     * buttons; for the photo button it keeps whatever the caller set.
     */
    private void ShowListActivity(String id ,Class<?> ca,String value,int Modify,String title,TextView tv)
    {
    	Intent intent = new Intent(this, ca);
    	intent.putExtra("pid", value);
    	intent.putExtra("level", Modify);
    	intent.putExtra("key", title);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    RelativeLayout r = this.findViewById(R.id.rlContainer);
	    r.removeAllViews();
	    Window window = getLocalActivityManager().startActivity(id,intent);
	    r.addView(window.getDecorView());
	    
	    // Everything goes black first, so only tv ends up gray.
	    ResetBackground();
		Drawable drawable=this.getResources().getDrawable(R.drawable.toolbox_gray_background);
		tv.setBackgroundDrawable(drawable);
		if(tv == Devicelist_Text)
    	{
			CurrentView = DeviceList;
    	}
		else if(tv == Videolist_Text)
    	{
			CurrentView = VideoList;
    	}
    }
    private void ShowSearchActivity(String id ,Class<?> ca,String value)
    {
    	Intent intent = new Intent(this, ca);
    	intent.putExtra("key", value);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    RelativeLayout r = this.findViewById(R.id.rlContainer);
	    r.removeAllViews();
	    Window window = getLocalActivityManager().startActivity(id,intent);
	    r.addView(window.getDecorView());
    }
	
	/**
	 * One drawable is shared by all four buttons; callers then gray the active one.
	 */
	private void ResetBackground() 
	{ 
		Drawable drawable=this.getResources().getDrawable(R.drawable.toolbox_black_background);
		Devicelist_Text.setBackgroundDrawable(drawable); 
		Videolist_Text.setBackgroundDrawable(drawable);
		Photolist_Text.setBackgroundDrawable(drawable);
		About_Text.setBackgroundDrawable(drawable);
	}
    
    /**
     * One listener per button; action holds the tab index passed in by InitView.
     */
    class OnToolBoxClick implements View.OnClickListener
	{
    	private int action = -1;
    	public OnToolBoxClick(int act)
    	{
    		action = act;
    	}
		public void onClick(View v) 
		{
			ResetBackground();
			
			TextView tv = (TextView)v;
			// Set before the switch, so ABOUT is recorded as 3 too, even though ShowActivity does
			// not touch CurrentView.
			CurrentView = action;
			switch(action)
			{
			case DeviceList:
				ShowListActivity("SearchLive",AndroidV2history.class,"0",1,"",Devicelist_Text);
				break;
			case VideoList:
				// All three list tabs start under the id "SearchLive"; they differ only in target
				// class and extras, here pid "" and level 0.
				ShowListActivity("SearchLive",VideoActivity.class,"",0,"",Videolist_Text);
				break;
			case PhotoList:
				ShowListActivity("SearchLive",PhotoActivity.class,"",0,"",Photolist_Text);
				break;
			case ABOUT:
				ShowActivity("MainAbout",AndroidV2About.class);
				break;
			default:
				break;
			}
			// For the list tabs ShowListActivity already grayed the button; the ABOUT tab depends
			// on this line alone.
			Drawable drawable=ActivityContainer.this.getResources().getDrawable(R.drawable.toolbox_gray_background);
			tv.setBackgroundDrawable(drawable);
		}  
	}
    @Override
    public boolean onSearchRequested()
    {
    		// Returning false reports that no search was started, so the search key opens nothing
    		// here.
    		return false;
}
    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent msg) 
	    {
	    	boolean ret;
			// Back finishes the whole group instead of reaching the embedded child; returning true
			// marks the key as handled.
			if (keyCode == KeyEvent.KEYCODE_BACK) 
			{
				System.out.println("ActivityContainer我收到返回键");
				finish();
				ret = true;
			} 
			else 
			{
				ret = super.onKeyDown(keyCode, msg);
			}			
			return ret;
	    }
	    @Override
	    protected void onPause() 
	    {
	    	super.onPause();
	    }
	    @Override
	    protected void onStart() 
	    {
	    	// Runs on every start, including a return from another activity.
	    	SHOW_VIEW = -1;
	    	System.out.println("恢复为被始化值");
            super.onStart(); 
	    }
	    @Override
	    protected void onStop() 
	    {
	        super.onStop();
	    }
	    @Override
	    protected void onRestart() 
	    {
	    	System.out.println("ActivityContainer：onRestart在这个事件中重新注册");
	    	 RegisterReceiver();
	    	super.onRestart();
	    }
}
