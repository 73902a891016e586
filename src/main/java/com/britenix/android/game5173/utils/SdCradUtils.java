/*
 * Reports free bytes on mounted external storage, or -1 when it is not mounted, by multiplying the
 * StatFs block size by the available block count.
 */
package com.britenix.android.game5173.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SdCradUtils {
	// =================================获取当前sd卡可用容量,不可用时返回-1
			public static long getSDSize() {
				long size = -1;
				boolean sdCardExist =android.os.Environment.MEDIA_MOUNTED
						.equals(Environment.getExternalStorageState()); 
				 if(sdCardExist)   
				     {                               
				        File path = Environment.getExternalStorageDirectory();   
				        StatFs sf = new StatFs(path.getPath());   
				        long blockSize= sf.getBlockSize();   //获取block的SIZE
				        long availableBlocks=sf.getAvailableBlocks();//获取可使用的Block的数量
				        // For example, 4096-byte blocks × 250,000 available = 1,024,000,000 bytes;
				        // the product is computed in long.
				        size=blockSize*availableBlocks;//bytes(字节)
				     }  
					return size;
			}
	
}
