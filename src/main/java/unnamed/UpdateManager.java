/*
 * A background thread that downloads application updates described by a jnlp file. It finds the
 * remote jnlp through the local jnlp's codebase, or else through mirrors, and saves a copy. It
 * then compares each resource for this operating system against the installed and previously
 * downloaded files by server time and size. Changed files go into .updates/.download, and stray
 * files there are removed. Finally a list of files to install and remove is written to .update,
 * which marks the update ready, and the finish listener is notified. Any error is reported through
 * the status reporter.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class UpdateManager extends StoppableThread
{
	private AppState appContext;
	private ReportSink statusReporter;
	private ChangeListener finishListener;

	public UpdateManager(AppState appContext, ReportSink statusReporter)
	{
		this.appContext=appContext;
		this.statusReporter=statusReporter;
	}

	/**
	 * Tries the primary codebase first, then each mirror in order. For a mirror, it reads the
	 * mirror's frame-set page and resolves the fixed jnlp path against the last server value found
	 * there. URLs already tried are skipped. It returns the first connection whose input stream
	 * opens and throws IOException if none does. Malformed URLs are skipped silently.
	 */
	private URLConnection connectToJnlp(URL primaryBaseJnlp, String jnlp, Vector mirrorBaseUrls)
		throws Throwable
	{
		Vector urls=new Vector();
		try
		{
			final URL url=new URL(primaryBaseJnlp,jnlp);
			try
			{
				urls.add(url);
				final URLConnection c=url.openConnection();
				c.connect();
				c.getInputStream();
				return c;
			}
			catch(IOException ioe)
			{
				Log.logSevere("could not connect to "+url);
			}
		}
		catch(MalformedURLException mue){}

		// fall back to the jnlp location announced by each mirror's frame-set
		for(int j=0;j<mirrorBaseUrls.size();j++)
		{
			final String url=(String)mirrorBaseUrls.get(j);
			String realUrl=null;

			try
			{
				final HttpURLConnection c=(HttpURLConnection)(new URL(url)).openConnection();
				final Reader inFs=new InputStreamReader(c.getInputStream());
				try
				{
					final ItemList fsServers=FramesetParser.parse(inFs,true);
					if(fsServers==null)
						throw new Exception("frame-set not parsed - "+url);

					final TextValue[] fsServerTags=fsServers.toArray();
					// Only the last tag's value survives this loop.
					for(int k=0;k<fsServerTags.length;k++)
						realUrl=fsServerTags[k].getValue();
				}
				finally
				{
					inFs.close();
				}
			}
			catch(Throwable t)
			{
				Log.logSevereException("could not read "+url,t);
				continue;
			}

			if(realUrl==null || realUrl.length()==0)
				continue;

			try
			{
				final URL baseUrl=new URL(realUrl);
				final URL jnlpUrl=new URL(baseUrl,"vellero/jnlp/vellero.jnlp");
				
				if(urls.contains(jnlpUrl))
				{
					Log.logInfo("url already tried: "+jnlpUrl);
					continue;
				}
				
				try
				{
					urls.add(jnlpUrl);
					final URLConnection c=jnlpUrl.openConnection();
					c.connect();
					c.getInputStream();
					return c;
				}
				catch(IOException ioe)
				{
					Log.logSevere("could not connect to "+jnlpUrl);
				}
			}
			catch(MalformedURLException mue){}
		}
		throw new IOException("connection to jnlp could not be established");
	}

	public void run()
	{
		Vector mirrors=new Vector();
		mirrors.add("http://de.mirror1.example/");
		mirrors.add("http://de.mirror2.example/");
		mirrors.add("http://de.mirror3.example/");


		String os=System.getProperty("os.name");
		if(os!=null)
			os=os.trim();
		// A missing os name falls back to "Windows"; the name selects which jnlp resources apply.
		if(os==null || os.length()==0)
			os="Windows";
		Log.logInfo("update manager for os: "+os);

		try
		{
			final byte buf[]=new byte[4096];
			// Allowed time difference in milliseconds, 30 seconds, for comparing file times.
			long tolerance=30000;

			String proxy="";
			int proxyPort=8080;
			String proxyRaw=appContext.getProxy();
			// A value containing '=' is read as a semicolon-separated list and only its http=
			// entry is used. For example, "http=host:3128;ftp=x" gives host "host" and port 3128.
			// Without a colon the port stays 8080.
			if(proxyRaw.indexOf('=')>=0)
			{
				final StringTokenizer st=new StringTokenizer(proxyRaw,";");
				proxyRaw="";
				while(st.hasMoreTokens())
				{
					final String proxyParam=st.nextToken().trim();
					if(proxyParam.toLowerCase().startsWith("http="))
						proxyRaw=proxyParam.substring(proxyParam.indexOf('=')+1);
				}
			}
			if(proxyRaw.length()>0)
			{
				int index=proxyRaw.indexOf(':');
				if(index>=0)
				{
					proxy=proxyRaw.substring(0,index).trim();
					proxyPort=Integer.parseInt(proxyRaw.substring(index+1).trim());
				}
				else
					proxy=proxyRaw.trim();
			}
			if(proxy.length()>0)
			{
				Log.logInfo("using proxy: "+proxy+":"+proxyPort);
				Properties systemProperties=System.getProperties();
				// These are JVM-wide system properties, so every later HTTP connection in the
				// process uses this proxy.
				systemProperties.setProperty("http.proxyHost",proxy);
				systemProperties.setProperty("http.proxyPort",""+proxyPort);
			}
			
			
			File rootDir=appContext.resolveFile(".updates/.download");
			rootDir.mkdirs();
	
			File readyFile=new File(rootDir,".update");
			// Removes the ready marker so no earlier result stays marked ready while this run
			// works; only the rename at the end recreates it.
			if(readyFile.exists())
				readyFile.delete();
	
			Reader jnlpReader=ResourceLoader.openReader("",".jnlp");
			if(jnlpReader==null)
				jnlpReader=ResourceLoader.openReader("","vellero.jnlp");
			if(jnlpReader==null)
				throw new FileNotFoundException("jnlp-resource not found");
	
			ItemGroup jnlp=JnlpParser.parse(jnlpReader);
			if(jnlp==null)
				throw new Exception("jnlp-file not parsed");

			String updateServer=jnlp.getCodebase();

			HttpURLConnection urlConnection=
				(HttpURLConnection)connectToJnlp(new URL(updateServer+"/"),jnlp.getHref(),mirrors);
	
			Log.logInfo("updating from: "+urlConnection.getURL().toString());
	
			// check download size
			int downloadSize=urlConnection.getContentLength();
	
			// The buffer is the content length plus 1024 bytes, or 11264 bytes when no length was
			// sent. The mark lets the same bytes be read again after they are saved.
			final int buffsize=(downloadSize>0? downloadSize:10240)+1024;
			final BufferedInputStream in=new BufferedInputStream(urlConnection.getInputStream(),buffsize);
			// The buffer grows past buffsize to keep the mark when no content length was sent.
			in.mark(Integer.MAX_VALUE);
	
			// store new jnlp
			{
				final File f=new File(rootDir,".jnlp");
				f.getParentFile().mkdirs();
	
				final OutputStream out=new FileOutputStream(f);
				try
				{
					int len;
					while((len=in.read(buf))>0)
						out.write(buf,0,len);
				}
				finally
				{
					out.close();
				}
				// Keeps the server's modification time on the saved copy.
				f.setLastModified(urlConnection.getLastModified());
			}
	
			// Rewinds to the mark so the jnlp just written to disk is parsed from the same bytes.
			in.reset();
			final Reader newJnlpReader=new InputStreamReader(in);
			if(newJnlpReader==null)
				throw new FileNotFoundException("remote jnlp-resource not found");
	
			ItemGroup newJnlp=JnlpParser.parse(newJnlpReader);
			if(newJnlp==null)
				throw new Exception("jnlp-file not parsed");
			// From here on, the new jnlp's codebase is the base for every resource.
			updateServer=newJnlp.getCodebase();
			
			final URL link=new URL(updateServer+"/");

			Vector currentFiles=new Vector();
			Vector localFileIndex=new Vector();
			Vector items=newJnlp.filterItems(os);
			Vector notDownloadedFiles=new Vector();
			Vector downloadFiles=new Vector();
	
			int downloadFilesSize=0;
	
			for(int i=0;i<items.size();i++)
			{
				JnlpResource r=(JnlpResource)items.get(i);
				// Rejects hrefs that resolve outside the download directory, such as "../x.jar";
				// they count as not downloaded.
				if(!isWithin(rootDir,new File(rootDir,r.getHref())))
				{
					statusReporter.report("invalid file location: "+r.getHref());
					Log.logSevere("invalid file location: "+r.getHref());
					notDownloadedFiles.add(r);
					continue;
				}
				URL url=new URL(link,r.getHref());
				HttpURLConnection c=(HttpURLConnection)url.openConnection();
				// A HEAD request only fetches the time and length; a last-modified value of 0 is
				// treated as file not found.
				c.setRequestMethod("HEAD");
				long remoteTime=c.getLastModified();
				if(remoteTime==0)
				{
					statusReporter.report("file not found: "+r.getHref());
					Log.logSevere("file not found: "+r.getHref());
					notDownloadedFiles.add(r);
					continue;
				}
				r.setLastModified(remoteTime);
				r.setLength(c.getContentLength());
	
				File installedFile=appContext.resolveFile(r.getHref());
				File downloadedFile=new File(rootDir,r.getHref());
	
				if(!installedFile.exists())
					installedFile=null;
				if(!downloadedFile.exists())
					downloadedFile=null;
	
				if(installedFile==null && downloadedFile==null)
				{
					Log.logInfo("new file: "+r.getHref());
					downloadFiles.add(r);
					currentFiles.add(toNativePath(r));
					downloadFilesSize+=r.getLength();
				}
				else
				{
					long installedTime=(installedFile==null? -1:installedFile.lastModified());
					long downloadedTime=(downloadedFile==null? -1:downloadedFile.lastModified());
	
					// When the installed file already matches the server time, a pending
					// downloaded copy is stale and is deleted.
					if(installedFile!=null && downloadedFile!=null && Math.abs(installedTime-remoteTime)<tolerance)
					{
						downloadedFile.delete();
						downloadedFile=null;
						downloadedTime=-1;
					}
	
					// A pending download takes precedence over the installed file for both the
					// time and size comparison.
					long localTime=(downloadedFile==null?installedTime:downloadedTime);
					long localSize=downloadedFile!=null?downloadedFile.length():installedFile.length();
	
					boolean changed=false;
	
					// Time counts as changed only when the server is newer by at least 30 seconds.
					// With a local time of 10:00:00, a server time of 10:00:20 is unchanged and
					// 10:01:00 is changed. Any size difference counts too.
					boolean timeChanged=Math.abs(localTime-remoteTime)>=tolerance && remoteTime>localTime;
					boolean sizeChanged=localSize!=r.getLength();
	
					if(timeChanged || sizeChanged)
					{
						if(timeChanged)
							Log.logInfo("file time changed: "+r.getHref()+"("+
								(localTime-remoteTime)+" "+formatTimestamp(localTime)+" -> "+
								formatTimestamp(remoteTime));
						else
						if(sizeChanged)
							Log.logInfo("file size changed: "+r.getHref()+"("+
								(localSize-r.getLength())+" "+localSize+" -> "+
								r.getLength());
						else
							Log.logInfo("??? changed");
	
						changed=true;
					}
	
					if(changed)
					{
						downloadFiles.add(r);
						currentFiles.add(toNativePath(r));
						Log.logInfo("content-length: "+r.getLength());
						downloadFilesSize+=r.getLength();
					}
					else
					{
						// An unchanged file with a pending download stays in currentFiles, so the
						// cleanup below keeps it.
						if(downloadedFile==null)
							Log.logInfo("file did not changed: "+r.getHref());
						else
						{
							Log.logInfo("file already downloaded: "+r.getHref());
							currentFiles.add(toNativePath(r));
						}
					}
				}
	
				// Every resource that passed the location and HEAD checks is indexed here.
				localFileIndex.add(toNativePath(r));
			}
	
			if(downloadFiles.size()==0 && currentFiles.size()==0)
			{
				statusReporter.report("no new updates available");
				return;
			}
	
			int downloadedSize=0;
	
			// Each loop stops as soon as isActive() returns true, and a partly written file is
			// deleted.
			for(int i=0;i<downloadFiles.size() && !isActive();i++)
			{
				JnlpResource r=(JnlpResource)downloadFiles.get(i);
	
				URL url=new URL(link,r.getHref());
	
				HttpURLConnection c=(HttpURLConnection)url.openConnection();
				InputStream iStream=c.getInputStream();
	
				File f=new File(rootDir,r.getHref());
				if(!isWithin(rootDir,f))
					throw new IOException("invalid file location: "+r.getHref());
				f.getParentFile().mkdirs();
	
				OutputStream out=new FileOutputStream(f);
				try
				{
					int len;
					while((len=iStream.read(buf))>0 && !isActive())
					{
						out.write(buf,0,len);
						downloadedSize+=len;
						statusReporter.report("downloading... "+
							(downloadFilesSize>0? downloadedSize*100L/downloadFilesSize:0)+"% ("+r.getHref()+")");
					}
				}
				finally
				{
					out.close();
					iStream.close();
				}
	
				f.setLastModified(r.getLastModified());
	
				if(isActive())
					f.delete();
	
				Log.logInfo(""+r.getHref()+" downloaded");
			}
	
			if(isActive())
				return;
	
			if(downloadFiles.size()>0)
				statusReporter.report("download complete "+
					"("+(downloadFilesSize/1000)+"KB)");
	
			// Keeps the saved jnlp copy out of the cleanup.
			currentFiles.add(".jnlp");
	
			Vector list=listRelativeFiles(rootDir);
			for(int i=0;i<list.size();i++)
			{
			}
	
			// Files in the download directory that are not current are deleted. Relative paths
			// from listRelativeFiles use native separators, matching toNativePath.
			for(int i=0;i<currentFiles.size();i++)
				list.remove(currentFiles.get(i));
	
			for(int i=0;i<list.size();i++)
			{
				File f=new File(rootDir,""+list.get(i));
				if(f.exists())
					if(f.delete())
						Log.logInfo("download file "+list.get(i)+" removed");
			}
	
			if(currentFiles.size()==0)
			{
				statusReporter.report("no updates available");
				return;
			}
			else
			if(notDownloadedFiles.size()!=0)
			{
				statusReporter.report(
					"not all resources downloaded (check errors.log for more details)");
				return;
			}
	
			statusReporter.report("updates are ready to install"+
				(downloadFilesSize==0?
				"":" ("+(downloadFilesSize/1000)+"KB downloaded)"));
	
			// The list is written to a temporary file and renamed, so .update only appears once
			// the list is complete.
			File updatesFile=new File(rootDir,".update_temp");
			PrintWriter out=new PrintWriter(new FileOutputStream(updatesFile));
			out.println("[UPDATE]");
			// These are the resources of the local, older jnlp; current files not among them are
			// passed to logInstall.
			Vector groupFiles=jnlp.filterItems(os);
	
			final boolean installLogWasEnabled=appContext.getInstallLog().isEnabled();
			// The install log's enabled flag is switched off around the loop and restored
			// afterwards.
			appContext.getInstallLog().setEnabled(false);
	
			for(int i=0;i<currentFiles.size();i++)
			{
				String fileName=(String)currentFiles.get(i);
				out.println(fileName);
				boolean installed=false;
				for(int j=0;j<groupFiles.size();j++)
					installed|=toNativePath((JnlpResource)groupFiles.get(j)).equals(fileName);
				if(!installed)
					appContext.logInstall((String)currentFiles.get(i));
			}
	
			appContext.getInstallLog().setEnabled(installLogWasEnabled);
	
			out.println("[REMOVE]");
			// Every failed resource returned earlier, so localFileIndex holds all filtered
			// resources of the new jnlp. [REMOVE] therefore lists old resources that the new jnlp
			// no longer has.
			for(int i=0;i<groupFiles.size();i++)
			{
				JnlpResource r=(JnlpResource)groupFiles.get(i);
				if(localFileIndex.indexOf(toNativePath(r.getHref()))<0)
					out.println(toNativePath(r.getHref()));
			}
	
			out.close();
	
			updatesFile.renameTo(readyFile);
	
			// The listener is called only after the ready file has been put in place.
			if(finishListener!=null)
				finishListener.changed();
		}
		catch(Throwable t)
		{
			statusReporter.report("error while updating: "+t.getMessage());
			Log.logSevereException("exception while updating",t);
		}
	}

	/**
	 * Compares canonical paths, with a trailing separator added to the base so that a sibling such
	 * as "dl2" does not pass as inside "dl".
	 */
	private boolean isWithin(File baseDir, File file)
		throws IOException
	{
		String base=baseDir.getCanonicalPath();
		if(!base.endsWith(File.separator))
			base+=File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private String toNativePath(JnlpResource resource)
	{
		return toNativePath(resource.getHref());
	}

	private String toNativePath(String filename)
	{
		return filename.replace('/',File.separatorChar).replace('\\',File.separatorChar);
	}

	/**
	 * Walks the tree recursively and adds each file's path relative to the starting directory,
	 * using native separators.
	 */
	private void collectFiles(File dir, String path, Vector vector)
	{
		if(!dir.exists() || !dir.isDirectory())
			return;
		File[] f=dir.listFiles();
		for(int i=0;i<f.length;i++)
			if(f[i].isDirectory())
			{
				if(f[i].getName().equals("."))
					continue;
				if(f[i].getName().equals(".."))
					continue;
				collectFiles(f[i],path+f[i].getName()+File.separatorChar,vector);
			}
			else
				vector.add(path+f[i].getName());
	}

	private Vector listRelativeFiles(File dir)
	{
		Vector v=new Vector();
		collectFiles(dir,"",v);
		return v;
	}

	/**
	 * Formats a time for log lines, with milliseconds padded to four digits; for example, 7 ms
	 * prints as "0007".
	 */
	private String formatTimestamp(long timestamp)
	{
		final Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		StringBuffer s=new StringBuffer();
		s.append(calendar.get(Calendar.YEAR));
		s.append("-");
		s.append(padLeft(calendar.get(Calendar.MONTH)+1,2));
		s.append("-");
		s.append(padLeft(calendar.get(Calendar.DAY_OF_MONTH),2));
		s.append(" ");
		s.append(padLeft(calendar.get(Calendar.HOUR_OF_DAY),2));
		s.append(":");
		s.append(padLeft(calendar.get(Calendar.MINUTE),2));
		s.append(":");
		s.append(padLeft(calendar.get(Calendar.SECOND),2));
		s.append(".");
		s.append(padLeft(calendar.get(Calendar.MILLISECOND),4));
		return s.toString();
	}
	
	/**
	 * Pads with zeros only. For example, (5,2) gives "05", while longer values come back
	 * unchanged.
	 */
	private String padLeft(int i, int digits)
	{
		String r="";
		r+=i;
		while(r.length()<digits)
			r="0"+r;
		return r;
	}

	public void setFinishListener(ChangeListener listener)
	{
		finishListener=listener;
	}
}
