/*
 * Saves, loads, downloads and deletes image files in the app's private files directory, its cache
 * directory or a given path, and decodes them into Drawables. Each download goes through
 * openUrlStream, which gives null on any error, and readStreamBytes, which holds the whole body in
 * memory before one write. Failures are logged or ignored, not thrown, and show up to the caller
 * only as a null Drawable, a false result or a deleted file.
 */
package galmevel.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import galmevel.player.society.GalmevelApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class ImageFileUtils
{

	/**
	 * 50 * 1024 = 51200 bytes, used both as the starting capacity of the in-memory copy and as the
	 * size of each read chunk; it does not limit how large a download can be.
	 */
	public static final int bufferSize = 50 * 1024;

	public static void saveChannelLogo(Context context, int channelId, byte[] data)
	{
		// Channel id 7 gives "cnl7.png" in the private files directory, the same place
		// loadLocalDrawable and loadFileDrawable read a name from.
		String filename = "cnl" + channelId + ".png";
		writeFile(context, filename, data);
	}

	public static void saveCpLogo(Context context, int cpId, byte[] data)
	{
		String filename = "cp" + cpId + ".png";
		writeFile(context, filename, data);
	}
	
	/**
	 * 将头像图片写到缓存目录下weibo文件夹中的文件里。
	 * 
	 * @param context
	 * @param imageId
	 * @param data
	 * @return 成功：true; 失败：false;
	 */
	public static boolean saveHeadImage(Context context, String imageId, byte[] data)
	{
		boolean result = false;
		// The weibo subfolder of the cache directory is the place loadHeadImage reads from; mkdirs
		// creates it on first use, and if it can be neither found nor created nothing is written
		// and false is returned.
		File rootFile = new File(context.getCacheDir() + "/weibo/");
		if (rootFile.exists() || rootFile.mkdirs())
		{
			// imageId "42" gives the file head_42 with no extension, which is the path
			// loadHeadImage builds for userId "42".
			String filename = "head_" + imageId;
			File file = new File(rootFile.getAbsolutePath() + File.separator
					+ filename);
			FileOutputStream ops = null;
			try
			{
				ops = new FileOutputStream(file);
				ops.write(data);
				result = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// A failed write removes the partial file, so a later loadHeadImage does not
				// decode truncated bytes.
				file.delete();
			}
			finally
			{
				if (ops != null)
				{
					try
					{
						ops.flush();
						ops.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// A flush or close failure returns false even after a write that
						// succeeded, and the file is left in place.
						return false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Deletes depth-first, children before the directory, because File.delete fails on a directory
	 * that still has entries. The first child that cannot be deleted stops the walk with false and
	 * leaves the rest. A path that does not exist counts as success, and a plain file has null
	 * listFiles, so it is deleted directly.
	 */
	public static boolean deleteRecursively(String rootPath)
	{
		File file = new File(rootPath);
		boolean result = true;
		if (file.exists())
		{
			File[] files = file.listFiles();
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					String currentPath = files[i].getAbsolutePath();

					if (!deleteRecursively(currentPath))
					{
						return false;
					}
				}
			}

			result = file.delete();

		}
		return result;
	}
	
	public static Drawable loadHeadImage(Context context, String userId)
	{
		String filename = "weibo" + "/head_" + userId;
		String path = context.getCacheDir().getPath() + File.separator;
		return decodeFile(path + filename);
	}

	private static void writeFile(Context context, String filename, byte[] data)
	{
		try
		{
			// MODE_PRIVATE replaces any earlier file of this name; write and close errors are
			// swallowed, so the caller gets no sign of failure.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(data);
			fos.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * 加载应用私有文件目录中指定文件名的图片
	 * 
	 * @param context
	 * @param fileName
	 *            文件名
	 */
	public static Drawable loadLocalDrawable(Context context, String fileName)
	{
		String path = context.getFilesDir().getPath() + '/';
		return decodeFile(path + fileName);
	}
	
	public static Drawable loadLoadingImage(int channelId)
	{
		// No separator is added, so dataDir has to end with one; channel 3 gives dataDir followed
		// by "cnl_loading_3.png".
		return Drawable.createFromPath(GalmevelApplication.dataDir+"cnl_loading_"+channelId+".png");
	}

	public static Drawable loadFileDrawable(Context context, String fileName)
	{
		String path = context.getFilesDir().getPath() + '/';
		return decodeFile(path + fileName);
	}

	/**
	 * 将参数URL表示的文件内容写入到{@code Context}的私有文件中，失败时删除该文件。
	 * 
	 * @param context
	 * @param urlString
	 *            URL路径
	 * @param fileName
	 *            参数文件
	 */
	public static void downloadToFile(Context context, String urlString, String fileName)
	{
		// A null fileName does nothing, and no file is created.
		if (fileName != null)
		{
			boolean downlaodSuccessed = false;
			FileOutputStream fos = null;
			InputStream ips = null;
			try
			{
				// The private file is opened and emptied before the URL is tried, so a failed
				// connection still leaves a file, which the finally block then deletes.
				fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				
				ips = openUrlStream(urlString);
				if (ips != null)
				{
					byte[] buffer = readStreamBytes(ips);
					fos.write(buffer);
					fos.flush();
					fos.close();
					if (ips != null)
					{
						ips.close();
					}
					downlaodSuccessed = true;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// On any failure both streams are closed and the empty or partial file is removed
				// by deleteFile, which looks in the same files directory openFileOutput wrote to.
				if (!downlaodSuccessed)
				{
					try
					{
						if (fos != null)
						{
							fos.close();
						}

						if (ips != null)
						{
							ips.close();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					ImageFileUtils.deleteFile(context, fileName);
				}
			}

		}
	}

	/**
	 * 将参数URL表示的文件下载到本地
	 * 
	 * @param urlString
	 * @param filePath
	 * @return 成功：true; 失败：false;
	 */
	public static boolean downloadUrlToFile(String urlString, String filePath)
	{
		// A URL stream that cannot be opened, or an IOException, gives false and deletes the file.
		boolean result = false;
		if (filePath != null)
		{
			FileOutputStream ops = null;
			InputStream is = null;

			try
			{
				// The path may be absolute or relative; the stream creates or empties the file
				// before the download begins.
				ops = new FileOutputStream(new File(filePath));
				is = openUrlStream(urlString);
				if (is != null)
				{
					byte[] buffer = readStreamBytes(is);
					ops.write(buffer);
					result = true;
				}
				else
				{
					new File(filePath).delete();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				try
				{
					new File(filePath).delete();
				}
				catch (Exception e1)
				{

				}
			}
			finally
			{
				// Flush and close run on every path, and their errors are only logged, so they
				// never change the returned result.
				if (ops != null)
				{
					try
					{
						ops.flush();
						ops.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}

		}
		return result;
	}

	public static Drawable decodeFile(String filePath)
	{
		Drawable result = null;
		if (filePath != null)
		{
			try
			{
				// createFromPath gives null for a file that is missing or cannot be decoded; any
				// exception here also leaves null.
				result = Drawable.createFromPath(filePath);
			}
			catch (Exception e)
			{
			}
		}

		return result;
	}

	public static Drawable downloadDrawable(String urlString)
	{
		Drawable resultDrawable = null;
		try
		{
			InputStream is = openUrlStream(urlString);
			// Exceptions from opening or decoding are swallowed and leave the result null.
			resultDrawable = Drawable.createFromStream(is, "src");
		}
		catch (Exception e)
		{
		}
		return resultDrawable;
	}

	/**
	 * 打开URL的输入流
	 * 
	 * @param urlString
	 * @return A stream for read the URL object, <strong>{@code null} if got an
	 *         error</strong>.
	 */
	private static InputStream openUrlStream(String urlString)
	{
		InputStream ips = null;
		URLConnection urlConnection;
		try
		{
			URL url = new URL(urlString);
			try
			{
				urlConnection = url.openConnection();
				// The connection is made before the stream is asked for; any failure in these
				// steps is logged and leaves ips null, so each caller has to check for null.
				urlConnection.connect();
				ips = urlConnection.getInputStream();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ips;
	}

	private static byte[] readStreamBytes(InputStream ips) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(bufferSize);
		int readed = 0;
		byte[] buffer = new byte[bufferSize];

		// Reads until read returns -1. A read error reaches the caller, so no partial content is
		// taken for the whole.
		while ((readed = ips.read(buffer)) >= 0)
		{
			baos.write(buffer, 0, readed);
		}
		baos.flush();
		baos.close();
		// An empty body gives a zero-length array, which callers write as an empty file and still
		// count as a success.
		return baos.toByteArray();
	}

	/**
	 * Deletes my private file identified by the given <code>name</code>. If no
	 * file identified by the given <code>name</code>, do nothing except return
	 * <code>false</code>.
	 * 
	 * @param context
	 * @param name
	 *            the name of the file.
	 * @return <code>true</code> on success, <code>false</code> otherwise.
	 */
	public static boolean deleteFile(Context context, String name)
	{
		String baseDir = context.getFilesDir().getPath();
		File file = new File(baseDir + "/" + name);
		// The name is resolved against getFilesDir, the directory openFileOutput writes into; a
		// missing file gives false.
		return file.delete();
	}


}
