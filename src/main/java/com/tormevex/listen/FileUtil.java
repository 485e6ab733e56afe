/*
 * Static helpers that read a whole text file into a String, write a String to a file, and create
 * directories from a parent path plus a name or a dotted package. Readers report failure by
 * returning null, or an empty or partial string, after printing the stack trace, rather than
 * throwing. Writers return false only when the file cannot be opened. Overloads that take path
 * pieces build a File or a separator-joined path and delegate to the File or full-path version.
 */
package com.tormevex.listen;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class FileUtil {
	/**
	 * @param fileString 文件内容
	 * @param filePathAndName 需要新建的文件名和文件路径
	 */

	public static boolean writeFileString(String fileString,String filePathAndName){
		PrintWriter out;
		try {
			// Opening with PrintWriter creates the file or truncates an existing one; a failure
			// here is the only case that returns false.
			out = new PrintWriter(new File(filePathAndName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// PrintWriter records write errors instead of throwing them, so true means only that the
		// file could be opened.
		out.print(fileString);
		out.flush();
		if (out != null) {
		  out.close();
		  out = null;
		}
		return true;
	}
	
	/**
	 * @param fileString 文件内容
	 * @param file 文件对象
	 */
	public static boolean writeFileString(String fileString,File file){
		return writeFileString(fileString,file.getAbsolutePath());
	}
	
	/**
	 * @param parentpath 父级目录
	 * @param childpath 子目录
	 */
	public static String getStrByFile(String parentpath,String childpath){
		String result = null;
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			InputStreamReader r = null;
			// Returns null if the file cannot be opened, e.g. when it does not exist.
			FileInputStream fis = new FileInputStream(new File(parentpath,childpath));
			r = new InputStreamReader(fis, "utf-8");
			br = new BufferedReader(r );
		} catch (Exception ec) {
			return result;
		}
		String str = null;

		try {
			// readLine drops line terminators and a "\n" is appended to every line, so "a\r\nb"
			// becomes "a\nb\n"; an empty file gives "", and a read error returns null.
			while ((str = br.readLine()) != null) {
				sb.append(str).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}finally{
			if(br!=null)
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return sb.toString();
	}
	
	/**
	 * @param file File对象
	 */
	public static String getStrByFile(File file){
		String result = null;
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;		
		try {
			InputStreamReader r = null;
			FileInputStream fis = new FileInputStream(file);
			r = new InputStreamReader(fis, "utf-8");
			br = new BufferedReader(r );
		} catch (Exception ec) {
			return result;
		}
		String str = null;

		try {
			// Same line handling as the two-path overload: every line, the last included, ends in
			// "\n".
			while ((str = br.readLine()) != null) {
				sb.append(str).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		} finally{
			if(br!=null)
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return sb.toString();
	}
	
	/**
	 * @param filePathAndName 文件的路径和名字
	 */
	public static String getStrByFile(String filePathAndName){
		File file = new File(filePathAndName);
		return getStrByFile(file);
	}
	
	/**
	 * @param fis 文件流
	 */
	public static String getStrByFile(InputStream fis){
		StringBuffer sb = new StringBuffer();
		byte[] by = new byte[100];
		int len;
		try {
			// The bytes are read in 100-byte chunks and decoded once after the whole stream is
			// read. The stream is closed here even though the
			// caller supplied it.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = fis.read(by)) > 0) {
				bos.write(by, 0, len);
			}
			// If a read fails, this append is skipped and an empty string is returned rather than
			// null.
			sb.append(bos.toString("utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fis != null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		return sb.toString();
	}
	
	/**
	 * @param filePathAndName 文件名称
	 */
	public static String getStrByFileNoEncoding(String filePathAndName){
		StringBuffer sb = new StringBuffer();
		FileInputStream fis = null;
		try {
			// If the file is missing, null is returned.
			fis = new FileInputStream(new File(filePathAndName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		byte[] by = new byte[100];
		int len;
		try {
			while ((len = fis.read(by)) > 0) {
				// Each chunk is decoded on its own with the platform default charset; a read error
				// returns the text decoded so far.
				sb.append(new String(by, 0, len));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fis != null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		return sb.toString();
	}
	
	/**
	 * @param packagename 包名称
	 * @param parentpath 父级文件路径
	 * @return 返回新建的完成路径
	 */
	public static String mkdirsByPackage(String packagename,String parentpath) {
		String separator = System.getProperty("file.separator");
		String _path = null;
		// Null or blank package names create nothing and return null; otherwise "a.b.c" under "/x"
		// with "/" as separator becomes "/x/a/b/c".
		if (packagename != null && !packagename.trim().equals("")) {
			String packageTemp = packagename.replace(".", separator);
			_path = parentpath + separator + packageTemp;
			File file = new File(_path);
			// The path is returned whether or not mkdirs succeeds.
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return _path;
	}

	/**
	 * @param dirname 文件夹名称
	 * @param parentpath 父级文件路径
	 * @return 返回新建的完成路径
	 */
	public static String mkdirByName(String dirname,String parentpath){
		String _path = null;
		String separator = System.getProperty("file.separator");
		// The path is parentpath, separator, dirname; an existing directory is left as it is.
		_path = parentpath + separator + dirname;
		File file = new File(_path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return _path;
	}
	
	/**
	 * @param fileString
	 * @param parentFilePath
	 * @param filename
	 */
	public static boolean writeFileString(String fileString ,String parentFilePath ,String filename ){
		String separator = System.getProperty("file.separator");
		// For example "/x" and "a.txt" with "/" as separator give "/x/a.txt", written through the
		// full-path overload.
		String filePathAndName = parentFilePath + separator +filename;		
		return  writeFileString(fileString ,filePathAndName);
	}
	
}
