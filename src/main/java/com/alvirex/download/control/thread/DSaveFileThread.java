package com.alvirex.download.control.thread;

import android.os.Handler;
import android.os.Message;

import com.alvirex.download.control.DDownloadService;
import com.alvirex.download.models.DChunk;
import com.alvirex.download.tools.DFileState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Mediante este Thread se escribe el contenido almacenado en el archivo seccionado de la descarga en un unico archivo.
 *
 */
public class DSaveFileThread implements Runnable
{
	private byte[]              mData = new byte[50*1024];
	
	private DChunk              mChunk;

	private Handler             mHandler;
	
	public DSaveFileThread( DChunk pChunk, Handler pHandler )
	{
		mChunk = pChunk;
		mHandler = pHandler;
	}
	@Override
	public void run()
	{
		// One chunk's seek and copy, and the finish check after it, run together for a file, so
		// chunks that finish at once do not write at the position another one just set.
		synchronized (mChunk.file())
		{
			saveChunk();
		}
	}

	private void saveChunk()
	{
		// Copies this chunk's temporary file into the shared file, starting at the chunk's first
		// offset.
		File f = new File( mChunk.path() );
		
		int nTmp;
		// The chunk file is closed on failure as well as on success.
		try (FileInputStream tFis = new FileInputStream( f )) {
			
			// Must come before the writes so they land at beginInitial() and not where another
			// chunk left off.
			mChunk.file().initializeChunkPosition(mChunk.beginInitial());
			
			while( (nTmp = tFis.read( mData )) != -1  )
			{
				mChunk.file().writeRAF( mData, 0, nTmp );
			}
			
			//chunk finished.
			mChunk.state(DFileState.DOWNLOADED);
			

		} catch (FileNotFoundException e) {	
		} catch (IOException e) {
		}
		finally
		{
			//Download finish.
			if(checkDownloadFinish())
			{
				//delete chunk's files
				for( DChunk tChunk : mChunk.file().chunks())
				{
					File tFile = new File(tChunk.path());
					tFile.delete();
				}
				
				File tFile = new File(mChunk.file().tempPath());
				tFile.renameTo( new File ( mChunk.file().path() ) );
				
				Message tMsg = new Message();
				tMsg.what = DDownloadService.FILE_DOWNLOADED_FLAG;
				tMsg.obj = mChunk.file();
				mHandler.sendMessage(tMsg);
			}
		}

	}
	
	/**
	 * Verifica que todos los chunk esten descargados, si todos estan finalizados la descarga esta completa y listo para guardar en el directorio true.
	 * Si un chunk esta sin haber completado la descarga false.  
	 * **/
	private boolean checkDownloadFinish()
	{
		boolean tCheck = true;
		for(DChunk tChunk : mChunk.file().chunks())
		{
			// Once one chunk fails, tCheck stays false. An empty chunk list returns true.
			if(  !(tCheck && tChunk.state() == DFileState.DOWNLOADED) )
			{
				tCheck = false;
			}
			else
			{
				tCheck = true;
			}
		}
		return tCheck;
	}

}
