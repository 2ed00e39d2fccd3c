/*
 * Shows the image files of an album folder as a gallery strip of thumbnails above one large
 * preview, and lets the user open or delete the previewed file. onResume rescans the folder into
 * two lists that share indexes, and the inner adapter builds thumbnails from the bitmap list.
 * Selecting a thumbnail stores its index in currentPic, which the context menu then uses to pick
 * the file to open or delete.
 */
package com.MilaLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.MilaLix.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends Activity {
	private ImageAdapter adapter;
	private Button BackButton;
	private ImageView imageView;
	
	/**
	 * Kept in step with imageFile: the bitmap at index i is decoded from the file at index i, so
	 * every add and remove must touch both lists.
	 */
	List<Bitmap> imageList = new ArrayList<Bitmap>();
	List<File> imageFile = new ArrayList<File>();
	
	/**
	 * Index of the image last selected in the gallery; the context menu actions use it in both
	 * lists.
	 */
	int currentPic=0;
	
	View.OnClickListener listener = new View.OnClickListener ()
	{
		
		public void onClick(View v)
		{
			finish();
		}
	};

	public void onCreate(Bundle b)
	{
		super.onCreate(b);

        setContentView(R.layout.photegallery);
        
        
        Gallery g = findViewById(R.id.picturesTaken);
        adapter = new ImageAdapter(this);
        g.setAdapter(adapter);
        
        imageView = findViewById(R.id.ImageView01);
        
        // Long-pressing the preview offers three items whose ids are 0 (open), 1 (delete) and 2
        // (cancel); onContextItemSelected only acts on 0 and 1.
        imageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(getResources().getString(R.string.Option));
				menu.add(0, 0, 0, getResources().getString(R.string.Open));	
				menu.add(0, 1, 0, getResources().getString(R.string.Delete));	
				menu.add(0, 2, 0, getResources().getString(R.string.Cancel));	
			}
        	
        });
        
        g.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() 
        {

        	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
        	{
        		imageView.setImageBitmap(imageList.get(position));
        		currentPic = position;
        	}

        	public void onNothingSelected(AdapterView<?> arg0) 
        	{
        	}
        });	
        
        if(imageList.size()==0)
        {
        	File f = new File(StreamData.ALBUM_PATH);
    		File[] files = f.listFiles(new FileFilter() {							
    			
    			public boolean accept(File file) {
    				String s = file.getName();
    				// Takes the text after the last dot, lowercased, so "A.PNG" gives "png" and is
    				// kept. With no dot, lastIndexOf gives -1 and the whole name is compared; a
    				// name ending in "." gives "" and is rejected.
    				String ex = file.getName().substring(s.lastIndexOf(".")+1,s.length()).toLowerCase();
    				if(ex != null && 0 != ex.length())
    					return (ex.equals("jpeg") || ex.equals("bmp") || ex.equals("png") 
    							|| ex.equals("JPEG") || ex.equals("BMP") || ex.equals("PNG"));
    				else
    					return false;
    			}
    		});

    		// listFiles returns null when the folder is missing or cannot be read, so both null
    		// and empty mean there is nothing to show.
    		if (files == null || files.length == 0) 
    		{
    			openOptionsDialog(getResources().getString(R.string.Nopicture));
    			return ;
    		}
    		
    		for(int i=0; i<files.length; i++)
    		{
    			File f1 = files[i];

				imageFile.add(f1);
				imageList.add(BitmapFactory.decodeFile(f1.getAbsolutePath()));
    		}
    		
    		adapter.notifyDataSetChanged();
        }
    }
	
	public boolean onContextItemSelected(MenuItem item) 
	{
		// With no images, currentPic has no entry to act on, so the menu choice is ignored.
		if (imageFile.size() == 0)
		{
			return true;
		}
		if (item.getItemId() == 1 )
		{ 
			// The file is deleted on disk first, then the same index is removed from both lists to
			// keep them aligned.
			imageFile.get(currentPic).delete();
			imageFile.remove(currentPic);
			imageList.remove(currentPic);
			
			if(imageList.size()!=0)
			{
				imageView.setImageBitmap(imageList.get(0));
			}
			else
			{
				imageView.setVisibility(View.INVISIBLE);
			}
			
			adapter.notifyDataSetChanged();
			
			// let the media scanner pick up the removed file
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
        			Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
		else if(item.getItemId() == 0)
		{
			String sPicPath = "file://" + imageFile.get(currentPic).getAbsolutePath();
			Intent intnt = new Intent( Intent.ACTION_VIEW);
			Uri uri = Uri.parse(sPicPath);
			intnt.setDataAndType(uri,"image/*");
			startActivity(intnt);
		}
		
		return true;
	}
	
	/**
	 * Runs after onCreate and on each return to the activity, so the lists are cleared and rebuilt
	 * to match the folder's current contents.
	 */
	protected void onResume() 
	{
		super.onResume();
		imageFile.clear();
		imageList.clear();
		
		File f = new File(StreamData.ALBUM_PATH);
		File[] files = f.listFiles(new FileFilter() {							
			
			public boolean accept(File file) {
				String s = file.getName();
				String ex = file.getName().substring(s.lastIndexOf(".")+1,s.length()).toLowerCase();
				if(ex != null && 0 != ex.length())
					return (ex.equals("jpeg") || ex.equals("bmp") || ex.equals("png") 
							|| ex.equals("JPEG") || ex.equals("BMP") || ex.equals("PNG"));
				else
					return false;
			}
		});
		
		if (files == null || files.length == 0) 
		{
			return;
		}
		// Shows the preview again, since it is made invisible after the last image is deleted.
		imageView.setVisibility(View.VISIBLE);
		
		for(int i=0; i<files.length; i++)
		{
			File f1 = files[i];

			imageFile.add(f1);
			imageList.add(BitmapFactory.decodeFile(f1.getAbsolutePath()));
		}
		
		adapter.notifyDataSetChanged();
		
	};
	
    /**
     * Shows a message with one button that only closes the dialog.
     */
    private void openOptionsDialog(String MessageTip){
		new AlertDialog.Builder(PhotoActivity.this)
	    .setTitle(getResources().getString(R.string.Message))
	    .setMessage(MessageTip)
	    .setPositiveButton(getResources().getString(R.string.Okao), 
		    new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    })
	    .show();
	}
	
	/**
	 * Supplies the gallery with one thumbnail per bitmap in imageList; getItem and getItemId
	 * return the position itself.
	 */
	public class ImageAdapter extends BaseAdapter 
	{
		int mGalleryItemBackground;
		private Context mContext;

		public ImageAdapter(Context c) 
		{
			mContext = c;
			// The first attribute of the Gallery1 styleable gives the thumbnail background; 0 is
			// used when it is not set.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() 
		{
			return imageList.size();
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A new view is built on every call and convertView is not reused.
			ImageView i = new ImageView(mContext);

			i.setImageBitmap(imageList.get(position));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each thumbnail is stretched to a fixed 88 by 88 pixel cell.
			i.setLayoutParams(new Gallery.LayoutParams(88 , 88 ));
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}
}
