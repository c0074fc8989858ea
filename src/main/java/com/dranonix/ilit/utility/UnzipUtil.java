package com.dranonix.ilit.utility;

import android.util.Log;

import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.instructor.view20.PostClassSelectionTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip from a stream or from the file path into loc. The constructor builds loc from the
 * given location plus a folder chosen by PostClassSelectionTask.currentZip and track.
 */
public class UnzipUtil
{
	private String zip;
	private String loc;

	ILITInstructorApplication myApp=null;
	public UnzipUtil(ILITInstructorApplication appObj, String zipFile, String location)
	{
		zip = zipFile;
		loc = location;
		myApp=appObj;
		// With no zip path, loc only gains a trailing slash and no folder is chosen below.
		if(zipFile==null ){
			loc = loc+"/";
		}
		if (myApp.appConstants.gradeinfo != null && zipFile != null)
		{
			checkDir(myApp.appConstants.productAssignmentFolderPath
					+ myApp.appConstants.gradeinfo.GradeCode);
			checkDir(myApp.appConstants.productLibraryFolderPath + "media");
			// Library image and thumbnail zips go to the media folder. track already names the
			// next zip when a zip is extracted: LibraryImageZipURL (after the library JSON zip) and
			// THUMBNAIL_1 to THUMBNAIL_3 go to the library folder, and everything else to the grade's
			// assignment folder.
			if(PostClassSelectionTask.currentZip.equalsIgnoreCase("LibraryImageZipURL") || PostClassSelectionTask.currentZip.equalsIgnoreCase("THUMBNAIL_1") || PostClassSelectionTask.currentZip.equalsIgnoreCase("THUMBNAIL_2") || PostClassSelectionTask.currentZip.equalsIgnoreCase("THUMBNAIL_3"))
			{
				loc = loc
						+ myApp.appConstants.productLibraryFolderPath+"media/";
			} else if (PostClassSelectionTask.track == CommonResponseCode.LibraryImageZipURL
					|| PostClassSelectionTask.track == CommonResponseCode.THUMBNAIL_1
					|| PostClassSelectionTask.track == CommonResponseCode.THUMBNAIL_2
					|| PostClassSelectionTask.track == CommonResponseCode.THUMBNAIL_3)
			{
				loc = loc
						+ myApp.appConstants.productLibraryFolderPath;
			} else
			{
				loc = loc
						+ myApp.appConstants.productAssignmentFolderPath
						+ myApp.appConstants.gradeinfo.GradeCode + "/";
			}
		}
	}

	public void unzip(InputStream fin) throws Exception
		{
		try
		{
			// A null stream means the zip path given to the constructor is read instead.
			if (fin == null)
			{
				fin = new FileInputStream(zip);
			}

			// The zip stream (with the stream it wraps) and each output file are closed also when
			// an entry fails.
			try (ZipInputStream zin = new ZipInputStream(fin))
			{
				ZipEntry ze = null;

				while ((ze = zin.getNextEntry()) != null)
				{
					Log.v("UnzipUtil", "Unzipping " + ze.getName());

					// Resolved before any write, so an entry that escapes the base directory aborts
					// the whole extraction.
					File target = resolveEntry(ze.getName());
					if (ze.isDirectory())
					{
						checkDir(ze.getName());
					} else
					{
						byte[] buffer = new byte[2048];
						// A zip need not list a file's folders as entries of their own.
						target.getParentFile().mkdirs();
						try (FileOutputStream fout=new FileOutputStream(target);
								BufferedOutputStream bufferOut = new BufferedOutputStream(fout,
										buffer.length))
						{
							int size = 0;
							while ((size = zin.read(buffer, 0, buffer.length)) != -1)
							{
								try
								{
									bufferOut.write(buffer,0,size);
								} catch (Exception ex)
								{
									throw ex;
								}
							}
							bufferOut.flush();
						}

						zin.closeEntry();
					}

				}
			}
		} catch (Exception e)
		{
			throw e;

		}
	}

	private File resolveEntry(String name) throws IOException
	{
		String prefix = String.valueOf(loc);
		// Entry names are appended to loc as plain text. So the base is loc itself when it ends in
		// "/" ("." when empty), and otherwise loc's parent. For example, "/d/x/" gives /d/x and
		// "/d/x/pre" gives /d/x.
		File base = (prefix.isEmpty() || prefix.endsWith("/"))
				? new File(prefix.isEmpty() ? "." : prefix)
				: new File(prefix).getAbsoluteFile().getParentFile();
		File target = new File(prefix + name);
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The separator is appended so that a sibling such as /d/xy does not count as inside /d/x.
		if (!targetPath.equals(basePath)
				&& !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
		{
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return target;
	}

	private void checkDir(String dir)
	{
		// Paths are relative to loc. mkdirs also creates missing parents, and a failure is not
		// reported.
		File f = new File(loc + dir);

		if (!f.isDirectory())
		{
			f.mkdirs();
		}
	}
}
