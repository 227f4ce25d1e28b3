/*
 * Packs a file or folder tree into a zip archive under the entry prefix "evsavexZip/", and
 * extracts archives into a directory. zipCompressFile sets the shared destination fields and opens
 * the stream through getZipOut. compressFolderOrFile and compressDirectory then recurse, and
 * compressFile writes each regular file as an entry, rolling over to a numbered archive after
 * MAX_FILES entries. An instance holds one open archive in its fields, so calls on the same
 * instance must not overlap. The listener receives percentages, -1 after a failure (false stops
 * retrying) and -2 when an archive is closed for rollover.
 */
package com.evsavex.goodcomlib.utils;

import app.text.TextBuilder;

import app.file.FileUtils2;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.util.NetworkUtils;

public class ZipUtil {
	private static final int BUFFER = 8192;
	/**
	 * Entry count per archive, counted in mFileNumber across the whole tree and not per folder.
	 */
	private static final int MAX_FILES = 10000;
	private List<String> noCompressDirList;
	private ZipOutputStream mZipOut = null;
	private FileOutputStream mFileOutStream = null;
	private File mDstFile = null;
	private int mFileNumber = 0;
	/**
	 * Suffix for the next rollover archive; zipCompressFile resets it to 0, so the first extra
	 * archive uses 0.
	 */
	private int mFileNameIdx = 0;
	private String mStrFileName;
	
