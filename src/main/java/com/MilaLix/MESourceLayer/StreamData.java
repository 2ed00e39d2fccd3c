/*
 * Process-wide static state with no behavior: fixed storage paths, connection settings held as
 * strings, the selected channel, the current URL, a Context, and two lists of Record for history
 * and favorites. Any class can read or replace these fields. The lists are plain ArrayLists
 * without synchronization, so concurrent access needs outside locking.
 */
package com.MilaLix.MESourceLayer;

import android.content.Context;

import com.MilaLix.History.Record;

import java.util.ArrayList;
import java.util.List;

public class StreamData {

	public static final String ALBUM_PATH = "/sdcard/snapshot/";
    public static final String VIDEO_PATH = "/sdcard/videorecord/";
    public static final String STR_STATUS_READY = "Ready";
    public static Context mContext;
    
    public static String ConfigXmlname="//data//data//com.MilaLix//ConfigXml.xml";
    public static String RecordXmlname="//data//data//com.MilaLix//History.xml";
    public static String FavoriteXmlname="//data//data//com.MilaLix//Favorite.xml";

    
    public static String ADDRESS = "";
    public static String PORT = "";
    public static String FrameRate = "5";
    public static String MaxChannel = "16";
    public static String USERID = "";
    public static String PASSWORD = "";
    public static String SHOWNAME = "";
    public static int CurrentChannel=0;
    public static String STR_URL = "";
    
    public static List<Record> myHistoryRecList = new ArrayList<Record>();
    public static List<Record> myFavoriteRecList= new ArrayList<Record>();

    

}
