/*
 * Downloads base files one at a time into .tmp files in dir, counting the bytes done across all
 * files and posting progress through a static handler. names lists the bases that downloaded in
 * full, and tmpFiles lists every file that was started, so cleanUp can delete partial ones.
 * cancel() only raises a flag, which the read loop checks before each read.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

final class StreamingBase
{
	/**
	 * Static and replaced by each new instance, so notifyResult always posts to the handler of the
	 * latest StreamingBase.
	 */
	private static Handler handler;

	final Context context;
	final TextView statusView;
	final ProgressBar progressBar;
	final String dir;
	final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<File> tmpFiles = new ArrayList<File>();
	long completedBytes;
	long bytesRead;
	/**
	 * volatile because cancel() is called from another thread while download() reads the flag on
	 * the download thread.
	 */
	volatile boolean cancelled;
	String progressText = "";
	String sizeText = "";

	StreamingBase(Context context, String dir, TextView statusView, ProgressBar progressBar)
	{
		this.context = context;
		this.dir = dir;
		this.statusView = statusView;
		this.progressBar = progressBar;
		handler = new LoadBaseHandler();
	}

	static void notifyResult(int what, String error)
	{
		Message message = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString("Error", error);
		message.setData(data);
		handler.sendMessage(message);
	}

	final void download(String url, String tmpPath, long totalSize, int timeout, String name) throws Exception
	{
		sizeText = Formatter.formatFileSize(context, totalSize);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		// Any status other than 200 fails before a file is created.
		if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			IOException e = new IOException(url + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
			connection.disconnect();
			throw e;
		}
		// tmpPath is appended to dir as given, so it has to begin with a separator.
		File tmp = new File(dir + tmpPath);
		tmpFiles.add(tmp);
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(tmp);
		bytesRead = 0;
		try
		{
			byte[] buffer = new byte[8192];
			int n;
			// The cancel flag is checked before each read, so a cancel takes effect within one
			// buffer.
			while(!cancelled && (n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
				bytesRead += n;
				progressText = Formatter.formatFileSize(context, completedBytes + bytesRead);
				// Message 3 is posted after every buffer of up to 8192 bytes; for example, 2 MB
				// read in full buffers posts 256 messages.
				notifyResult(3, null);
			}
		} finally
		{
			out.close();
			in.close();
			connection.disconnect();
		}
		// A cancelled file is neither added to the total nor listed in names.
		if(cancelled)
			return;
		// A length mismatch fails only when the server sent a Content-Length; a length of -1 skips
		// the check.
		if(connection.getContentLength() >= 0 && bytesRead != connection.getContentLength())
			throw new IOException(url + ": " + bytesRead + " of " + connection.getContentLength() + " bytes");
		// The running total lets the next file's progress start from it; for example, 3 MB done
		// plus 1 MB read shows 4 MB.
		completedBytes += bytesRead;
		bytesRead = 0;
		if(!names.contains(name))
			names.add(name);
	}

	final void cleanUp()
	{
		for(File file : tmpFiles)
			file.delete();
		names.clear();
	}

	final void cancel()
	{
		cancelled = true;
	}
}