	/**
	 * Recursive search that returns true as soon as a regular file turns up at any depth; a tree
	 * of only empty folders, or a folder whose listFiles returns null, gives false.
	 */
	private boolean checkHasFile(File f) {
		if (f == null || !f.exists()) {
			return false;
		}
		
		if (f.isFile()) {
			return true;
		} else {
			File[] files = f.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					if (checkHasFile(file)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	private boolean compressDirectory(File srcFolder, String rootPath, OnProgressListener listener) {
		String filePath;
		File[] files = srcFolder.listFiles();
		boolean isCompressOK = false;
		boolean hasCompressed =false;
		int nCheckCompressOkTime = 0;
		try {
			int index = 0;
			// index advances only after a success or an excluded entry, so a failed entry is
			// compressed again in the same place.
			while(index < files.length) {
				filePath = files[index].getName();
				String folderPath = files[index].getPath();
				List<String> noCompressDirs = getDoNotCompressDirs();
				// Exclusion compares the child's full path string, so the list must hold paths in
				// the same form File.getPath gives here.
				hasCompressed =(noCompressDirs !=null  ) && noCompressDirs.contains(folderPath);
				if (!hasCompressed)
					isCompressOK = compressFolderOrFile(files[index], rootPath + srcFolder.getName() + "/", listener);
				if (!hasCompressed && !isCompressOK) {
					if (listener != null && !listener.onProgress(-1))
						return isCompressOK;
					
					//if failed, retry 3 times at most
					if (++nCheckCompressOkTime > 3)
						return isCompressOK;
					continue;
				}

				nCheckCompressOkTime = 0;
				++index;
			}
			
			isCompressOK = true;
		} catch(Exception e) {
			isCompressOK = false;
		}
		
		return isCompressOK;
	}
	
	private boolean compressFile(File pFile, String rootPath, OnProgressListener listener) throws IOException {
		if (!pFile.exists())
			return false;
		
		BufferedInputStream bis = null;
		ZipEntry zipEntry = null;
		byte[] data = null;
		long nReadSum = 0;
		int percent = 0, beforeCount = 0;
		long nFileLenth = pFile.length();
		boolean intermediate = false;
		String strFileName = pFile.getName();
		
		// too many entries in one archive, continue in a new numbered archive
		if (mFileNumber >= MAX_FILES) {
			intermediate = true;
			if(!getZipOut(intermediate, listener)) {
				return false;
			}
			mFileNumber = 0;
		}
		++mFileNumber;
		
	    try{
	        bis = new BufferedInputStream(new FileInputStream(pFile));
	        zipEntry = new ZipEntry(rootPath + strFileName);
	        mZipOut.putNextEntry(zipEntry);
	        data = new byte[BUFFER];
	        int count;
	        while((count = bis.read(data, 0, BUFFER)) != -1) {
	        	mZipOut.write(data, 0, count);
	        	if (listener != null) {
	        		nReadSum += count;
	        		// A zero-length file never enters this loop, so nFileLenth is not zero here;
	        		// three reads on a 20000-byte file report 40, 81 and 100.
	        		percent = (int)(100 * nReadSum / nFileLenth);
	        		// The listener is called only when the whole percent rises, and a false return
	        		// abandons the file after its entry is closed.
	        		if (percent > beforeCount) {
		        		if (!listener.onProgress(percent)) {
		        			return false;
		        		} else
		        			beforeCount = percent;
	        		}
	        	}
	        }
	    }catch(Exception e){
	    	return false;
	    }finally{
	        if(bis != null){
	            bis.close();
	        }
	        mZipOut.closeEntry();
	    }
	    
	    return true;
	}
	
	private boolean compressFolderOrFile(File pSrcFolderOrFile, String rootPath, OnProgressListener listener) throws IOException {
		boolean isOK = true;
		if (pSrcFolderOrFile.isDirectory())
			isOK = compressDirectory(pSrcFolderOrFile, rootPath, listener);
		else
			isOK = compressFile(pSrcFolderOrFile, rootPath, listener);
		
		return isOK;
	}
	
	private List<String> getDoNotCompressDirs() {
		// A null passed to setNoCompressDirList is replaced here by an empty list.
		if (noCompressDirList == null) {
			noCompressDirList = new ArrayList<String>();
		}
		
		return noCompressDirList;
	}
	
	private boolean getZipOut(boolean mutil, OnProgressListener listener) {
		int point = 0;
		String strPath = "";
		if (mutil) {
			//create samefile with serial number
			point = mStrFileName.lastIndexOf(".");
			if (point > 0)
				strPath = NetworkUtils.substring(mStrFileName, 0, point) + mFileNameIdx + NetworkUtils.substringFrom(mStrFileName, point);
			else
				strPath = mStrFileName + mFileNameIdx + ".zip";
			
			mFileNameIdx++;
			mDstFile = new File(strPath);
		}
		
		try {
			if (mZipOut != null) {
				// The previous archive is flushed and closed before the new stream opens, which
				// finishes its zip directory; the -2 return value is ignored.
				if (listener != null)
					listener.onProgress(-2);
				
				mZipOut.flush();
				mZipOut.close();
				mZipOut = null;
			}
			
			if (null != mFileOutStream) {
				mFileOutStream.close();
				mFileOutStream = null;
			}
			
			mFileOutStream = new FileOutputStream(mDstFile);
			CheckedOutputStream cos = new CheckedOutputStream(mFileOutStream, new CRC32());
			mZipOut = new ZipOutputStream(cos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public void close() {
		try {
			if (mZipOut != null) {
				mZipOut.flush();
				mZipOut.close();
				mZipOut = null;
			}
			
			if (null != mFileOutStream) {
				mFileOutStream.close();
				mFileOutStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setNoCompressDirList(List<String> lists) {
		noCompressDirList = lists;	
	}
	
	public boolean zipCompressFolder(String[] strSrcFolders, String[] strDstFiles, OnProgressListener listener) throws IOException {
		if (strSrcFolders == null || strDstFiles == null)
			return false;
		
		boolean isCompressOK = true;
		boolean isCancel = false;
		boolean isFileOK;
		for (int i=0; i< strSrcFolders.length; ++i) {
			// A source with no matching destination index is skipped without failing the result.
			if (i < strDstFiles.length) {
				// with a listener, retry until the file is compressed or the listener cancels
				do {
					isFileOK = zipCompressFile(strSrcFolders[i], strDstFiles[i], listener);
					if (!isFileOK && listener != null) {
						isCancel = !listener.onProgress(-1);
						if (isCancel) {
							isCompressOK = false;
							break;
						}
					}
				} while (!isFileOK && listener != null);
				if (!isFileOK)
					isCompressOK = false;
			}
			
			if (isCancel)
				break;
		}
		
		return isCompressOK;
	}
	
	public boolean zipCompressFile(String strSrcFolder, String strDstFile, OnProgressListener listener) throws IOException {
		boolean isCompressOK = false;
		File srcFolder = new File(strSrcFolder);
		mDstFile = new File(strDstFile);
		mStrFileName = mDstFile.getPath();
		mFileNumber = 0;
		mFileNameIdx = 0;
		
		// A missing source, or one with no regular files, counts as success; in the second case an
		// empty destination file is left behind.
		if (!srcFolder.exists())
			return true;
		
		if(!mDstFile.exists()){
			FileUtils2.createParentDirs(mDstFile.getParentFile());
    		mDstFile.createNewFile();
		}
    		
		if (!checkHasFile(srcFolder)) {
			return true;
		}

		boolean isZipOutOK = getZipOut(false, listener);

		try {
			if (isZipOutOK)
				isCompressOK = compressFolderOrFile(srcFolder, "evsavexZip/", listener);
		} catch (Exception e) {
			// compression failed, the result stays false
		} finally {
			// Closing here finishes whichever archive is current, the first one or the last
			// numbered one; errors while closing propagate as IOException.
			if (mZipOut != null) {
				mZipOut.flush();
				mZipOut.close();
				mZipOut = null;
			}
			if (null != mFileOutStream) {
				mFileOutStream.close();
				mFileOutStream = null;
			}
		}

		return isCompressOK;
	}
	
	public static void unzip(String zipFile, String targetDir)throws IOException
	{
		if (TextUtils.isEmpty(zipFile) || TextUtils.isEmpty(targetDir)) return;

		int BUFFER = 1024;
		File file = new File(zipFile);
		File zfile = new File(targetDir);
		if (!zfile.exists()) {
			zfile.mkdirs();
		}
		ZipFile zipFiles = null;
		java.io.BufferedOutputStream outstream;
		java.io.BufferedInputStream instream;
		ZipEntry zipEntry = null;

		zipFiles = new ZipFile(file);
		try {
		for(Enumeration<? extends ZipEntry> entries = zipFiles.entries(); entries.hasMoreElements();){
			zipEntry = (ZipEntry)entries.nextElement();
			String zipEntryName = zipEntry.getName();
			String outPathString = targetDir + File.separator + zipEntryName;
			File des = new File(outPathString);
			// Canonical paths resolve ".." and links, so an entry such as "../x" is rejected and
			// the whole extraction stops, keeping the files already written.
			if (!isInsideDir(zfile, des)) {
				throw new IOException("Entry is outside of the target dir: " + zipEntryName);
			}
			// Names ending in '/' are directory entries, and mkdir creates only the last level.
			if (outPathString.endsWith("/")) {
				if (!des.exists()) {
					des.mkdir();
				}
			}
			else {
				File parent = des.getParentFile();
				FileUtils2.createParentDirs(parent);
				outstream = new java.io.BufferedOutputStream(new FileOutputStream(TextBuilder.toOutputPath(outPathString, "/")));
				instream = null;
				try {
				instream = new java.io.BufferedInputStream(zipFiles.getInputStream(zipEntry));
				
				int readed;
				byte[] temp = new byte[BUFFER];
				while ((readed = instream.read(temp, 0, BUFFER)) != -1) {
					outstream.write(temp, 0, readed);
				}
				outstream.flush();
				} finally {
					if (instream != null)
						instream.close();
					outstream.close();
				}
			}
		}
		} finally {
			zipFiles.close();
		}
		
	}
	
	private static boolean isInsideDir(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		String path = f.getCanonicalPath();
		// Adding the separator keeps a sibling such as "/data/out2" from passing as inside
		// "/data/out", and the directory itself also counts as inside.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	/**
	 * Implementations return false to cancel; compressFile, compressDirectory and
	 * zipCompressFolder check the result, while the -2 notice ignores it.
	 */
	public interface OnProgressListener {
		/**
		 * Callback method when the compress progress changed
		 * @param pPercent percent value
		 * @return false to stop
		 */
		public abstract boolean onProgress(int pPercent);
	}
}
