package com.alvirex.download.models;

import com.alvirex.download.tools.DFileState;
import com.alvirex.download.tools.DFileStop;
import com.alvirex.download.tools.DFileType;
import com.alvirex.download.tools.DUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/* class that represents a file being downloaded
 * and contains its own attributes */
public class DFileDownload implements Serializable {

    private static final long serialVersionUID = 2690996407202736044L;

    /* static string */
    private static final String mFStrPermissionFile = "rw";
    private static final String mFStrHiddenFileChar = ".";
    
    /* fields */
    // chunks for the file
    private List<DChunk> mDownloadChunks;

    // file url
    private String mStrDownloadUrl;

    // filename
    private String mStrFileName;

    // file absolute path
    private String mStrAbsolutePath;

    // file absolute temporary path on download
    private String mStrTempPath;

    // file size in bytes
    private long mSize;

    // downloaded size in bytes
    private long mDownloadedSize;

    // state of the download
    private DFileState mState;

    // type of the file
    private DFileType mType;

    // database id
    private long mIdInDB;

    // stop flag of the download
    private DFileStop mFileStop;

    // active access to the file, opened again by initializeRAF rather than serialized
    private transient RandomAccessFile mRAF;

    /* set the properties from the builder */
    public DFileDownload(Builder pBuilder) {

        mDownloadChunks = pBuilder.mDownloadChunks;
        mStrDownloadUrl = pBuilder.mStrDownloadUrl;
        mStrFileName = pBuilder.mStrFileName;
        mStrAbsolutePath = pBuilder.mStrAbsolutePath;
        mSize = pBuilder.mSize;
        mDownloadedSize = pBuilder.mDownloadedLenght;
        mState = pBuilder.mState;
        mType = pBuilder.mType;
        mIdInDB = pBuilder.mIdInDB;
        mFileStop = pBuilder.mFileStop;
        
        // Runs in the constructor, so path and download url must both be set on the builder or
        // this throws NullPointerException.
        createTempPath();
    }

    private void createTempPath() {

        // Keeps the directory with its trailing separator; "/d/f.zip" gives "/d/", then the temp
        // file is "/d/.f.zip".
        String tStrPath = mStrAbsolutePath.substring(0, mStrAbsolutePath.lastIndexOf(File.separator) + 1);

        // The leading dot makes the partial file hidden and keeps it apart from the final path
        // until done.
        mStrTempPath = tStrPath + mFStrHiddenFileChar + mStrFileName;
    }

    /* return the temporary path */
    public String tempPath() {

        return mStrTempPath;
    }

    /* url of the download */
    public String url() {

        return mStrDownloadUrl;
    }

    /* return the name of the file */
    public String name() {

        return mStrFileName;
    }

    /* set the state of the file */
    public void state(DFileState pState) {

        this.mState = pState;
    }

    /* stabilish or update the size of the file */
    public void size(long pSize) {

        this.mSize = pSize;
    }

    /* current state of the file */
    public DFileState state() {

        return mState;
    }

    /* the total size of the file */
    public long size() {

        return mSize;
    }

    /* add chunk to the list of chunks */
    public void addChunk(DChunk pChunk) {

        // Changes the list the builder created; chunks() returns this same list.
        mDownloadChunks.add(pChunk);
    }

    /* downloaded size of the file */
    public long downloaded() {

        return mDownloadedSize;
    }

    /* set the downloaded size */
    public void downloaded(long pDownloadedFileValue) {

        this.mDownloadedSize = pDownloadedFileValue;
    }

    /* list of chunks the file has */
    public List<DChunk> chunks() {

        return mDownloadChunks;
    }

    /* return the path of the file */
    public String path() {

        return mStrAbsolutePath;
    }

    /* type of the file */
    public DFileType type() {

        return mType;
    }

    public RandomAccessFile raf() {

        return mRAF;
    }

    /* move the file pointer to the given position */
    public void initializeChunkPosition(long pBeginPosition) throws IOException {

        // Throws NullPointerException unless initializeRAF() succeeded first.
        this.mRAF.seek(pBeginPosition);
    }

    /* write in the file */
    public void writeRAF(byte[] data, int offset, int count) throws IOException {
        
        // Writes at the current file pointer, so seek with initializeChunkPosition before each
        // chunk.
        this.mRAF.write(data, offset, count);
    }

    /* initialize the file */
    public void initializeRAF() {
        
        try {
            
            // "rw" creates the temp file if it is absent and keeps existing bytes, which allows
            // resuming.
            mRAF = new RandomAccessFile(mStrTempPath, mFStrPermissionFile);
        } catch (FileNotFoundException e) {
            
            // On failure the error is only printed and mRAF stays null; seek and write then throw
            // NullPointerException.
            e.printStackTrace();
        }
    }

    /* return the id in the database */
    public long idInDB() {

        return mIdInDB;
    }

    /* set the id in the database */
    public void idInDB(long pIdInDB) {

        // -1 from the builder means not yet stored.
        this.mIdInDB = pIdInDB;
    }

    /* set the stop flag */
    public void handleFileStop(DFileStop pStop) {

        this.mFileStop = pStop;
    }

    /* return the file state to stop */
    public DFileStop handleFileStop() {

        return mFileStop;
    }

    /**
     * Default stop flag is NOTSTOP and database id -1; size and downloaded length default to 0.
     */
    public static class Builder {

        // file url
        private String mStrDownloadUrl;

        // filename
        private String mStrFileName;

        // array of chunks to download
        private List<DChunk> mDownloadChunks = new ArrayList<DChunk>();

        // file absolute path
        private String mStrAbsolutePath;

        // file size in bytes
        private long mSize;

        // downloaded size in bytes
        private long mDownloadedLenght;

        // state of the download
        private DFileState mState;

        // type of the file
        private DFileType mType;

        // id in database 
        private long mIdInDB = -1;
        
        // stop flag of the download
        private DFileStop mFileStop = DFileStop.NOTSTOP;

        public Builder() {


        }

        /* set the url and derive the file name and type from it */
        public Builder downloadUrl(String pStrUrl) {

            // Name and type are derived from the url right away, so a later path() does not change
            // them.
            this.mStrDownloadUrl = pStrUrl;

            createFileName();
            
            fileType();
            
            return this;
        }

        public Builder idInDB(long pIdInDB) {

            this.mIdInDB = pIdInDB;

            return this;
        }

        public Builder size(long pSize) {

            this.mSize = pSize;

            return this;
        }

        public Builder downloadedLength(long pDownloadedLength) {

            this.mDownloadedLenght = pDownloadedLength;

            return this;
        }

        public Builder state(DFileState pState) {

            this.mState = pState;

            return this;
        }

        public Builder path(String pPath) {

            this.mStrAbsolutePath = pPath;

            return this;
        }

        public Builder handleFileStop(DFileStop pStop) {

            this.mFileStop = pStop;

            return this;
        }

        public DFileDownload build() {

            return new DFileDownload(this);
        }

        // auxiliaries methods
        private void createFileName() {

            // The name is all text after the last "/", query string included; a url ending in "/"
            // yields an empty name.
            mStrFileName = mStrDownloadUrl.substring(mStrDownloadUrl.lastIndexOf("/") + 1);
        }

        /* set the file type from the extension */
        private void fileType() {
        
            // With no dot, the whole file name is passed on as the extension.
            String tStrExtension = mStrFileName.substring(mStrFileName.lastIndexOf(".") + 1);
        
            mType = DUtilities.fileType(tStrExtension);
        }
    }

}
