/*
 * Reads and writes whole text files, and creates directories under a parent path. The writers open
 * a PrintWriter on the target, print the string and close it, returning false only when the file
 * cannot be opened. The overloads that take a File, or a directory plus a file name, build a path
 * string and delegate to the String-path writer. The readers decode UTF-8 line by line or in
 * 100-character chunks, or use the platform charset, and each closes the stream it opened. Path
 * pieces are joined with the file.separator system property.
 */
package com.tormevex.video.listen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class FileUtil {


	public static boolean writeFileString(String s, String path) {
		PrintWriter pw = null;
		try {
			// PrintWriter(File) creates the file or truncates an existing one; a missing parent
			// directory raises FileNotFoundException, which turns into a false return.
			pw = new PrintWriter(new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		pw.print(s);
		pw.flush();

		if (pw != null)
			pw.close();
		return true;
	}

	public static boolean writeFileString(String s, File file) {
		return writeFileString(s, file.getAbsolutePath());
	}

	/**
	 * The path is resolved against parent. Any failure while opening, such as a missing file,
	 * returns null instead of throwing.
	 */
	public static String getStrByFile(String parent, String path) {
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			FileInputStream fis = null;
			File file = new File(parent, path);
			fis = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
		} catch (Exception e) {
			return null;
		}

		String str = null;
		try {
			// readLine strips line terminators and each line gets "\n" appended, so "a\r\nb" comes
			// back as "a\nb\n": CRLF becomes LF and non-empty text always ends in a newline.
			while ((str = br.readLine()) != null) {
				sb.append(str).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failure mid-read returns null and drops the partial text; the finally block still
			// closes the reader.
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception eee) {
					eee.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Same line-by-line UTF-8 read as the parent/path overload, but on a File, with the same null
	 * results for open or read failures.
	 */
	public static String getStrByFile(File file) {
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
		} catch (Exception e) {
			return null;
		}

		String str = null;
		try {
			while ((str = br.readLine()) != null) {
				sb.append(str).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception eee) {
					eee.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	public static String getStrByFile(String path) {
		return getStrByFile(new File(path));
	}

	/**
	 * Decodes the stream as UTF-8, reading up to 100 characters at a time. A read error keeps
	 * what was read so far, and the stream is always closed.
	 */
	public static String getStrByFile(InputStream is) {
		StringBuffer sb = new StringBuffer();
		char[] bt = new char[100];
		try {
			InputStreamReader reader = new InputStreamReader(is, "utf-8");
			int len = -1;
			while ((len = reader.read(bt)) > 0) {
				sb.append(bt, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception eee) {
					eee.printStackTrace();
				}

			}
		}
		return sb.toString();
	}

	/**
	 * Uses the platform default charset and decodes each 100-byte read separately. Returns null
	 * if the file is missing.
	 */
	public static String getStrByFileNoEncoding(String path) {
		StringBuffer sb = new StringBuffer();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		byte[] bt = new byte[100];
		try {
			int len = -1;
			while ((len = fis.read(bt)) > 0) {
				sb.append(new String(bt, 0, len));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception eee) {
					eee.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Turns a dotted package name into nested directories under parentpath, e.g. "com.a.b" with
	 * "/out" and "/" as separator gives "/out/com/a/b". A null or blank package name creates
	 * nothing and returns null.
	 */
	public static String mkdirsByPackage(String packagename, String parentpath) {
		String path = null;
		String separator = System.getProperty("file.separator");
		if (packagename != null && !packagename.trim().equals("")) {
			// String.replace is literal, not a regex, so every dot becomes a separator.
			String dirPath = packagename.replace(".", separator);
			path = parentpath + separator + dirPath;
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return path;
	}

	/**
	 * mkdirs also creates any missing parents, so name may itself contain separators.
	 */
	public static String mkdirByName(String name, String parentpath) {
		String separator = System.getProperty("file.separator");
		String path = parentpath + separator + name;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/**
	 * Joins path and filename with the separator, then writes through the String-path overload.
	 */
	public static boolean writeFileString(String content, String path,
			String filename) {
		String separator = System.getProperty("file.separator");
		String filepath = path + separator + filename;
		return writeFileString(content, filepath);
	}

}
