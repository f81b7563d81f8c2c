/*
 * Builds zip archives from a directory tree or a list of paths, and extracts archives into a
 * target directory. Entry names are written in GB2312. The directory variant relies on the static
 * inited flag, which each call to zip(String, String) resets, so calls that share that flag must
 * not overlap.
 */
package com.calsalix.sfa.common.sync;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtils 
{
	/**
	 * Set by the first node visited, so the top-level directory gets no entry of its own and a
	 * lone top-level file is named by its plain file name.
	 */
	private static boolean inited;

	public static void zip(String sourDir, String dstPath) throws IOException 
	{
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dstPath)));
		out.setEncoding("GB2312");

		inited = false;
		// Example: sourDir "/a/b" gives hidePath "/a/b/". A child "/a/b/d/c.txt" becomes entry
		// "d/c.txt" and subdirectory "/a/b/d" becomes "d/".
		zip(new File(sourDir), out, sourDir + File.separator);

		out.closeEntry();
		out.close();
	}
	
	public static void zip(File sourFile, ZipOutputStream out, String hidePath)	throws IOException 
	{
		if (sourFile == null || !sourFile.exists()) 
		{
			return;
		}

		String sourName = sourFile.toString().replace(hidePath, "");
		if (sourFile.isFile()) 
		{
			// When sourDir is itself a file, hidePath does not match its path, so its bare name is
			// used instead.
			if (!inited) 
			{
				sourName = sourFile.getName();
				inited = true;
			}
			ZipEntry zipFile = new ZipEntry(sourName);
			out.putNextEntry(zipFile);
			InputStream input = new FileInputStream(sourFile);
			byte[] byt = new byte[1024];

			int readLen = -1;
			while ((readLen = input.read(byt)) != -1) 
			{
				out.write(byt, 0, readLen);
			}
			input.close();
			return;
		} 
		else 
		{
			// Only nested directories get an explicit entry ending in "/"; the root is just marked
			// as visited.
			if(inited)
			{
				out.putNextEntry(new ZipEntry(sourName + "/"));
			}
			else
			{
				inited = true;
			}
			
			File[] files = sourFile.listFiles();

			for (File f : files)
			{
				zip(f, out, hidePath);
			}
		}
	}
	
	/**
	 * 压缩文件
	 * @param sourFiles
	 * @param dstPath
	 * @throws IOException
	 */
	public static void zip(List<String> sourFiles, String dstPath) throws IOException 
	{
		if(sourFiles != null)
		{
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dstPath)));
			out.setEncoding("GB2312");
			
			for(String sourFile : sourFiles)
			{
				zip(new File(sourFile), out);
			}
	
			out.closeEntry();
			out.close();
		}
	}
	
	/**
	 * 压缩文件
	 * @param sourFile
	 * @param out
	 * @throws IOException
	 */
	public static void zip(File sourFile, ZipOutputStream out) throws IOException 
	{
		if (sourFile == null || !sourFile.exists()) 
		{
			return;
		}

		if (sourFile.isFile()) 
		{
			// Only the file name is kept, so entries from different folders are flattened to the
			// archive root.
			ZipEntry zipFile = new ZipEntry(sourFile.getName());
			out.putNextEntry(zipFile);
			InputStream input = new FileInputStream(sourFile);
			byte[] byt = new byte[1024];

			int readLen = -1;
			while ((readLen = input.read(byt)) != -1) 
			{
				out.write(byt, 0, readLen);
			}
			input.close();
			return;
		} 
		else 
		{
			File[] files = sourFile.listFiles();

			for (File f : files) 
			{
				zip(f, out);
			}
		}
	}

	/**
	 * 解压缩文件
	 * @param sourFile - 要解压的文件
	 * @param dstPath - 解压后的路径
	 * @throws IOException
	 */
	public static void upzip(String sourFile, String dstPath) throws IOException 
	{
		ZipFile zf = new ZipFile(sourFile);

		Enumeration<ZipEntry> zList = zf.getEntries();

		// The trailing separator makes the prefix check exact, so "/out" cannot match
		// "/outside/x".
		String basePath = new File(dstPath + File.separator).getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}

		byte[] byt = new byte[1024];
		while (zList.hasMoreElements()) 
		{
			ZipEntry ze = (ZipEntry) zList.nextElement();

			if (ze.isDirectory()) 
			{
				// Directory entries only ensure dstPath exists; folders for files are created from
				// each file's parent.
				new File(dstPath).mkdirs();
				continue;
			}

			File ret = new File(dstPath + File.separator + ze.getName());
			// Canonical paths resolve "..", so an entry like "../x" lands outside basePath and
			// aborts the extraction.
			if (!ret.getCanonicalPath().startsWith(basePath))
			{
				zf.close();
				throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
			}
			ret.getParentFile().mkdirs();

			OutputStream out = new BufferedOutputStream(new FileOutputStream(ret));

			InputStream input = new BufferedInputStream(zf.getInputStream(ze));
			int readLen = -1;
			while ((readLen = input.read(byt)) != -1) 
			{
				out.write(byt, 0, readLen);
			}
			input.close();
			out.close();
		}
		zf.close();
	}
}
