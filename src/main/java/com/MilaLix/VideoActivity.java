/*
 * Lists the .mp4 and .3gp files in VIDEO_FILE_PATH by name. Tapping a file opens it in any app
 * that handles ACTION_VIEW for video/mp4, and a long-press context menu deletes it. onCreate fills
 * filelist once through getVideoThumbnail, and MyListAdapter reads that same list. Because of
 * this, removing an entry from filelist and calling notifyDataSetChanged updates the list on
 * screen. When the folder is missing or holds no matching files, a message dialog is shown and no
 * adapter is set.
 */
package com.MilaLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class VideoActivity extends Activity {
	
	/**
	 * The fixed storage folder is scanned once at startup and is not read again while the activity
	 * runs.
	 */
	public static String VIDEO_FILE_PATH = "/sdcard/videorecord";
	ArrayList<Bitmap> bitlist = new ArrayList<Bitmap>();
	ArrayList<File> filelist= new ArrayList<File>();
	ListView mListView;
	Button back;
	MyListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist);
		mListView = findViewById(R.id.list);
		if(!getVideoThumbnail())
		{
			openOptionsDialog(getResources().getString(R.string.Novideo));
		}
		else														
		{
			adapter = new MyListAdapter(this, bitlist, filelist);
			mListView.setAdapter(adapter);
		}
		// position indexes filelist directly because the adapter's rows are filelist in the same
		// order.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String url="file://"+ filelist.get(position).getAbsolutePath();
				Intent it=new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				it.setDataAndType(uri, "video/mp4");
				startActivity(it);
			}
		});
		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(getResources().getString(R.string.Option));
				// Item id 1 is Delete and id 2 is Cancel; onContextItemSelected acts only on id 1.
				menu.add(0, 1, 0, getResources().getString(R.string.Delete));
				menu.add(0, 2, 0, getResources().getString(R.string.Cancel));
				
			}
		});	
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getItemId()==1){
			// menuInfo.id comes from getItemId, which returns the row position, so it also serves
			// as the index into filelist.
			AdapterView.AdapterContextMenuInfo menuInfo=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// The File is fetched and deleted on disk before its entry is removed, because the
			// removal shifts later entries down by one.
			filelist.get((int) menuInfo.id).delete();
			filelist.remove((int)menuInfo.id);
			// Broadcasting a media-mounted event for external storage prompts a media rescan, so
			// media listings stop showing the deleted file.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
			adapter.notifyDataSetChanged();
		}
		// Returning true consumes every selection, including Cancel.
		return true;
	}

	/**
	 * Returns true only when at least one matching file was found and added to filelist. For
	 * example, a folder holding a.MP4, b.avi and c.3gp yields a.MP4 and c.3gp, because names are
	 * lower-cased before the suffix check.
	 */
	private boolean getVideoThumbnail() {

		File videoFile = new File(VIDEO_FILE_PATH + "/");
		
		FileFilter fileFilter = new FileFilter(){ 
   		 public boolean accept(File pathname) { 
   			 String tmp = pathname.getName().toLowerCase(); 
                if(tmp.endsWith(".mp4") || tmp.endsWith(".3gp")){ 
                	return true; 
                } 
                return false; 
          } 
   		};
   			
		if(videoFile.exists() == false)
		{
			return false;
		}
		// listFiles returns null when the path is not a directory or cannot be read, and that case
		// is handled like an empty folder.
		File[] videoList = videoFile.listFiles(fileFilter);
		if(videoList == null || videoList.length == 0)
		{
			return false;
		}
		
		for(int i = 0; i < videoList.length; i++)
		{
			getVideoFrame(videoList[i].getAbsolutePath());
			Log.d("the file name is ", videoList[i].getAbsolutePath());
			filelist.add(videoList[i]);
		}
		
		return true;
			
	}

	// Thumbnail extraction is not implemented; always returns null.
	private Bitmap getVideoFrame(String videoPath) {
		return null;
	}
	
	
	private void openOptionsDialog(String MessageTip) {

		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.Message))
				.setMessage(MessageTip)
				.setPositiveButton(getResources().getString(R.string.Okao),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}
	
	private class MyListAdapter extends BaseAdapter {
		ArrayList<Bitmap> bitmaplist;
		ArrayList<File> filenamelist;
		Context mContext;
		
		public MyListAdapter(Context context, ArrayList<Bitmap> bitmaps, ArrayList<File> files){
			this.mContext=context;
			this.bitmaplist=bitlist;
			this.filenamelist=files;
		}
		/**
		 * The row count follows filelist, because filenamelist refers to that same list object.
		 */
		public int getCount() {
			return filenamelist.size();
		}
		
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			 
			// Each row shows only the file's name, not its path.
			View rowView=LayoutInflater.from(mContext).inflate(R.layout.listitem,null);
			TextView mfile= rowView.findViewById(R.id.filename);
			
			mfile.setText(filenamelist.get(position).getName());
			
			return rowView;	
		}	
	}
		
}
