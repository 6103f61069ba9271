/*
 * Saves a Bitmap as a JPEG file off the main thread and reports back. doInBackground writes the
 * first bitmap to a new randomly named file under Variable.FILE_DIR. onPostExecute then runs on
 * the main thread and either shows a failure toast or hands the saved path to the SavePicListener.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class SavePicToSD extends AsyncTask<Bitmap, Boolean, Boolean>{
	private Context mContext;
	private String filepath;
	private Bitmap bitmap=null;
	private SavePicListener mSavePicListener;
	
	public SavePicToSD(Context mContext, SavePicListener mSavePicListener) {
		super();
		this.mContext = mContext;
		this.mSavePicListener = mSavePicListener;
	}
	
	/**
	 * Null until doInBackground has run, since the path is chosen there; read it after completion,
	 * as the listener does.
	 */
	public String getFilepath() {
		return filepath;
	}

	@Override
	protected Boolean doInBackground(Bitmap... params) {
		// Only the first bitmap passed to execute is saved.
		bitmap=params[0];
		filepath=Variable.FILE_DIR + "/"+UUID.randomUUID()+".jpg";
		File file=new File(filepath);
		try {
			FileOutputStream fout=new FileOutputStream(file.getPath());
			// Quality is 80 of 100. Any exception while opening or writing the file makes the task
			// return false.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
			fout.flush();
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(!result){
			CustomToast.showToast(mContext, "处理失败", Toast.LENGTH_SHORT,0);
		}else{
			// A null listener is allowed, in which case success passes silently.
			if(mSavePicListener!=null){
				mSavePicListener.doTaskFinished(filepath);
			}
		}
	}
	
	public interface SavePicListener{
		public void doTaskFinished(String filepath);
	}

}
