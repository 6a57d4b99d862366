package com.alvirex.download.control.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvirex.download.control.DDownloadService;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.tools.DFileState;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @TODO:pregutar si tambien se puede leer la parte del request y la del responde para poder solvitar el contenido del request segun los byte que se necesite.
 * 
 * Esta clase se encarga de verificar el tama?o del archivo a descargar. 
 * Si el servidor retorna que la descarga por rangos funciona, entonces se tratrara de hacer multidescargas.
 * Si el servidor no admitiera la descarga por rangos, entonces la descarga solo se hara en un threado.
 *
 */
public class DGetFileSizeThread extends DThreadGeneric {

	private DFileDownload mFile;

	private Handler mHandler;
	
	private volatile boolean mBStop;
	
	private static final String mFStrRangeLength = "Accept-Ranges";
	private static final String mFStrytes = "bytes";
	private static final String mFStrContentLength = "content-length";

	public DGetFileSizeThread(DFileDownload file, Handler pHander) {
		this.mFile = file;
		mHandler = pHander;
		this.mBStop = false;
	}

	@Override
	public void run() {
		// A stop() before the thread starts skips the request entirely.
		if( !mBStop )
		{
			mFile.state( DFileState.DOWNLOADING );
			compileRun();
		}
	}
	
	@Override
	public void stop()
	{
		mBStop = true;
	}
	
	/**
	 * Reads the size and range support from the response headers, then sends GET_FILE_SIZE_FLAG so
	 * that chunks can be created.
	 */
	private void compileRun()
	{
		try {
			//el metodo .openConnection eta bloqueado si no se conocte a internet.
			URL url = new URL(mFile.url());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			//User-Agent: nombre aplicación (versión; AndroidSDK_versión; localización)
			conn.setRequestProperty(	"User-Agent", "" );
			conn.setRequestMethod("GET");
			conn.connect();
			String strContentLength = conn.getHeaderField( mFStrContentLength );
			String strRangeLength = conn.getHeaderField(mFStrRangeLength);

            // Range support is assumed only when Accept-Ranges is exactly "bytes"; a missing
            // header or "none" means NORANGE.
            if (strRangeLength == null || !strRangeLength.equals(mFStrytes)) {
				//si no se puede hacer la descarga por rangos se establece el estado como NORANGE para que luego se inicie el proceso de descarga por un solo hilo.
				mFile.state(DFileState.NORANGE);
			}
			
			// Without Content-Length the size is left unchanged.
			if(strContentLength != null)
			{
				// Throws NumberFormatException on a non-numeric header; this is not caught here.
				mFile.size( Long.parseLong( strContentLength ) );
	            Log.e( "file size download", strContentLength );
			}
			conn.disconnect();
			
            //lanzar a que se creen los chunk.
            Message msg = new Message();
            msg.what = DDownloadService.GET_FILE_SIZE_FLAG;
            msg.obj = mFile;
            // Sent even when the file is NORANGE or the size is unknown.
            mHandler.sendMessage(msg);
			
			
		} catch (MalformedURLException e) {
			//@TDO: lanzar evento
			throw new RuntimeException("There is problem with this url " + mFile.url());
		} catch (IOException e) {

			// The size stays unknown, so the handler removes the file and shows a warning.
			mHandler.sendEmptyMessage(DDownloadService.GET_FILE_SIZE_FLAG);
		}
	}

}
