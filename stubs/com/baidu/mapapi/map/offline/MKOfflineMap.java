// Stand-in for Baidu's map SDK: offline city maps, copied in chunks from the server folder that the
// README tells of to the app's files.
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.SDKInitializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MKOfflineMap
{
	private static final int CHUNK = 32 * 1024;

	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener)
	{
		this.listener = listener;
		return true;
	}

	public void destroy()
	{
	}

	public ArrayList<MKOLSearchRecord> searchCity(String cityName)
	{
		ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
		for (File file : serverFiles())
		{
			String[] idAndName = file.getName().split("_", 2);
			if (idAndName.length == 2 && idAndName[1].equals(cityName))
			{
				records.add(new MKOLSearchRecord(Integer.parseInt(idAndName[0]), cityName));
			}
		}
		return records;
	}

	/** Downloads the city's map, telling the listener after each chunk. */
	public boolean start(int cityID)
	{
		File server = serverFile(cityID);
		if (server == null)
		{
			return false;
		}
		File local = localFile(cityID);
		local.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(server); OutputStream out = new FileOutputStream(local))
		{
			byte[] chunk = new byte[CHUNK];
			int read;
			// Copies the whole file before returning and calls the listener on this thread after
			// each chunk; Baidu's start only begins a download from its servers, which is reported
			// later.
			while ((read = in.read(chunk)) > 0)
			{
				out.write(chunk, 0, read);
				listener.onGetOfflineMapState(0, cityID);
			}
		}
		catch (IOException e)
		{
			return false;
		}
		return local.setLastModified(server.lastModified());
	}

	/** Downloads the city's map again when the server's copy has changed since the last download. */
	public boolean update(int cityID)
	{
		File server = serverFile(cityID);
		File local = localFile(cityID);
		if (server == null || (server.length() == local.length() && server.lastModified() == local.lastModified()))
		{
			return false;
		}
		return start(cityID);
	}

	/** Null for a city that is not on the server or was never downloaded. */
	public MKOLUpdateElement getUpdateInfo(int cityID)
	{
		File server = serverFile(cityID);
		File local = localFile(cityID);
		if (server == null || !local.exists())
		{
			return null;
		}
		MKOLUpdateElement update = new MKOLUpdateElement();
		update.cityName = server.getName().split("_", 2)[1];
		update.size = (int) local.length();
		update.serversize = (int) server.length();
		update.ratio = update.serversize == 0 ? 100 : (int) (100L * update.size / update.serversize);
		update.status = update.size == update.serversize ? 2 : 1;
		return update;
	}

	private static File[] serverFiles()
	{
		File[] files = new File(System.getProperty("baidu.offline.server", "")).listFiles();
		return files == null ? new File[0] : files;
	}

	private static File serverFile(int cityID)
	{
		for (File file : serverFiles())
		{
			if (file.getName().startsWith(cityID + "_"))
			{
				return file;
			}
		}
		return null;
	}

	private static File localFile(int cityID)
	{
		return new File(SDKInitializer.context.getFilesDir(), "offline/" + cityID);
	}
}
