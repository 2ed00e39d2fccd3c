/*
 * Edits one saved connection in the shared StreamData.myHistoryRecList, or adds a new one, and
 * then writes the whole list out as XML. The "Param" extra picks the mode. -1 means add and hides
 * Delete; any other value is the index being edited, and the fields are filled from the StreamData
 * current values. OK checks the fields in a fixed order and, on the first failure, shows an alert
 * and focuses that field. Only when every check passes is the list changed, saved and the screen
 * closed. Delete removes the edited entry and saves; Cancel and Back just finish.
 */
package com.MilaLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.MilaLix.History.Record;
import com.MilaLix.History.WriteXML;
import com.MilaLix.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class AndroidV2Settings extends Activity {
	private EditText mShowNameET;
	private EditText mAddressET;
	private EditText mPortET;
	private EditText mUserIDET;
	private EditText mPasswordET;
	private EditText mMaxChannelET;
	private EditText mFrameRateET;
	/**
	 * List index of the record being edited, or -1 when adding.
	 */
	public int Param;
	private Button BtnOk;
	private Button BtnCancel;
	private Button BtnDelete;
	

	public String mShowName;
	public String mAddress;
	public String mPort;
	public String mUserID;
	public String mPassword;
	public String mMaxChannel;
	public String mFrameRate;
	
	private boolean IsCancel=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings); 
        IsCancel=false;
        mAddressET = findViewById(R.id.address);
        mPortET = findViewById(R.id.port);
        mUserIDET = findViewById(R.id.userid);
        mPasswordET = findViewById(R.id.password);
        mShowNameET = findViewById(R.id.descriptions);
        mFrameRateET = findViewById(R.id.framerate);
        mMaxChannelET = findViewById(R.id.maxchannel);
        // These copies are shown in the fields only in edit mode; in add mode the fields keep
        // their layout contents.
        mAddress = StreamData.ADDRESS;
        mPort = StreamData.PORT;
        mUserID = StreamData.USERID;
        mPassword = StreamData.PASSWORD;
        mShowName = StreamData.SHOWNAME;
        mMaxChannel = StreamData.MaxChannel;
        mFrameRate = StreamData.FrameRate;
        BtnDelete = findViewById(R.id.delete);
        BtnDelete.setText(R.string.Delete);
        BtnOk = findViewById(R.id.back);
        BtnOk.setText(R.string.Okao);
        BtnCancel = findViewById(R.id.Cancel);
        BtnCancel.setText(R.string.Cancel);
        
        Param = getIntent().getIntExtra("Param",-1);
        
        if(Param == -1)
        {
	        BtnDelete.setVisibility(View.GONE);
        }
        else
        {
	        mAddressET.setText(mAddress);
	        mPortET.setText(mPort);
	        mUserIDET.setText(mUserID);
	        mPasswordET.setText(mPassword);
	        mShowNameET.setText(mShowName);
	        mFrameRateET.setText(mFrameRate);
	        mMaxChannelET.setText(mMaxChannel);
        }
        BtnOk.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View view) 
			{
				// Address, port and the numeric fields are trimmed, but user ID, password and show
				// name are stored as typed; the name is trimmed only for the emptiness test.
				mAddress = mAddressET.getText().toString().trim();
				mPort = mPortET.getText().toString().trim();
				mUserID = mUserIDET.getText().toString();
				mPassword = mPasswordET.getText().toString();
				mShowName = mShowNameET.getText().toString();
				mMaxChannel = mMaxChannelET.getText().toString().trim();
				mFrameRate = mFrameRateET.getText().toString().trim();
				
				if(mShowName.trim().length() == 0)
				{
					openOptionsDialog(getResources().getString(R.string.SettingTitleErro));
					mShowNameET.requestFocus();
				}
				else if(mAddress.trim().length() == 0)
				{
					openOptionsDialog(getResources().getString(R.string.SettingServerErro));
					mAddressET.requestFocus();
				}
				else  
				{
					// An empty port is not rejected; it is stored as "0".
					if(mPort.trim().length() == 0)
					{
						mPort = "0";
					}
					if(mMaxChannel.trim().length() == 0)
					{
						openOptionsDialog(getResources().getString(R.string.SettingMaxChannelErro));
						mMaxChannelET.requestFocus();
						return;
					}
					if(mFrameRate.trim().length() == 0)
					{
						openOptionsDialog(getResources().getString(R.string.SettingFrameRateErro));
						mFrameRateET.requestFocus();
						return;
					}
					
					// Frame rate must be 1 to 25 and channel count 1 to 32, both inclusive. A
					// frame rate of 30 fails this check and 0 fails the next. Frame rate is
					// checked first, so its error is reported before any channel error.
					if(Integer.parseInt(mFrameRate.trim()) > 25)
					{
						openOptionsDialog(getResources().getString(R.string.SettingFrameRateErro1));
						mFrameRateET.requestFocus();
						return;
					}
					if(Integer.parseInt(mFrameRate.trim()) < 1)
					{
						openOptionsDialog(getResources().getString(R.string.SettingFrameRateErro2));
						mFrameRateET.requestFocus();
						return;
					}
					if(Integer.parseInt(mMaxChannel) > 32)
					{
						openOptionsDialog(getResources().getString(R.string.SettingMaxChannelErro1));
						mMaxChannelET.requestFocus();
						return;
					}
					if(Integer.parseInt(mMaxChannel) < 1)
					{
						openOptionsDialog(getResources().getString(R.string.SettingMaxChannelErro2));
						mMaxChannelET.requestFocus();
						return;
					}
					// Add mode: the name must differ from every stored name, compared exactly and
					// case-sensitively.
					if(Param == -1)
					{
						for(int i=0;i<StreamData.myHistoryRecList.size();i++)
						{
							Record tmprecord = StreamData.myHistoryRecList.get(i);
							if(tmprecord.ShowName.equals(mShowName))
							{
								openOptionsDialog(getResources().getString(R.string.SettingExistErro));
								mShowNameET.requestFocus();
								return;
							}
						}
						// The first argument is the current list size. With three records stored,
						// the new one gets 3, yet it is inserted at index 0, the front of the
						// list.
						Record record = new Record(StreamData.myHistoryRecList.size(),mAddress,mPort,mShowName
								,mUserID,mPassword,mMaxChannel,mFrameRate,"0");
						StreamData.myHistoryRecList.add(0,record);
						saveRecord();
					}
					else
					{
						// Edit mode: only other entries count as a clash, so keeping the same name
						// on entry Param passes.
						for(int i=0;i<StreamData.myHistoryRecList.size();i++)
						{
							Record tmprecord = StreamData.myHistoryRecList.get(i);
							if(tmprecord.ShowName.equals(mShowName) && i!=Param)
							{
								openOptionsDialog(getResources().getString(R.string.SettingExistErro));
								mShowNameET.requestFocus();
								return;
							}
						}
						// Removing and re-adding at Param keeps the entry's position. The same
						// Record object is updated in between, so its first constructor value is
						// kept.
						Record tmprecord = StreamData.myHistoryRecList.get(Param);
						StreamData.myHistoryRecList.remove(Param);
						tmprecord.ShowName = mShowName;
						tmprecord.Address = mAddress;
						tmprecord.Port = mPort;
						tmprecord.UserName = mUserID;
						tmprecord.Password = mPassword;
						tmprecord.FrameRate = mFrameRate;
						tmprecord.MaxChannel = mMaxChannel;
						StreamData.myHistoryRecList.add(Param,tmprecord);
						saveRecord();
					}
					// Reached only when every check passed and the list was saved.
					finish();
				}
			}
		});
        BtnCancel.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				try
				{
					IsCancel = true;
					finish();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}  
		});
        BtnDelete.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View view) 
			{
				// Editing removes entry Param; in add mode this button is hidden, and if it were
				// reached the list would be saved unchanged.
				if(Param != -1)
				{
					StreamData.myHistoryRecList.remove(Param);
				}
				saveRecord();
				IsCancel = true;
				finish();
			}
		});
    }
	
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{
	}
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) 
    {
    	boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back is treated like Cancel, so nothing is saved.
			IsCancel = true;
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
    private boolean IsNotChanged()
    {
    	boolean result = false;
    	if(StreamData.ADDRESS.equals(mAddress) && StreamData.USERID.equals(mUserID)
    			&& StreamData.PORT.equals(mPort)  && StreamData.PASSWORD.equals(mPassword)
    			&& StreamData.SHOWNAME.equals(mShowName)&& StreamData.FrameRate.equals(mFrameRate)
    			&& StreamData.MaxChannel.equals(mMaxChannel))
    	{
    		result = true;
    	}
    	return result;
    }
    private boolean IsNewone()
    {
    	boolean result = true;
    	if(StreamData.ADDRESS.equals(mAddress) && StreamData.PORT.equals(mPort))
    	{
    		result = false;
    	}
    	return result;
    }
    private void ModifyRecord()
    {
    	Record record = new Record(StreamData.myHistoryRecList.size(),mAddress,mPort,mShowName
				,mUserID,mPassword,mMaxChannel,mFrameRate,"0");
		StreamData.myHistoryRecList.set(0, record);
    }
    
    /**
     * Rewrites the file at StreamData.RecordXmlname from the full in-memory list and creates the
     * file if it is absent. FileOutputStream truncates the old contents, so the file ends up
     * holding only the current list. Exceptions are printed and otherwise ignored, leaving the
     * in-memory change in place.
     */
    private void saveRecord()
	 {
		 try
		 {
			 File mfile = new File(StreamData.RecordXmlname);	
		   	 if (!mfile.exists())
			 {
			    mfile.createNewFile();
			 }
		   	 FileOutputStream mFile = new FileOutputStream(mfile);
			 OutputStreamWriter writer = new OutputStreamWriter(mFile);
			 WriteXML.Writeback(StreamData.myHistoryRecList, writer);
			 writer.close();
		 }
		 catch (Exception e)
		 {
			 e.printStackTrace();
		 }
	 }
    /**
     * Shows MessageTip in an alert whose single OK button has an empty handler, so pressing it
     * only dismisses the dialog.
     */
    private void openOptionsDialog(String MessageTip){
   	 
       new AlertDialog.Builder(this)
       .setTitle(this.getResources().getString(R.string.Message))
       .setMessage(MessageTip)
       .setPositiveButton(this.getResources().getString(R.string.Okao), 
           new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
       })
       .show();
     }
}
