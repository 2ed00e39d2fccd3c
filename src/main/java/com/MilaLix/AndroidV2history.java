/*
 * Shows the saved connection history held in StreamData.myHistoryRecList as an expandable list,
 * with one group per record and one child per channel, and turns the user's choices into values on
 * StreamData's shared static fields. Picking a channel copies that record's connection details and
 * the channel index into StreamData. It then moves the record to the front of the list, writes the
 * whole list back to the XML file named by StreamData.RecordXmlname and closes the screen. The Add
 * button and each group's more button open AndroidV2Settings, and the adapter is rebuilt from the
 * list when that screen returns, so edits show up. Leaving through the back button or back key
 * clears the connection fields instead.
 */
package com.MilaLix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.MilaLix.History.Record;
import com.MilaLix.History.WriteXML;
import com.MilaLix.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class AndroidV2history extends Activity {

    /**
     * Used as the request code for both settings launches; onActivityResult matches on it, not on
     * the result code.
     */
    public static final int  RESULT_SETTINGS = 4;
    private Button mBack;
    private Button AddDevice;
    public ArrayList<HashMap<String,String>> mylist;
    public SimpleAdapter mSchedule;
    public ExpandableListView mExpListview;
    public ExpandableListAdapter mAdapter;
    /**
     * Index of the group last picked; it is set just before that record is moved to the front, so
     * afterwards the same record sits at index 0.
     */
    public int clickedItem=0;
    /**
     * Set to true when a channel is picked, just before the screen closes.
     */
    public boolean backfromhistory=false;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);

        mBack = findViewById(R.id.back1);
        mBack.setText(R.string.BackBtnText);
        AddDevice= findViewById(R.id.AddDevice);
        AddDevice.setText(R.string.Add);
        mExpListview = findViewById(R.id.historylist);
        mExpListview.setChildDivider(getResources().getDrawable(R.drawable.divider_horizontal_timeline));

        //添加OnClickListener
        mBack.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Leaving without a choice empties the show name, address and port and puts the
                // channel count and channel back to 16 and 0, so StreamData holds no chosen
                // device.
                StreamData.SHOWNAME="";
                StreamData.ADDRESS="";
                StreamData.PORT="";
                StreamData.MaxChannel="16";
                StreamData.CurrentChannel=0;
                finish();
            }

        });
        AddDevice.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent();
                intent.setClass(AndroidV2history.this, AndroidV2Settings.class);
                // Param -1 is the value sent by the Add button, while each group's more button
                // sends that record's list index.
                intent.putExtra("Param",-1);
                startActivityForResult(intent, RESULT_SETTINGS);
            }

        });
        // The adapter copies labels and channel counts from the list once, at construction, so it
        // must be recreated whenever the list changes, as onActivityResult does.
        mAdapter = new MyExpandableListAdapter();
        mExpListview.setAdapter(mAdapter);

        mExpListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition,long id){
                // Every connection field of the chosen record is copied into StreamData;
                // childPosition is zero-based, so the row labelled Channel 3 gives CurrentChannel
                // 2.
                StreamData.ADDRESS=StreamData.myHistoryRecList.get(groupPosition).getAd();
                StreamData.PORT = StreamData.myHistoryRecList.get(groupPosition).getPt();
                StreamData.USERID=StreamData.myHistoryRecList.get(groupPosition).getUn();
                StreamData.PASSWORD=StreamData.myHistoryRecList.get(groupPosition).getPw();
                StreamData.SHOWNAME=StreamData.myHistoryRecList.get(groupPosition).getSn();
                StreamData.MaxChannel=StreamData.myHistoryRecList.get(groupPosition).getMC();
                StreamData.FrameRate=StreamData.myHistoryRecList.get(groupPosition).getFr();
                StreamData.CurrentChannel=childPosition;
                backfromhistory=true;
                // Moves the record to the front: with [A, B, C] and C picked, C is removed from
                // index 2 and reinserted at 0, giving [C, A, B], so the latest choice is listed
                // first next time.
                Record oldrecord=StreamData.myHistoryRecList.get(groupPosition);
                clickedItem=groupPosition;
                StreamData.myHistoryRecList.remove(clickedItem);
                StreamData.myHistoryRecList.add(0, oldrecord);
                // The reordered list is written to disk before finishing so the new order
                // persists; a write failure is only printed and the in-memory order stays changed.
                saveRecord();
                finish();
                return true;
            }
        });
    }

    /**
     * Applies the same clean-up as the back button to the hardware back key; every other key gets
     * the default handling.
     */
    public boolean onKeyDown(int keyCode,KeyEvent event){
        boolean result;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            StreamData.SHOWNAME="";
            StreamData.ADDRESS="";
            StreamData.PORT="";
            StreamData.MaxChannel="16";
            StreamData.CurrentChannel=0;
            finish();
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Overwrites the file at StreamData.RecordXmlname with the current list, serialised by
     * WriteXML.Writeback, creating the file first if it is missing. Any exception is printed and
     * swallowed, so callers cannot tell whether the save worked.
     */
    private void saveRecord(){
        try {

            File mfile=new File(StreamData.RecordXmlname);
            if(!mfile.exists()){
                mfile.createNewFile();
            }
            FileOutputStream mFile = new FileOutputStream(mfile);
            OutputStreamWriter writer = new OutputStreamWriter(mFile);
            WriteXML.Writeback(StreamData.myHistoryRecList, writer);
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Any return from the settings screen rebuilds the adapter, whatever the result code,
        // because the adapter holds copies taken from the list when it was built.
        if(RESULT_SETTINGS == requestCode )
        {
            mAdapter = new MyExpandableListAdapter();
            mExpListview.setAdapter(mAdapter);
        }
    }
    /**
     * Builds its rows from a snapshot of StreamData.myHistoryRecList: one group per record and,
     * for each group, as many children as the record's channel count.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        private String[] groups;
        private String[][] children;
        private int[] childrenCount;
        public MyExpandableListAdapter(){
            super();
            groups= new String[StreamData.myHistoryRecList.size()];
            childrenCount=new int[StreamData.myHistoryRecList.size()];
            // Each row has room for 64 channel labels, so every record's getMC value must parse as
            // an int no larger than 64; a non-numeric value or a larger count makes the
            // constructor throw.
            children=new String[StreamData.myHistoryRecList.size()][64];
            for(int i =0;i<StreamData.myHistoryRecList.size();i++){
                String Sn =StreamData.myHistoryRecList.get(i).getSn();
                // A record with no show name is labelled by its address instead.
                if(Sn!=null){
                    groups[i] = StreamData.myHistoryRecList.get(i).getSn();
                }else{
                    groups[i] = StreamData.myHistoryRecList.get(i).getAd();
                }
                // For a channel count of "4" the group gets the children Channel 1 to Channel 4,
                // stored at indices 0 to 3.
                childrenCount[i]= Integer.parseInt(StreamData.myHistoryRecList.get(i).getMC());
                for(int j=0;j<Integer.parseInt(StreamData.myHistoryRecList.get(i).getMC());j++){
                    children[i][j]="Channel " + (j+1);
                }

            }

        }

        public Object getChild(int groupPosition, int childPosition) {
            return children[groupPosition][childPosition];
        }

        /**
         * Ids are the positions themselves, which keeps them stable as hasStableIds claims while
         * the snapshot is unchanged.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return childrenCount[groupPosition];
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            LayoutInflater layoutInflater = LayoutInflater.from(AndroidV2history.this);
            View convertView1 = layoutInflater.inflate(R.layout.childlistitem,null);
            TextView mTextView = convertView1.findViewById(R.id.cTextView);
            mTextView.setText(getChild(groupPosition, childPosition).toString());
            return convertView1;
        }

        public Object getGroup(int groupPosition) {

            return groups[groupPosition];
        }

        public int getGroupCount() {
            return groups.length;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // The group index is captured in a final local so the more button's listener acts on
            // the record this row showed when it was built.
            final int temp = groupPosition;
            LayoutInflater layoutInflater = LayoutInflater.from(AndroidV2history.this);
            View convertView1 = layoutInflater.inflate(R.layout.mylistitem,null);
            TextView mTextView = convertView1.findViewById(R.id.ItemTitle);
            ImageButton ButtonMore = convertView1.findViewById(R.id.ButtonMore);
            mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mTextView.setPadding(36,0,0,0);
            final String group = getGroup(groupPosition).toString();
            mTextView.setText(group);

            // Keeping the button unfocusable lets the row itself still take clicks to expand and
            // collapse, which a focusable child inside a list row would block.
            ButtonMore.setFocusable(false);
            ButtonMore.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Loads the record's details into StreamData before opening settings, which
                    // receives the record's index in Param; CurrentChannel is left as it was.
                    StreamData.ADDRESS=StreamData.myHistoryRecList.get(temp).getAd();
                    StreamData.PORT = StreamData.myHistoryRecList.get(temp).getPt();
                    StreamData.USERID=StreamData.myHistoryRecList.get(temp).getUn();
                    StreamData.PASSWORD=StreamData.myHistoryRecList.get(temp).getPw();
                    StreamData.SHOWNAME=StreamData.myHistoryRecList.get(temp).getSn();
                    StreamData.FrameRate=StreamData.myHistoryRecList.get(temp).getFr();
                    StreamData.MaxChannel=StreamData.myHistoryRecList.get(temp).getMC();
                    intent.setClass(AndroidV2history.this, AndroidV2Settings.class);
                    intent.putExtra("Param", temp);
                    startActivityForResult(intent, RESULT_SETTINGS);
                }

            });

            return convertView1;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }

    }

}
