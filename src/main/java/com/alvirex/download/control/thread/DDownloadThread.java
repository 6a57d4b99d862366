package com.alvirex.download.control.thread;

import android.os.Handler;
import android.os.Message;

import com.alvirex.download.control.DDownloadService;
import com.alvirex.download.models.DChunk;
import com.alvirex.download.models.DFileDownload;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Esta clase es la que se encarga de descargar en memoria los archivos. Luego son guardados en un archivo externo.
 * 
 */
public class DDownloadThread implements Runnable {

	/**
	 * Reused read buffer of 256 KiB; each read writes at most this many bytes to the chunk file.
	 */
	private byte[] mData                    = new byte[256 * 1024];

	private DChunk mChunk;

    /**
     * Volatile because pause() is called from another thread while run() is looping.
     */
    private volatile boolean mBPause;

    /**
     * False when this chunk was dropped because the server ignored the range request; then nothing
     * is read and no finish message is sent.
     */
    private boolean mContinue;

    public static final String mFStrRange = "Range";
    public static final String mFStrBytes = "bytes";

    private Handler mHandler;


    public DDownloadThread(DChunk chunk, Handler pHandler) {
        mChunk = chunk;
        mBPause = false;
        mHandler = pHandler;
    }

	@Override
	public void run() {
        download();
	}

	/**
	 * Appends the range begin()..end()-1 to the chunk file and reports progress as
	 * CHUNK_UPDATE_DATA_DOWNLOADED_FLAG and completion as CHUNK_DOWNLOADED_FLAG.
	 */
	private void download() {
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
        String strFilePath = mChunk.path();
        // HTTP ranges are inclusive, so end() is treated as exclusive: begin 0 and end 1000 give
        // "bytes=0-999".
        long end = mChunk.end() - 1;

		try {
			URL url = new URL(mChunk.file().url());

            //se establece mediante que el servidor de que dirección se quiere descargar y hasta donde se quiere descargar.
			conn = (HttpURLConnection) url.openConnection();
            String range = mFStrBytes + "=" + mChunk.begin() + "-" + end;
            conn.setRequestProperty(mFStrRange, range);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();

            int responseCode;
            mContinue = true;

            responseCode = conn.getResponseCode();
            //si el codigo de respueta es diferente a 206 significa que no admite descargas por trozos.
            //por esto se elimina y el chunk y se procede a descargar el archivo completamente en el primer chunk siendo este el unico que existe.
            if (responseCode != HttpURLConnection.HTTP_PARTIAL && mChunk.file().chunks().indexOf(mChunk) != 0) {
                mContinue = false;
                DFileDownload file = mChunk.file();
                file.chunks().remove(mChunk);
            }

            if(mContinue) {
                bis = new BufferedInputStream(conn.getInputStream());
                // A chunk resumed past its first byte adds to the bytes already on disk; one that
                // starts again from its first byte (a single chunk after a pause) overwrites them.
                fos = new FileOutputStream(strFilePath, mChunk.begin() > mChunk.beginInitial());

                int nTmp;
                while ((nTmp = bis.read(mData)) != -1) {
                    //si se toca pausar el proceso se deja de escribir,
                    //se anade a lo ya descargado las veces que se haya descrgado
                    //se cierra el bufferoutputstream y se desconecta la conexion
                    if (mBPause) {
                        // The loop is left with mBPause set, so the finally block sends no finish
                        // message.
                        break;
                    } else {

                        fos.write(mData, 0, nTmp);

                        //---@TODO---
                        //esa es la forma original de actualizar el contador pero no me sense que realmente se verifique la descarga.
                        // The file's counter is shared by its chunk threads, so it is updated under
                        // the file's lock.
                        synchronized (mChunk.file()) {
                            long downloadedChunk = mChunk.downloaded();
                            long downloadedFile = mChunk.file().downloaded();
                            downloadedChunk += nTmp;
                            downloadedFile += nTmp;
                            // Counters on both the chunk and the file are increased by exactly the
                            // bytes written.
                            mChunk.file().downloaded(downloadedFile);
                            mChunk.downloaded(downloadedChunk);
                        }

                        Message msg = new Message();
                        msg.what = DDownloadService.CHUNK_UPDATE_DATA_DOWNLOADED_FLAG;
                        msg.obj = mChunk;
                        // A new Message for each buffer, since a sent Message cannot be reused.
                        mHandler.sendMessage(msg);
                    }
                }
            }
            //esto se hara obligatoriamente como se pause o se termine la descarga.

		} catch (MalformedURLException e) {
		} catch (IOException e) {
			//ante un error de conexion o escritura se marca como pausada para no notificarla como terminada.
			mBPause = true;
		} finally {
			// Flush and close run after both a pause and an error, so the bytes already written
			// are kept.
			try {
				//fos.flush() escribe los datos que se encuentren en el buffer de salida a su destino. en este caso es el archivo del chunk.
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e3) {
			}
			try {
				// The finish message depends on bis, so a failure before the stream opened never
				// reports completion.
				if (bis != null) {
					bis.close();

                    //solo si la descarga no se ha pausado se notifica como terminada.
                    if(!mBPause && mContinue){
                        Message msg = new Message();
                        msg.what = DDownloadService.CHUNK_DOWNLOADED_FLAG;
                        msg.obj = mChunk;
                        mHandler.sendMessage(msg);
                    }
				}
				// Also after a dropped chunk or a failed open, so the connection is released.
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e2) {
			}
		}
	}

    /**
     * Cuando se desea pausar una descarga es necesario indicarlo mendiante este metodo.
     */
    public void pause() {
        this.mBPause = true;
    }

}
