/*
 * Static helpers for the app's private files directory: writing and reading text files by relative
 * name, converting typed lists to and from JSON with Gson, and recursively deleting directory
 * trees.
 */
package com.britenix.android.game5173.utils;

import com.android.library.handler.WebGameHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.britenix.android.game5173.model.AdInfo;
import com.britenix.android.game5173.model.GameCoinInfo;
import com.britenix.android.game5173.model.GameHotInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class FileUtils {
	/**
	 * One shared Gson instance serves every JSON helper below.
	 */
	private static Gson gson = new Gson();

	/** 保存文件的文件夹全路径 */
	public static String SAVE_PATH = "/data/data/com.britenix.android.game5173/files/";

	public static boolean isExists(String path) {
		boolean isExists = false;
		File file = new File(SAVE_PATH + path);

		isExists = file.exists();

		return isExists;
	}

	/**
	 * 将内容写入文件
	 * 
	 * @param res
	 *            新写入的内容
	 * @param name
	 *            文件名称
	 */
	public static void writeTextFile(String res, String name)
			throws IOException {
		File file = new File(SAVE_PATH + name);
		// Creates missing parent directories first, e.g. "a/b.txt" creates files/a.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		DataOutputStream out = null;
		try {

			out = new DataOutputStream(new FileOutputStream(file));

			// Encodes in the platform default charset; readTextFile decodes UTF-8, which matches
			// on Android, where the default is UTF-8.
			out.write(res.getBytes());

		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	public static void WriteTextFile(JSONObject res) {
		File file = new File(SAVE_PATH);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		DataOutputStream out = null;
		try {

			out = new DataOutputStream(new FileOutputStream(file));

			try {
				out.write(res.toString().getBytes());
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取文件，并将其中内容返回为String
	 * 
	 * @param name
	 *            文件名称
	 * @return 文件内容的String形式
	 */
	public static String readTextFile(String name) throws IOException {
		String res = "";
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(SAVE_PATH + name);
			// available() sizes the buffer to the whole file for a single read. A missing file
			// yields "" instead of throwing, while other I/O errors propagate.
			int length = fin.available();

			byte[] buffer = new byte[length];
			fin.read(buffer);

			res = EncodingUtils.getString(buffer, "UTF-8");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				fin.close();
			}
		}

		return res;
	}

	public static List<GameHotInfo> getJsonString(String str) {
		// The TypeToken keeps the generic list type, so elements come back as GameHotInfo rather
		// than generic maps. Each setJsonStringN below has a matching getJsonStringN for the same
		// element type.
		List<GameHotInfo> hot = gson.fromJson(str, new TypeToken<List<GameHotInfo>>(){}.getType());
		return hot;
	}

	public static String setJsonString(List<GameHotInfo> hotGame) {
		String str = gson.toJson(hotGame);
		return str;
	}

	public static List<AdInfo> getJsonString2(String str) {
		List<AdInfo> hot = gson.fromJson(str, new TypeToken<List<AdInfo>>(){}.getType());
		return hot;
	}

	public static String setJsonString2(List<AdInfo> hotGame) {
		String str = gson.toJson(hotGame);
		return str;
	}
	public static String setJsonString3(List<GameCoinInfo> hotGame) {
		String str = gson.toJson(hotGame);
		return str;
	}
	
	public static List<GameCoinInfo> getJsonString3(String str) {
		List<GameCoinInfo> hot = gson.fromJson(str, new TypeToken<List<GameCoinInfo>>(){}.getType());
		return hot;
	}
	public static String setJsonString4(List<WebGameHandler.WebGame> hotGame) {
		String str = gson.toJson(hotGame);
		return str;
	}
	
	public static List<WebGameHandler.WebGame> getJsonString4(String str) {
		List<WebGameHandler.WebGame> hot = gson.fromJson(str, new TypeToken<List<WebGameHandler.WebGame>>(){}.getType());
		return hot;
	}

	/**   
	 * 删除指定文件夹下所有文件   
	 * @param path 文件夹完整绝对路径  
	 */   
	 public static boolean delAllFile(String path) {   
	  // Returns true only if at least one subdirectory was found. A missing path, a plain file, or
	  // a directory holding only files all give false, even when files were deleted.
	  boolean flag = false;   
	  File file = new File(path);   
	  if (!file.exists()) {     
	   return flag;   
	  }   
	  if (!file.isDirectory()) {     
	   return flag;   
	  }   
	  String[] tempList = file.list();   
	  File temp = null;   
	  for (int i = 0; i < tempList.length; i++) {   
	   // Joins names correctly whether the caller passed "/x/" or "/x".
	   if (path.endsWith(File.separator)) {   
	    temp = new File(path + tempList[i]);   
	   } else {       
	    temp = new File(path + File.separator + tempList[i]);   
	   }   
	   if (temp.isFile()) {   
	    temp.delete();   
	   }   
	   if (temp.isDirectory()) {   
	    // delFolder calls delAllFile again on the same path, so the emptied subdirectory is
	    // scanned a second time and found empty.
	    delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
	    delFolder(path + "/" + tempList[i]);//再删除空文件夹
	    flag = true;   
	   }   
	  }   
	  return flag;   
	 }   
	  
	 /**   
	  * 删除文件夹   
	  * @param folderPath 文件夹完整绝对路径   
	  */   
	 public static void delFolder(String folderPath) {   
	  try {   
	   // File.delete only removes an empty directory, so the contents must go first; a false
	   // result from delete is ignored.
	   delAllFile(folderPath); //删除完里面所有内容   
	   String filePath = folderPath;   
	   filePath = filePath.toString();   
	   java.io.File myFilePath = new java.io.File(filePath);   
	   myFilePath.delete(); //删除空文件夹   
	  } catch (Exception e) {   
	   e.printStackTrace();   
	  }   
	 }  
}
