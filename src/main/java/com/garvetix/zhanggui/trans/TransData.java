/*
 * Keeps a pending reversal record as the file "reverse" under FileHelper's FILESPATH, so the
 * record outlasts the process. The file's existence alone marks a reversal as pending.
 * setReverseTransData creates the file, GetReverseData reads it back as a string and
 * clrReverseTransData deletes it. Each method builds the path again from the current FileHelper.
 */
package com.garvetix.zhanggui.trans;

import android.util.Log;

import com.melvodor.pay.utils.BytesImpl;
import com.garvetix.zhanggui.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransData  {
	private final String TAG = "TransData";
	
	/**
	 * True whenever the file exists, even when it is empty.
	 */
	public boolean NeedReverse() {
		FileHelper fileHelper = FileHelper.getCurFileHelper();
		File file = new File(fileHelper.FILESPATH + ReverseFileName);
		return file.exists();
	}
	
	public String GetReverseData(){
		// Returned unchanged, as an empty string, when the file is missing, cannot be opened or
		// fails to read.
		String strReverseData = "";
		FileHelper fileHelper = FileHelper.getCurFileHelper();
		File file = new File(fileHelper.FILESPATH + ReverseFileName);

		InputStream localFileStream = null;
		try {
			if(!file.exists()){
				Log.v(TAG, "ReverseData Not Exists!");
				return strReverseData;
			}

			localFileStream = fileHelper.readFile(ReverseFileName);
			if(localFileStream == null){
				Log.v(TAG, "ReverseData Open Faild!");
				return strReverseData;
			}

			// Reads the whole file in one call, using a buffer sized by available().
			byte[] reversedata= new byte[localFileStream.available()];
			localFileStream.read(reversedata, 0, reversedata.length);
			BytesImpl localbytesImpl = new BytesImpl(reversedata);
			strReverseData = localbytesImpl.getString(reversedata.length);
		} catch (Exception e) {
			Log.v(TAG, "ReverseData Read Exception!");
			return strReverseData;
		}finally {
			// 保证关流
			if(localFileStream != null)  
	        {
	            try  
	            {  
	            	localFileStream.close();  
	            }  
	            catch(IOException e)  
	            {  
	            }  
	        }  
		}
		
		Log.v(TAG, "ReverseData:"+strReverseData);
		return strReverseData;

	}
	
	/**
	 * When bOverride is false, an existing record is kept and false is returned, so a pending
	 * reversal is not replaced; when it is true, the record is overwritten. A missing file is
	 * created first.
	 */
	public boolean setReverseTransData(String code, boolean bOverride)
	{
		boolean bRet = false;

		FileHelper fileHelper = FileHelper.getCurFileHelper();
		Log.v(TAG, "setReverseData:" + code);
		
		File file = new File(fileHelper.FILESPATH + ReverseFileName);
		OutputStream localFileStream = null;
		try {
			if(!file.exists()){
				if(!file.createNewFile()){
					Log.v(TAG, "setReverseData Create File Faild!");
					return bRet;
				}
			}
			else if(!bOverride){
				Log.v(TAG, "setReverseData Faild, File Exists!");
				return bRet;
			}

			localFileStream = fileHelper.wirteFile(ReverseFileName);
			if(localFileStream == null)
			{
				return bRet;
			}
			// The record is stored as GB2312 bytes.
			byte[] reversedata = code.getBytes("GB2312");
			localFileStream.write(reversedata, 0, reversedata.length);
			bReverse = true;
			bRet = true;
		} catch (Exception e) {
			Log.v(TAG, "setReverseData Exception!");
			return bRet;
		}finally {
			if(localFileStream != null)  
	        {
	            try  
	            {  
	            	localFileStream.close();  
	            }  
	            catch(IOException e)  
	            {  
	            	e.printStackTrace();  
	            }  
	        }  
		}
		
		return bRet;
	}
	/**
	 * Returns true when the file was deleted or was already absent, and false only when delete
	 * fails.
	 */
	public boolean clrReverseTransData()
	{
		boolean bRet=false;
		FileHelper fileHelper = FileHelper.getCurFileHelper();
		File file = new File(fileHelper.FILESPATH + ReverseFileName);
		
		if(file.exists())
		{
			if(!file.delete())
			{
				Log.v(TAG, "clrReverseData File Del Faild!");
			}
			else
			{
				Log.v(TAG, "clrReverseData Suceeed.");
				bReverse = false;
				bRet = true;
			}
		}
		else{
			Log.v(TAG, "clrReverseData Suceeed.");
			bReverse = false;
			bRet = true;
		}
		
		return bRet;
	}
	
	private static final String ReverseFileName = "reverse";
	/**
	 * Set to true after a successful write and to false after a successful clear.
	 */
	private boolean bReverse = false;

	
}
