/*
 * Shows up to four live video players in a two-by-two grid and drives them from one control panel
 * that acts on whichever pane is selected. Each pane pairs an MEPlayerCore with a Record. onCreate
 * loads a history list and a favorites list from the XML files named in StreamData and initializes
 * the players from the favorites. It also wires the buttons and starts a thread that posts each
 * player's state to a Handler every 500 ms; the Handler updates the status bar and stops or
 * restarts players on errors. CurrentSelectPlayer, mGroupNbr and Player_Chanel are shared by the
 * buttons, onTouch and onActivityResult, and the exit dialog saves the favorites before killing
 * the process.
 */
package com.MilaLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MilaLix.History.ReadXML;
import com.MilaLix.History.Record;
import com.MilaLix.History.WriteXML;
import com.MilaLix.MEPlayerLayer.MEPlayerCore;
import com.MilaLix.MESourceLayer.SDKError;
import com.MilaLix.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class AndroidV2 extends Activity implements OnClickListener,
		ImageView.OnTouchListener {
	/**
	 * Command codes passed as the first argument of MEPlayerCore.SetPtz. PTZ_List uses them in the
	 * same order as the button ids in IButtonPtz_List.
	 */
	public static final byte ACTION_ZOOMReduce = 5;
	public static final byte ACTION_ZOOMADD = 6;
	public static final byte ACTION_FOCUSADD = 7;
	public static final byte ACTION_FOCUSReduce = 8;
	public static final byte MD_STOP = 0;
	public static final byte MD_UP = 9;
	public static final byte MD_DOWN = 10;
	public static final byte MD_LEFT = 11;
	public static final byte MD_RIGHT = 12;
	public static final byte ACTION_Circle_Add = 13;
	public static final byte ACTION_Circle_Reduce = 14;
	public static final byte ACTION_PRESET = 15;
	public static final byte ACTION_PREVIEW = 16;
	public static final byte ACTION_PTZAUTO = 17;
	public static final byte ACTION_PTZAUTO_STOP = 18;
	/**
	 * Request codes for startActivityForResult. onActivityResult reconfigures a pane for
	 * RESULT_MangerDeviceList and only logs RESULT_SNAP.
	 */
	public static final int RESULT_HISTORY = 1;
	public static final int RESULT_MangerDeviceList = 2;
	public static final int RESULT_SNAP = 5;

	/**
	 * Static values that each PTZ button press overwrites from the m_data and m_speed fields;
	 * PtzSpeed starts at 16 until the first press.
	 */
	private static int Ptzdata = 0;
	private static int PtzSpeed = 16;

	/**
	 * The status thread posts messages only while this is true. It is cleared before the
	 * device-list or history screen opens and set again in onActivityResult, so polling pauses
	 * while this activity is covered.
	 */
	public static boolean IsinPlayerView=true;
	
	private Button BtnmFull, BtnmGroup, BtnmGroup_Back,BtnmPause, BtnmPlay, BtnmSnap,BtnmVideo,BtnmHold;
	private Button mGotoPtz, mBackfromPtz, BtnmSettings;
	private ImageButton mAbout;
	private TextView mTitle;
	private EditText m_data, m_speed;
	private LinearLayout TitleLinear,StatuLinear,mCLinear,mPlayLinear,PlayFourViewLinear;
	private RelativeLayout controllinear_1, controllinear_2;
	/**
	 * Channel buttons per page. Channel c appears on page c / 4 at button c % 4 with label c + 1;
	 * for example, channel 9 is on page 2 at button 1, labelled 10.
	 */
	int ChannelNumEveryGroup = 4;
	/**
	 * Per-player paging state indexed like mPlayerCore: the page shown, the page count, and the
	 * channel count (24 until a record is loaded).
	 */
	int[] mGroupNbr = new int[4];
	int[] GroupNum = new int[4];
	int[] ChannelNum = new int[4];
	/**
	 * The fourteen PTZ buttons; index i here, in PTZ_List and in IButtonPtz_List all refer to the
	 * same button.
	 */
	private Button[] mCHPtz = new Button[14];
	private Button[] mCHChanel = new Button[ChannelNumEveryGroup];
	private int[] PTZ_List = { MD_UP, MD_DOWN, MD_LEFT, MD_RIGHT,ACTION_ZOOMADD, ACTION_ZOOMReduce, ACTION_FOCUSADD,ACTION_FOCUSReduce, ACTION_Circle_Add, ACTION_Circle_Reduce,ACTION_PTZAUTO, ACTION_PRESET, ACTION_PREVIEW,ACTION_PTZAUTO_STOP };
	private int[] IButtonPtz_List = { R.id.btnptzup, R.id.btnptzdown,R.id.btnptzleft, R.id.btnptzright, R.id.btnptzzoomin,
			R.id.btnptzzoomout, R.id.btnptzfocusin, R.id.btnptzfocusout,R.id.btnptzciclein, R.id.btnptzcicleout,
			R.id.btnptzok, R.id.btnptzpreset, R.id.btnptzpreview,R.id.btnptzstop};
	private int[] IButtonChanel_List = { R.id.ch11, R.id.ch12, R.id.ch13,R.id.ch14 };
	/**
	 * Normal and highlighted backgrounds, indexed by button position rather than by channel
	 * number.
	 */
	private int[] IChanelButton_List = { R.drawable.channel_1,
			R.drawable.channel_2, R.drawable.channel_3, R.drawable.channel_4 };
	private int[] IChanelButtonSel_List = { R.drawable.channel_1_1,
			R.drawable.channel_2_1, R.drawable.channel_3_1,
			R.drawable.channel_4_1 };
	/**
	 * Value onTouch returns for a channel button: false on a press, true on a release.
	 */
	public boolean flag = false;
	public short CurrentChannel = 0;

	/**
	 * The four video panes and the frames around them. A frame's background marks its state:
	 * fourview_1 for the selected pane, fourview_0 for the others, fourview_2 when only one pane
	 * is on screen.
	 */
	public ImageView[] mImageView = new ImageView[4];
	private LinearLayout[] ImageLinearLayout = new LinearLayout[4];
	/**
	 * The two rows of the grid; panes 0 and 1 sit in row 0 and panes 2 and 3 in row 1, which is
	 * why a single-pane view hides the other row.
	 */
	private LinearLayout[] LinearLayout_Group=new LinearLayout[2];
	
	/**
	 * When an entry is null or not running, onTouch swaps the frame background; a running
	 * animation keeps its background.
	 */
	public AnimationDrawable[] rocketAnimation = new AnimationDrawable[4];

	/**
	 * Parallel per-pane arrays: index i holds the player, channel, frame rate, title and record
	 * for pane i.
	 */
	public MEPlayerCore[] mPlayerCore = new MEPlayerCore[4];
	public int[] Player_Chanel = new int[4];
	public int[] FrameRate = new int[4];
	public String[] Player_Title = new String[4];
	public Record[] CurrentRecord = new Record[4];
	/**
	 * Pane that every button command acts on. It changes only when a pane is touched outside the
	 * PTZ view.
	 */
	int CurrentSelectPlayer = 0;
	int screenWidth =0 ;
	int screenHeight=0;
	
	/**
	 * Created in onCreate before the status thread starts, so the thread never posts to a null
	 * handler. ThreadisTrue is volatile so the polling thread sees the false written by onDestroy
	 * or the exit dialog.
	 */
	private Handler myhandler = null;
	private volatile boolean ThreadisTrue = false;
	/**
	 * True while the PTZ panel is shown; it blocks pane selection in onTouch and makes the back
	 * key return to the grid.
	 */
	private boolean IsinPtzview = false;
	public TextView mStatusBar;
	
	public int curposx=0;
	public int curposy=0;
	public int curposindex=0;
	public int curposindexy=0;
    
	/**
	 * Double-tap detection state used by onTouch: the tap count, the pane last tapped, and the
	 * times of the first and second taps.
	 */
	int count =0;        //count of the click times for switch to full screen
       int whichView=0;//which player screen been choose
     long firClick=0;
     long secClick=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts locked to portrait. The Handler unlocks rotation once a player reports playing
		// and locks it again when no player is playing.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);

		BtnmPlay = findViewById(R.id.btnplay);
		BtnmPause = findViewById(R.id.btnpause);
		BtnmSnap = findViewById(R.id.btnsnap);
		BtnmVideo = findViewById(R.id.btnvideosnap);
		BtnmHold= findViewById(R.id.btnHold);
		BtnmSettings = findViewById(R.id.settings);
		BtnmGroup = findViewById(R.id.group_right);
		BtnmGroup_Back = findViewById(R.id.group_left);
		mAbout = findViewById(R.id.about);
		mTitle = findViewById(R.id.maintitlebar);
		m_data = findViewById(R.id.m_data);
		m_speed = findViewById(R.id.m_speed);
		mCLinear = findViewById(R.id.controllinear);
		mPlayLinear = findViewById(R.id.playerlinear);
		PlayFourViewLinear= findViewById(R.id.Linear_Fourview);
		StatuLinear= findViewById(R.id.Statulinear);
		TitleLinear= findViewById(R.id.Titilelinear);
		controllinear_1 = findViewById(R.id.controllinear_1);
		controllinear_2 = findViewById(R.id.controllinear_2);
		mImageView[0] = findViewById(R.id.imageview);
		mImageView[1] = findViewById(R.id.imageview1);
		mImageView[2] = findViewById(R.id.imageview2);
		mImageView[3] = findViewById(R.id.imageview3);
		ImageLinearLayout[0]= findViewById(R.id.LinearLayout_Image0);
		ImageLinearLayout[1]= findViewById(R.id.LinearLayout_Image1);
		ImageLinearLayout[2]= findViewById(R.id.LinearLayout_Image2);
		ImageLinearLayout[3]= findViewById(R.id.LinearLayout_Image3);
		LinearLayout_Group[0]= findViewById(R.id.LinearLayout_Group0);
		LinearLayout_Group[1]= findViewById(R.id.LinearLayout_Group1);
		mBackfromPtz = findViewById(R.id.btnBack);
		mGotoPtz = findViewById(R.id.btnptz);
		// Pane 0 starts framed as selected, matching the initial CurrentSelectPlayer of 0.
		ImageLinearLayout[0].setBackgroundResource(R.drawable.fourview_1);
		ImageLinearLayout[1].setBackgroundResource(R.drawable.fourview_0);
		ImageLinearLayout[2].setBackgroundResource(R.drawable.fourview_0);
		ImageLinearLayout[3].setBackgroundResource(R.drawable.fourview_0);
		mStatusBar= findViewById(R.id.statusbar);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight(); 
		
		// Panes, channel buttons and PTZ buttons all report through onTouch rather than click
		// listeners, so one method handles selection, channel changes and press-and-release PTZ
		// moves.
		for(int i=0; i<4; i++){
			mImageView[i].setVisibility(View.VISIBLE);
            mImageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView[i].setClickable(true);
            mImageView[i].setOnTouchListener(this);
		}
		for (int i = 0; i < ChannelNumEveryGroup; i++) {
			mCHChanel[i] = findViewById(IButtonChanel_List[i]);
			// Provisional labels 1 to 4, shown before any player's page is known.
			mCHChanel[i].setText(String.valueOf(i + 1));
			mCHChanel[i].setOnTouchListener(this);
		}

		for (int i = 0; i < 14; i++) {
			mCHPtz[i] = findViewById(IButtonPtz_List[i]);
			mCHPtz[i].setOnTouchListener(this);
		}

		try {
			// The history file is created empty if it is missing. Otherwise its first record fills
			// the StreamData connection fields that the device-list screen works from.
			File inputFile = new File(StreamData.RecordXmlname);  
			if (!inputFile.exists()) {  
				inputFile.createNewFile();  
			} else {
				FileInputStream inputStream = new FileInputStream(inputFile);
				StreamData.myHistoryRecList = ReadXML.ReadoutXML(inputStream);
				if (StreamData.myHistoryRecList.size() > 0) {
					StreamData.ADDRESS = StreamData.myHistoryRecList.get(0).getAd();
					StreamData.PORT = StreamData.myHistoryRecList.get(0).getPt();
					StreamData.USERID = StreamData.myHistoryRecList.get(0).getUn();
					StreamData.PASSWORD = StreamData.myHistoryRecList.get(0).getPw();
					StreamData.SHOWNAME = StreamData.myHistoryRecList.get(0).getSn();
					StreamData.MaxChannel = StreamData.myHistoryRecList.get(0).getMC();
					StreamData.FrameRate=StreamData.myHistoryRecList.get(0).getFr();
				}
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// StreamData keeps a reference to this activity as its context.
		StreamData.mContext = this; 
		try {
			// The flag is set before the status thread is created at the end of onCreate. Each
			// pane first gets one page, 24 channels and a fresh Record; the favorites file may
			// then replace the records.
			ThreadisTrue = true;
			for (int i = 0; i < 4; i++) {
				mGroupNbr[i] = 0;
				GroupNum[i] = 1;
				ChannelNum[i] = 24;
				mPlayerCore[i] = new MEPlayerCore();
				CurrentRecord[i] = new Record();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		try {
			// Favorite j fills pane j. Panes past the end of the list keep their default Record,
			// and the list itself is what saveFavoriteRecord writes back on exit.
			File inputFile = new File(StreamData.FavoriteXmlname); 
			if (!inputFile.exists()) {  
				inputFile.createNewFile();  
			} else {
				FileInputStream inputStream = new FileInputStream(inputFile);
				StreamData.myFavoriteRecList = ReadXML.ReadoutXML(inputStream);
				for (int j = 0; j < StreamData.myFavoriteRecList.size(); j++) {
					// The pane and the list now share the same Record object, so later edits to
					// CurrentRecord fields, such as a channel change, reach the list that is
					// saved.
					CurrentRecord[j] = StreamData.myFavoriteRecList.get(j);
				}
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < 4; i++) {
			// Port, CurrentC, FrameRate and MaxChannel are stored as strings and parsed here
			// outside any try block. They must hold decimal integers, or the NumberFormatException
			// ends onCreate.
			mPlayerCore[i].Init(CurrentRecord[i].Address, Integer
					.parseInt(CurrentRecord[i].Port),
					CurrentRecord[i].UserName, CurrentRecord[i].Password);
			Player_Chanel[i] = Integer.parseInt(CurrentRecord[i].CurrentC);
			FrameRate[i]=Integer.parseInt(CurrentRecord[i].FrameRate);
			mPlayerCore[i].SetFrameRate(FrameRate[i]);
			ChannelNum[i] = Integer.parseInt(CurrentRecord[i].MaxChannel);
			// Ceiling division into pages of four: 24 channels give (24 + 3) / 4 = 6 pages, and 10
			// channels give 13 / 4 = 3 pages.
			GroupNum[i]=(ChannelNum[i]+(ChannelNumEveryGroup-1))/ChannelNumEveryGroup;
			Player_Title[i] = CurrentRecord[i].ShowName;
		}

		// seed an empty favorite list with the current records
		if (StreamData.myFavoriteRecList.size() == 0) {
			// Appending the four pane records makes them the list entries, so the first save on
			// exit records all four panes.
			for (int i = 0; i < 4; i++) {
				StreamData.myFavoriteRecList.add(StreamData.myFavoriteRecList.size(),
						CurrentRecord[i]);
			}
		}

		if (mTitle != null) {
			mTitle.setText(Player_Title[0]);
		}
		// Selects the page that contains the selected player's channel. For example, channel 6
		// gives page 1 and highlights button 6 % 4 = 2.
		mGroupNbr[CurrentSelectPlayer] = Player_Chanel[CurrentSelectPlayer] / ChannelNumEveryGroup;
		for (int i = 0; i < ChannelNumEveryGroup; i++) {
			mCHChanel[i].setBackgroundResource(IChanelButton_List[i]);
		}
		int SelectChanel = Player_Chanel[CurrentSelectPlayer] % ChannelNumEveryGroup;
		mCHChanel[SelectChanel]
		        .setBackgroundResource(IChanelButtonSel_List[SelectChanel
						% ChannelNumEveryGroup]);
		
		// Ignored while the selected player is on hold. The chosen device comes back through
		// onActivityResult under RESULT_MangerDeviceList.
		BtnmSettings.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!mPlayerCore[CurrentSelectPlayer].GetIsHold()){
				Intent DeviceListview = new Intent(AndroidV2.this,ActivityContainer.class);
				IsinPlayerView=false;
				startActivityForResult(DeviceListview, RESULT_MangerDeviceList);
				}
			}
		});

		BtnmPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPlayerCore[CurrentSelectPlayer]
						.Player_Start(
								Player_Chanel[CurrentSelectPlayer],
								mImageView[CurrentSelectPlayer],
								CurrentSelectPlayer);
			}
		});

		// Stops only a player that is currently playing; any other state leaves the click with no
		// effect.
		BtnmPause.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
					if (mPlayerCore[CurrentSelectPlayer].GetPlayerState() == SDKError.Statue_PLAYING) {
						mPlayerCore[CurrentSelectPlayer].Player_Stop();
					}
			}
		});
	
		// A snapshot needs a playing, unheld player and mounted external storage. The player is
		// only flagged to capture, and the toast appears before any file exists. While on hold the
		// click does nothing.
		BtnmSnap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(GetPlayerState(CurrentSelectPlayer)==SDKError.Statue_PLAYING){
					if(!mPlayerCore[CurrentSelectPlayer].GetIsHold()){
						 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							 mPlayerCore[CurrentSelectPlayer].SetSnapPicture(true);	
				        		Toast.makeText(AndroidV2.this, R.string.savetips, 0).show(); 
				        	} else {
				        		Toast.makeText(AndroidV2.this, R.string.NoSdcard, 0).show(); 
				        	}
					}
				}else{
					Toast.makeText(AndroidV2.this, R.string.nopictips, 0).show();
				}
			}

		});
		
		// Turning recording off is allowed in any play state, but turning it on needs a playing
		// player and mounted storage. The Handler also redraws this button every tick from
		// GetIsSnapVideo.
		BtnmVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mPlayerCore[CurrentSelectPlayer].GetIsHold()) {
				if(mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()){
					mPlayerCore[CurrentSelectPlayer].SetSnapVideo(false);	
					BtnmVideo.setBackgroundResource(R.drawable.videosnap);
				}else{
					if(GetPlayerState(CurrentSelectPlayer)==SDKError.Statue_PLAYING){
						 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							 mPlayerCore[CurrentSelectPlayer].SetSnapVideo(true);	
							 BtnmVideo.setBackgroundResource(R.drawable.videosnap_on);
				        	} else {
				        		Toast.makeText(AndroidV2.this, R.string.NoSdcard, 0).show(); 
				        	}
					}else{
						Toast.makeText(AndroidV2.this, R.string.nopictips, 0).show();
					}
				}
				}
			}
	    });
		
		// Hold cannot be toggled while video is being recorded. Turning hold on needs a playing
		// player; turning it off has no condition.
		BtnmHold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()){
					openOptionsDialog(getResources().getString(
							R.string.HoldErro));
				}else{
				if(mPlayerCore[CurrentSelectPlayer].GetIsHold()){
					mPlayerCore[CurrentSelectPlayer].SetIsHold(false);
					BtnmHold.setBackgroundResource(R.drawable.hold);
				}else{
					if(GetPlayerState(CurrentSelectPlayer)==SDKError.Statue_PLAYING){
						
						mPlayerCore[CurrentSelectPlayer].SetIsHold(true);
						BtnmHold.setBackgroundResource(R.drawable.holdon);
					}else{
						Toast.makeText(AndroidV2.this, R.string.nopictips, 0).show();
					}
				}
				}
			}
	    });
		
		
		// Finds the current page in the loop and advances it modulo the page count; with 6 pages,
		// page 5 wraps to 0. The labels become the new page's channel numbers, and a button is
		// highlighted only if the page contains the player's channel. Paging does not change the
		// channel.
		BtnmGroup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mPlayerCore[CurrentSelectPlayer].GetIsHold()) {
					for (int i = 0; i < GroupNum[CurrentSelectPlayer]; i++) {
						if (GroupNum[CurrentSelectPlayer] == 1) {
							mGroupNbr[CurrentSelectPlayer] = 0;
						}
						if (i == mGroupNbr[CurrentSelectPlayer]) {
							mGroupNbr[CurrentSelectPlayer] = (mGroupNbr[CurrentSelectPlayer] + 1)
									% GroupNum[CurrentSelectPlayer];
							if (mGroupNbr[CurrentSelectPlayer] > GroupNum[CurrentSelectPlayer] - 1) {
								mGroupNbr[CurrentSelectPlayer] = 0;
							}
							for (int j = 0; j < ChannelNumEveryGroup; j++) {
								int ActiveChannel = ChannelNumEveryGroup
										* mGroupNbr[CurrentSelectPlayer] + j;
								mCHChanel[j].setText(String.valueOf(
										ActiveChannel + 1));
								mCHChanel[j]
										.setBackgroundResource(IChanelButton_List[j
												% ChannelNumEveryGroup]);
								if (mGroupNbr[CurrentSelectPlayer] == Player_Chanel[CurrentSelectPlayer] / ChannelNumEveryGroup
										&& j == Player_Chanel[CurrentSelectPlayer] % ChannelNumEveryGroup) {
									mCHChanel[j]
											.setBackgroundResource(IChanelButtonSel_List[j]);
								}
							}
							return;
						}
					}
				}
			}
		});

		// Java's remainder keeps the sign, so page 0 gives (0 - 1) % 6 = -1, and the check below
		// wraps it to page 5.
		BtnmGroup_Back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mPlayerCore[CurrentSelectPlayer].GetIsHold()) {
					for (int i = 0; i < GroupNum[CurrentSelectPlayer]; i++) {
						if (GroupNum[CurrentSelectPlayer] == 1) {
							mGroupNbr[CurrentSelectPlayer] = 0;
						}
						if (i == mGroupNbr[CurrentSelectPlayer]) {
							mGroupNbr[CurrentSelectPlayer] = (mGroupNbr[CurrentSelectPlayer] - 1)
									% GroupNum[CurrentSelectPlayer];
							if (mGroupNbr[CurrentSelectPlayer] < 0) {
								mGroupNbr[CurrentSelectPlayer] = GroupNum[CurrentSelectPlayer] - 1;
							}
							for (int j = 0; j < ChannelNumEveryGroup; j++) {
								int ActiveChannel = ChannelNumEveryGroup
										* mGroupNbr[CurrentSelectPlayer] + j;
								mCHChanel[j].setText(String.valueOf(
										ActiveChannel + 1));
								mCHChanel[j]
										.setBackgroundResource(IChanelButton_List[j
												% ChannelNumEveryGroup]);
								if (mGroupNbr[CurrentSelectPlayer] == Player_Chanel[CurrentSelectPlayer] / ChannelNumEveryGroup
										&& j == Player_Chanel[CurrentSelectPlayer] % ChannelNumEveryGroup) {
									mCHChanel[j]
											.setBackgroundResource(IChanelButtonSel_List[j]);
								}
							}
							return;
						}
					}
				}
			}
		});

		// Same path as the back key in the PTZ view.
		mBackfromPtz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mBackfromPtzOnClick();
			}
		});

		// Needs a playing, unheld player. It shows the PTZ controls, hides the other three panes
		// and the row without the selected pane, and frames all panes with fourview_2.
		mGotoPtz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (GetPlayerState(CurrentSelectPlayer)==SDKError.Statue_PLAYING) {
					if(!mPlayerCore[CurrentSelectPlayer].GetIsHold()){
					controllinear_1.setVisibility(View.GONE);
					controllinear_2.setVisibility(View.VISIBLE);
					IsinPtzview = true;
					for(int j=0;j<4;j++)
					{
						if(j!=CurrentSelectPlayer){
							mImageView[j].setVisibility(View.GONE);
							ImageLinearLayout[j].setVisibility(View.GONE);
						}
						else{
							if(j<2){
								LinearLayout_Group[1].setVisibility(View.GONE);
							}
							else{
								LinearLayout_Group[0].setVisibility(View.GONE);
							}
							
						}
					}
					ImageLinearLayout[0].setBackgroundResource(R.drawable.fourview_2);
					ImageLinearLayout[1].setBackgroundResource(R.drawable.fourview_2);
					ImageLinearLayout[2].setBackgroundResource(R.drawable.fourview_2);
					ImageLinearLayout[3].setBackgroundResource(R.drawable.fourview_2);
				}
				}else{
					Toast.makeText(AndroidV2.this, R.string.nopictips, 0).show();
				}
			}

		});
		mAbout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					Intent about = new Intent(AndroidV2.this,AndroidV2About.class);
					startActivity(about);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Limits preset data to three characters. A fourth character removes the character before
		// the cursor, which is the one just typed, and setText re-enters this watcher with the
		// shorter text. Values outside 1 to 255 raise a dialog but stay in the field, and parseInt
		// needs the text to be digits only.
		m_data.addTextChangedListener(new TextWatcher() {

			private int limitlenght = 3;// the lenght of char user can input;
			private int limitnum = 255;// for the max number
			private CharSequence temp;// current char
			private int selectionStart;// the input start change
			private int selectionEnd;// the input end change

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				System.out.println("s=" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = m_data.getSelectionStart();
				selectionEnd = m_data.getSelectionEnd();
				if (temp.length() > limitlenght) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					m_data.setText(s);
					m_data.setSelection(tempSelection);
				} else {
					if (s.toString().trim().length() >= 1) {
						if (Integer.parseInt(s.toString().trim()) < 1) {
							openOptionsDialog(getResources().getString(
									R.string.PtzDataErro));
						} else if (Integer.parseInt(s.toString().trim()) > limitnum) {
							openOptionsDialog(getResources().getString(
									R.string.PtzDataErro));
						}
					}
				}
			}
		});

		// Same scheme as m_data, with two characters and a range of 1 to 63; onTouch checks the
		// speed range again before sending.
		m_speed.addTextChangedListener(new TextWatcher() {

			private int limitlenght = 2;// the lenght of char user can input;
			private int limitnum = 63;// for the max number
			private CharSequence temp;// current char
			private int selectionStart;// the input start change
			private int selectionEnd;// the input end change

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				System.out.println("s=" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = m_speed.getSelectionStart();
				selectionEnd = m_speed.getSelectionEnd();
				if (temp.length() > limitlenght) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					m_speed.setText(s);
					m_speed.setSelection(tempSelection);
				} else {
					if (s.toString().trim().length() >= 1) {
						if (Integer.parseInt(s.toString().trim()) < 1) {
							openOptionsDialog(getResources().getString(
									R.string.PtzSpeedErro));
						} else if (Integer.parseInt(s.toString().trim()) > limitnum) {
							openOptionsDialog(getResources().getString(
									R.string.PtzSpeedErro));
						}
					}
				}
			}
		});
		// msg.what carries the player status code, msg.arg1 the player index
		myhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
                  
				  if(mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()){
					  BtnmVideo.setBackgroundResource(R.drawable.videosnap_on);
				  }else{
					BtnmVideo.setBackgroundResource(R.drawable.videosnap);
				  }
				  if(mPlayerCore[CurrentSelectPlayer].GetIsHold()){
					  BtnmHold.setBackgroundResource(R.drawable.holdon);
				  }else{
					  BtnmHold.setBackgroundResource(R.drawable.hold);
				  }
				
				// Ready means the player is idle, so the play button is offered.
				if (msg.what == SDKError.Statue_Ready) {
					if(msg.arg1==CurrentSelectPlayer){
						mStatusBar.setText(R.string.version);
						BtnmPlay.setVisibility(View.VISIBLE);
						BtnmPause.setVisibility(View.GONE);
					}
				}
				else if (msg.what == SDKError.Statue_ConnectFail){
					mPlayerCore[msg.arg1].Player_Stop();
					openOptionsDialog(getResources().getString(
							R.string.connectserverfail));
				}
				else if (msg.what == SDKError.NET_ERRO){
						if(msg.arg1==CurrentSelectPlayer){
							mStatusBar.setText(R.string.networkerro);
						}						
						mPlayerCore[msg.arg1].Player_Start(Player_Chanel[msg.arg1],
							mImageView[msg.arg1], msg.arg1);
				}
				else if (msg.what == SDKError.NET_NODATAERRO) {
					if(msg.arg1==CurrentSelectPlayer){
						mStatusBar.setText(R.string.noresponse);						
					}
					mPlayerCore[msg.arg1].Player_Stop();
					mPlayerCore[msg.arg1].Player_Start(Player_Chanel[msg.arg1],
							mImageView[msg.arg1], msg.arg1);
				}
				else if (msg.what == SDKError.Exception_ERRO){
					Log.e("Reconect","SDKError.Exception_ERRO");
					mPlayerCore[msg.arg1].Player_Start(Player_Chanel[msg.arg1],
							mImageView[msg.arg1], msg.arg1);
				}
				else if (msg.what == SDKError.Statue_PLAYING) {
					if(msg.arg1==CurrentSelectPlayer){
						mStatusBar.setText(R.string.play);
						BtnmPlay.setVisibility(View.GONE);
						BtnmPause.setVisibility(View.VISIBLE);
					}
					// Any playing pane unlocks rotation, so the device can turn to landscape,
					// where onConfigurationChanged hides the control bars.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else if (msg.what == SDKError.NET_LOGIN_ERROR_PASSWORD) {
					openOptionsDialog(getResources().getString(
							R.string.passworderro));
					mPlayerCore[msg.arg1].Player_Stop();
				} else if (msg.what == SDKError.NET_LOGIN_ERROR_USER) {
					mPlayerCore[msg.arg1].Player_Stop();
					openOptionsDialog(getResources().getString(
							R.string.usererro));
				} else if (msg.what == SDKError.NET_LOGIN_ERROR_TIMEOUT) {
					mPlayerCore[msg.arg1].Player_Stop();
					openOptionsDialog(getResources().getString(
							R.string.loginfail));
				}else if (msg.what == SDKError.NET_LOGIN_ERROR_LOCKED){
                  mPlayerCore[msg.arg1].Player_Stop();
				  openOptionsDialog(getResources().getString(
							R.string.LockedUser));
				}else if (msg.what == SDKError.NET_ConnectingServer) {
					if(msg.arg1==CurrentSelectPlayer){
						mStatusBar.setText(R.string.connectserver);
					}

				} else if (msg.what == SDKError.NET_ConnectingSucess) {
					if(msg.arg1==CurrentSelectPlayer){
					mStatusBar.setText(R.string.connectserversucess);
					}
				} else if (msg.what == SDKError.NosupportDevice_ERRO) { 
						openOptionsDialog(getResources().getString(R.string.invaliddevice));
						mPlayerCore[msg.arg1].Player_Stop();
				} else if (msg.what == SDKError.Beyondmaxchannels_ERRO) {
						mPlayerCore[msg.arg1].Player_Stop();
						openOptionsDialog(getResources().getString(
								R.string.Maxchannel)); 
				} else if (msg.what == SDKError.Statue_STOP) {
					if(msg.arg1==CurrentSelectPlayer){
						mStatusBar.setText(R.string.stop);
						BtnmPlay.setVisibility(View.VISIBLE);
						BtnmPause.setVisibility(View.GONE);
						
					}
					// Portrait is locked again only when none of the four players reports the
					// playing state.
					boolean HavealivePlayer = false;
					for (int i = 0; i < 4; i++) {
						int ret = GetPlayerState(i);
						if (ret == SDKError.Statue_PLAYING) {
							HavealivePlayer = true;
							break;
						}
					}
					if (!HavealivePlayer) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}

				} else if (msg.what == SDKError.NET_LOGIN_ERROR_RELOGGIN) {
					mPlayerCore[msg.arg1].Player_Stop();
					openOptionsDialog(getResources().getString(
							R.string.ReloginUser));
				} else if (msg.what == SDKError.NET_LOGIN_ERROR_BUSY){
					mPlayerCore[msg.arg1].Player_Stop();
					openOptionsDialog(getResources().getString(
							R.string.SystemBusy));
				} else if (msg.what == SDKError.NET_LOGIN_HAVING_SUPPERUSER){
					mPlayerCore[msg.arg1].Player_Stop();
					openOptionsDialog(getResources().getString(
							R.string.SupperUserErro));
				} else if (msg.what == SDKError.NET_LOGIN_ERROR_DVRNOTALIVE){
					mPlayerCore[msg.arg1].Player_Stop();
					openOptionsDialog(getResources().getString(
							R.string.Dvrnotalive));
				}
				super.handleMessage(msg);
			}
		};
		// The thread runs at one step below normal priority and loops in GetPlayerStateThread
		// until ThreadisTrue is cleared.
		Thread ThreadGetStatu = new Thread(new Runnable() {

			@Override
			public synchronized void run() {
				GetPlayerStateThread();
			}

		});
		ThreadGetStatu.setPriority(Thread.NORM_PRIORITY - 1);
		ThreadGetStatu.start();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_MangerDeviceList == requestCode) {
			try {
				// Polling resumes before the early return, so an incomplete selection still leaves
				// this screen updating.
				IsinPlayerView=true;
				// If the name, address or channel count is empty, the pane keeps its previous
				// device.
				if (StreamData.SHOWNAME.equals("") || StreamData.ADDRESS.equals("") || StreamData.MaxChannel.equals(""))
					return;
				Player_Title[CurrentSelectPlayer] = StreamData.SHOWNAME;
				if (mTitle != null) {
					mTitle.setText(Player_Title[CurrentSelectPlayer]);
				}
				ChannelNum[CurrentSelectPlayer] = Integer.parseInt(StreamData.MaxChannel);
				FrameRate[CurrentSelectPlayer]=Integer.parseInt(StreamData.FrameRate);
				// Example: MaxChannel "16" and CurrentChannel 9 give 4 pages and page 2, so the
				// buttons read 9 to 12 and button 1 is highlighted.
				GroupNum[CurrentSelectPlayer]=(ChannelNum[CurrentSelectPlayer]+(ChannelNumEveryGroup-1))/ChannelNumEveryGroup;
				Player_Chanel[CurrentSelectPlayer] = StreamData.CurrentChannel;
				mGroupNbr[CurrentSelectPlayer] = Player_Chanel[CurrentSelectPlayer] / ChannelNumEveryGroup;
				for (int i = 0; i < ChannelNumEveryGroup; i++) {
					int ActiveChannel = ChannelNumEveryGroup
							* mGroupNbr[CurrentSelectPlayer] + i;
					mCHChanel[i].setText(String.valueOf(
							ActiveChannel + 1));
					mCHChanel[i].setBackgroundResource(IChanelButton_List[i
							% ChannelNumEveryGroup]);
					if (i == Player_Chanel[CurrentSelectPlayer] % ChannelNumEveryGroup) {
						mCHChanel[i]
								.setBackgroundResource(IChanelButtonSel_List[i]);
					}
				}

				// The player is re-initialized with the new connection before the record is
				// updated and playback starts. A parse failure lands in the catch with only some
				// fields changed.
				mPlayerCore[CurrentSelectPlayer].Init(StreamData.ADDRESS,
						Integer.parseInt(StreamData.PORT), StreamData.USERID, StreamData.PASSWORD);
				mPlayerCore[CurrentSelectPlayer].SetFrameRate(FrameRate[CurrentSelectPlayer]);
				// The pane's record may also be an entry of the favorites list, so these values
				// are saved on exit.
				CurrentRecord[CurrentSelectPlayer].Address = StreamData.ADDRESS;
				CurrentRecord[CurrentSelectPlayer].Port = StreamData.PORT;
				CurrentRecord[CurrentSelectPlayer].UserName = StreamData.USERID;
				CurrentRecord[CurrentSelectPlayer].Password = StreamData.PASSWORD;
				CurrentRecord[CurrentSelectPlayer].ShowName = StreamData.SHOWNAME;
				CurrentRecord[CurrentSelectPlayer].CurrentC = String
						.valueOf(Player_Chanel[CurrentSelectPlayer]);
				CurrentRecord[CurrentSelectPlayer].MaxChannel = String
						.valueOf(ChannelNum[CurrentSelectPlayer]);
				CurrentRecord[CurrentSelectPlayer].FrameRate = String
						.valueOf(FrameRate[CurrentSelectPlayer]);
				mPlayerCore[CurrentSelectPlayer]
						.Player_Start(Player_Chanel[CurrentSelectPlayer],
								mImageView[CurrentSelectPlayer],
								CurrentSelectPlayer);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}else if (RESULT_SNAP == requestCode){
			   Log.i("RESULT_SNAP","RESULT_SNAP");
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < 4; i++) {
				// The break runs on the first pass, so no pane can be selected while the PTZ panel
				// is shown.
				if(IsinPtzview)//if is in ptz no change happen
					break;
				if (arg0 == mImageView[i]) {
					CurrentSelectPlayer = i;
					if (rocketAnimation[i] != null) {
						if (!rocketAnimation[i].isRunning()) {
							ImageLinearLayout[i].setBackgroundResource(R.drawable.fourview_1);
						}
					} else {
						ImageLinearLayout[i].setBackgroundResource(R.drawable.fourview_1);
					}
				
					// Only the selected pane's player keeps its audio; the other three are paused.
					for (int j = 0; j < 4; j++) {
						if (i != j) {
                              mPlayerCore[j].PauseVoice();
							if (rocketAnimation[j] != null) {
								if (!rocketAnimation[j].isRunning()) {
									ImageLinearLayout[j].setBackgroundResource(R.drawable.fourview_0);
								}
							} else {
								ImageLinearLayout[j].setBackgroundResource(R.drawable.fourview_0);
							}

						}
						else{
							mPlayerCore[j].ResumeVoice();
						}
					}

					if (mTitle != null) {
						mTitle
								.setText(Player_Title[CurrentSelectPlayer]);
					}
					mGroupNbr[CurrentSelectPlayer] = Player_Chanel[CurrentSelectPlayer] / ChannelNumEveryGroup;
					for (int j = 0; j < ChannelNumEveryGroup; j++) {
						int ActiveChannel = ChannelNumEveryGroup
								* mGroupNbr[CurrentSelectPlayer] + j;
						mCHChanel[j].setText(String.valueOf(
								ActiveChannel + 1));
						mCHChanel[j]
								.setBackgroundResource(IChanelButton_List[j
										% ChannelNumEveryGroup]);
						if (j == Player_Chanel[CurrentSelectPlayer] % ChannelNumEveryGroup) {
							mCHChanel[j]
									.setBackgroundResource(IChanelButtonSel_List[j]);
						}
					}
							//以下是双击切换窗口大小功能
					        if(whichView== CurrentSelectPlayer){   //if are the same window 
					               count++;        //add 1 to count
					           }else{
					               count=1;       //else count is 1;
					               firClick=0;      
					               secClick=0;
					           }
					           whichView = CurrentSelectPlayer;
					           // A first tap records its time and leaves the pane loop. A second
					           // tap on the same pane within 800 ms toggles the layout. A slower
					           // second tap becomes the new first tap: taps at 1000 and 1500 ms
					           // toggle, while taps at 1000 and 2000 ms make 2000 the new first
					           // tap.
					           if(count==1)       //if first click
					           {
					               firClick=System.currentTimeMillis();     //get now long
					               break;
					           }
					           if(count>=2)           
					           {
					               secClick=System.currentTimeMillis();         //get second click long
					               if(secClick-firClick<800)               //if first and second click time less than 800
					               {
					                   // True when every other pane is visible, meaning the full
					                   // grid is on screen before this double tap.
					                   boolean FourViewsShown=true;
					                   for(int j=0; j<4; j++){
					                	   if(mImageView[j]!=arg0){
					                		   if(mImageView[j].getVisibility()==View.GONE){
					                			   FourViewsShown=false;
					                			   break; 
					                		   }
					                	   }
					                   }
					                   
					                   // When playing, a double tap flips each other pane's
					                   // visibility and hides the row that does not hold this
					                   // pane. Leaving the grid frames all panes with fourview_2;
					                   // returning to the grid shows both rows again.
					                   if(GetPlayerState(CurrentSelectPlayer)==SDKError.Statue_PLAYING){
					                	   for(int j=0; j<4; j++){
						                	   if(mImageView[j]!=arg0){
						                		   if(mImageView[j].getVisibility()==View.GONE){
						                			   FourViewsShown=false;
						                			   mImageView[j].setVisibility(View.VISIBLE);
						                			   ImageLinearLayout[j].setVisibility(View.VISIBLE);
						                		   }else{
						                			   mImageView[j].setVisibility(View.GONE); 
						                			   ImageLinearLayout[j].setVisibility(View.GONE); 
						                		   }
						                	   }else{
						                		   if(j<2){
						 							LinearLayout_Group[1].setVisibility(View.GONE);
						 						}
						 						else{
						 							LinearLayout_Group[0].setVisibility(View.GONE);
						 						}
						                	   }
						                   }
					                	   if(FourViewsShown){
					                		   ImageLinearLayout[0].setBackgroundResource(R.drawable.fourview_2);
					                		   ImageLinearLayout[1].setBackgroundResource(R.drawable.fourview_2);
					                		   ImageLinearLayout[2].setBackgroundResource(R.drawable.fourview_2);
					                		   ImageLinearLayout[3].setBackgroundResource(R.drawable.fourview_2);
					                	   }else{
					                		   LinearLayout_Group[0].setVisibility(View.VISIBLE);
						                		LinearLayout_Group[1].setVisibility(View.VISIBLE);
					                	   }
					                	   
					                   }else{
					                	   
					                	   
					                	   // When not playing, a double tap in a single-pane view
					                	   // restores the grid. A double tap in the grid opens the
					                	   // history screen under the device-list request code, so
					                	   // the choice goes through the same onActivityResult
					                	   // path.
					                	   if(!FourViewsShown){
					                		   for(int j=0; j<4; j++){
							                	   if(mImageView[j]!=arg0){
							                		   if(mImageView[j].getVisibility()==View.GONE){
							                			   FourViewsShown=false;
							                			   mImageView[j].setVisibility(View.VISIBLE);
							                			   ImageLinearLayout[j].setVisibility(View.VISIBLE);
							                		   }else{
							                			   mImageView[j].setVisibility(View.GONE); 
							                			   ImageLinearLayout[j].setVisibility(View.GONE); 
							                		   }
							                	   }else{
							                		   if(j<2){
							 							LinearLayout_Group[1].setVisibility(View.GONE);
							 						}
							 						else{
							 							LinearLayout_Group[0].setVisibility(View.GONE);
							 						}
							                	   }
							                   }
					                		   if(FourViewsShown){
						                		   ImageLinearLayout[0].setBackgroundResource(R.drawable.fourview_2);
						                		   ImageLinearLayout[1].setBackgroundResource(R.drawable.fourview_2);
						                		   ImageLinearLayout[2].setBackgroundResource(R.drawable.fourview_2);
						                		   ImageLinearLayout[3].setBackgroundResource(R.drawable.fourview_2);
						                	   }else{
						                		   LinearLayout_Group[0].setVisibility(View.VISIBLE);
							                		LinearLayout_Group[1].setVisibility(View.VISIBLE);
						                	   }
					                	   }else{
					                		   	Intent DeviceListview = new Intent(AndroidV2.this,AndroidV2history.class);
												IsinPlayerView=false;
												startActivityForResult(DeviceListview, RESULT_MangerDeviceList);
					                	   }
					                	   
					                   }
					                   
					                   // A handled double tap resets the counters, so a third tap
					                   // starts a new pair.
					                   count=0;
					                   firClick=0;
					                   secClick=0;
					                   break;
					               }else{
					                   count=1;
					                   firClick=secClick;
					                   secClick=0;
					               }
					   }
					break;
				}
			}
		}
     // The state is read once, before any channel change below restarts the player.
     int ret = GetPlayerState(CurrentSelectPlayer);
		if (!mPlayerCore[CurrentSelectPlayer].GetIsHold()) {
			for (int i = 0; i < ChannelNumEveryGroup; i++) {
				if (arg0 == mCHChanel[i]) {
					// Button index plus page offset: button 1 on page 2 selects channel 1 + 2 * 4
					// = 9.
					int SelectChanel = i + mGroupNbr[CurrentSelectPlayer]
							* ChannelNumEveryGroup;
					// A different channel restarts the player on it. The same channel restarts
					// only when the player is not already playing. The record is updated in both
					// cases, so the choice is saved.
					if (Player_Chanel[CurrentSelectPlayer] != SelectChanel) {
						Player_Chanel[CurrentSelectPlayer] = SelectChanel;
						CurrentRecord[CurrentSelectPlayer].CurrentC = String
								.valueOf(Player_Chanel[CurrentSelectPlayer]);
						mPlayerCore[CurrentSelectPlayer]
								.Player_Start(
										Player_Chanel[CurrentSelectPlayer],
										mImageView[CurrentSelectPlayer],
										CurrentSelectPlayer);

					} else {
						Player_Chanel[CurrentSelectPlayer] = SelectChanel;
						CurrentRecord[CurrentSelectPlayer].CurrentC = String
								.valueOf(Player_Chanel[CurrentSelectPlayer]);
						if (ret!=SDKError.Statue_PLAYING) {
							mPlayerCore[CurrentSelectPlayer]
									.Player_Start(
											Player_Chanel[CurrentSelectPlayer],
											mImageView[CurrentSelectPlayer],
											CurrentSelectPlayer);
						}
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mCHChanel[i]
								.setBackgroundResource(IChanelButtonSel_List[i
										% ChannelNumEveryGroup]);
						flag = false;
					}

					else if (event.getAction() == MotionEvent.ACTION_UP) {
						mCHChanel[i]
								.setBackgroundResource(IChanelButtonSel_List[i
										% ChannelNumEveryGroup]);
						flag = true;
					}
					// Clears the highlight from the other three buttons on the page.
					for (int j = 0; j < ChannelNumEveryGroup; j++) {
						if (j != i) {
							mCHChanel[j]
									.setBackgroundResource(IChanelButton_List[j
											% ChannelNumEveryGroup]);
						}
					}

					return flag;
				}
			}

			// PTZ buttons act only while the selected player is playing. Both checks run on each
			// press, and returning false from the range checks sends nothing.
			if (ret == SDKError.Statue_PLAYING) {
				for (int i = 0; i < 14; i++) {
					if (arg0 == mCHPtz[i]) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							int tempspeed;
							int tempdata; 
							// An empty field counts as 0, which fails the speed check below and
							// the data check for preset and preview.
							if (m_speed.getText().toString().trim().length() < 1) {
								tempspeed = 0;
							} else {
								tempspeed = Integer.parseInt(m_speed.getText()
										.toString().trim());
							}
							if (m_data.getText().toString().trim().length() < 1) {
								tempdata = 0;
							} else {
								tempdata = Integer.parseInt(m_data.getText()
										.toString().trim());
							}

							if (tempspeed > 63 || tempspeed < 1) {
								openOptionsDialog("The speed need between the 1 and 63");
								m_speed.requestFocus();
								return false;
							}
							PtzSpeed = tempspeed;
							Ptzdata = tempdata;
							// The auto, auto-stop, preset and preview codes send 3 as the last
							// argument and nothing on release; only preset and preview pass the
							// data value. Other moves send 1 on press and 2 on release. For
							// example, with speed 20, holding up sends (MD_UP, 0, 20, 1), then
							// (MD_UP, 0, 20, 2) on release.
							if (PTZ_List[i] == ACTION_PTZAUTO) {
								mPlayerCore[CurrentSelectPlayer].SetPtz(ACTION_PTZAUTO,
										0,
										PtzSpeed,
										3);
							}
							else if (PTZ_List[i] == ACTION_PTZAUTO_STOP) {
								mPlayerCore[CurrentSelectPlayer].SetPtz(ACTION_PTZAUTO_STOP,
										0,
										PtzSpeed,
										3);
								
							}
							else if (PTZ_List[i] == ACTION_PRESET) {
								if ((tempdata) > 255 || (tempdata) < 1) {
									openOptionsDialog("The data need between the 1 and 255");
									m_data.requestFocus();
									return false;
								}
								
								mPlayerCore[CurrentSelectPlayer].SetPtz(
										PTZ_List[i], Ptzdata,PtzSpeed,3);
							}
							else if (PTZ_List[i] == ACTION_PREVIEW) {
								if ((tempdata) > 255 || (tempdata) < 1) {
									openOptionsDialog("The data need between the 1 and 255");
									m_data.requestFocus();
									return false;
								}
								
								mPlayerCore[CurrentSelectPlayer].SetPtz(
										PTZ_List[i], Ptzdata,PtzSpeed,3);
							}
							else {
								mPlayerCore[CurrentSelectPlayer].SetPtz(
										PTZ_List[i], 0,PtzSpeed,1);
							}

							Log.w("test", "ptzcode is " + PTZ_List[i]);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							if (PTZ_List[i] != ACTION_PTZAUTO_STOP
									&&PTZ_List[i] != ACTION_PTZAUTO
							&&PTZ_List[i] != ACTION_PRESET
							&&PTZ_List[i]!= ACTION_PREVIEW)
								mPlayerCore[CurrentSelectPlayer].SetPtz(
										PTZ_List[i], 0,PtzSpeed,2);
							Log.w("test", "STOP");
						}
						return false;
					}
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 if a slot has no player, so callers can poll before or after players exist.
	 */
	public int GetPlayerState(int i) {
		int ret = 0;
		if (mPlayerCore[i] != null) {
			ret = mPlayerCore[i].GetPlayerState();
		}
		return ret;

	}

	/**
	 * Each tick posts four messages, with the state in what and the pane index in arg1, then
	 * sleeps 500 ms. A lasting state is therefore handled again every half second. Any exception,
	 * including an interrupted sleep, ends the loop.
	 */
	public void GetPlayerStateThread() {
		try {
			Log.i("GetPlayerStateThread first", "player statu is:");
			while (ThreadisTrue) {
				if (IsinPlayerView) {
					for (int i1 = 0; i1 < 4; i1++) {
						int ret = GetPlayerState(i1);

						Message message = new Message();
						message.what = ret;
						message.arg1 = i1;
						myhandler.sendMessage(message);
					}
				}

				Thread.sleep(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			StatuLinear.setVisibility(View.GONE);
			
			if(TitleLinear != null){
				   TitleLinear.setVisibility(View.GONE); 
			}
			mCLinear.setVisibility(View.GONE);
			
			mPlayLinear.setVisibility(View.GONE);
		} else {
			StatuLinear.setVisibility(View.VISIBLE);
			if(TitleLinear != null){
				TitleLinear.setVisibility(View.VISIBLE);
			}
			mCLinear.setVisibility(View.VISIBLE);
			mPlayLinear.setVisibility(View.VISIBLE);
			
		}
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Leaves the PTZ view: it shows all four panes and both rows and restores the
	 * selected/unselected frames for CurrentSelectPlayer.
	 */
	public void mBackfromPtzOnClick(){
		controllinear_1.setVisibility(View.VISIBLE);
		controllinear_2.setVisibility(View.GONE);
		IsinPtzview = false;
		for(int j=0;j<4;j++)
		{
			mImageView[j].setVisibility(View.VISIBLE);
			ImageLinearLayout[j].setVisibility(View.VISIBLE);
			if(j==CurrentSelectPlayer)
				ImageLinearLayout[j].setBackgroundResource(R.drawable.fourview_1);
			else
				ImageLinearLayout[j].setBackgroundResource(R.drawable.fourview_0);
		}
		LinearLayout_Group[0].setVisibility(View.VISIBLE);
		LinearLayout_Group[1].setVisibility(View.VISIBLE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(IsinPtzview)
			{
				mBackfromPtzOnClick();
			}
			else{
				ExitDialog();
			}
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	@Override
	protected void onDestroy() {
		// Clearing the flag ends the polling loop after its current sleep, then each player is
		// released.
		ThreadisTrue = false;
		for (int i = 0; i < 4; i++) {
			mPlayerCore[i].Player_Release();
		}
		super.onDestroy();
	}

	/**
	 * Shows a message with one OK button that only dismisses the dialog.
	 */
	private void openOptionsDialog(String MessageTip) {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.Message))
				.setMessage(MessageTip)
				.setPositiveButton(getResources().getString(R.string.Okao),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialoginterface, int itemId) {
							}
						}).show();
	}
	protected void ExitDialog(){
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setMessage(getResources().getString(R.string.ExitMessage));
		   builder.setTitle(getResources().getString(R.string.Message));
		   builder.setPositiveButton(getResources().getString(R.string.Okao), 
		     new android.content.DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		     dialog.dismiss();
		     // Confirming stops polling, writes favorites and releases players here, because
		     // killProcess ends the app at once without going through onDestroy.
		     ThreadisTrue = false;
		     saveFavoriteRecord();
				for (int i = 0; i < 4; i++) {
					mPlayerCore[i].Player_Release();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
		    }
		   });
		   builder.setNegativeButton(getResources().getString(R.string.Cancel), 
		     new android.content.DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		     dialog.dismiss();
		    }
		   });
		   builder.create().show();
		  }
	/**
	 * Writes the whole favorites list back to its file, replacing the previous contents. Records
	 * that are list entries carry the panes' current devices and channels. Failures are only
	 * printed.
	 */
	private void saveFavoriteRecord(){
		try {
				File mfile = new File(StreamData.FavoriteXmlname);
				if (!mfile.exists()) {  
					mfile.createNewFile();  
				}
				FileOutputStream mFile = new FileOutputStream(mfile);
				OutputStreamWriter writer = new OutputStreamWriter(mFile);
				WriteXML.Writeback(StreamData.myFavoriteRecList, writer);
				writer.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
