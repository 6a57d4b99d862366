package com.alvirex.download.models;

import com.alvirex.download.tools.DFileState;

import java.io.Serializable;

/* model that will hold the downloaded fragments from the file */
public class DChunk implements Serializable {

    // chunk id
    private int mChunkId;

    // chunk position
    private long mChunkBegin;

    // chunk size
    private long mChunkSize;

    // chunk downloaded
    private long mChunkDownloaded;

    // chunk initial position
    private long mChunkBeginInitial;

    // chunk total downloaded
    private long mChunkTotalDownloaded;

    // chunk file path
    private String mStrAbsolutePath;

    // chunk state
    private DFileState mState;

    // chunk position end
    private long mChunkEnd;

    // back reference to the parent file
    private DFileDownload mFile;

    // id in the database
    private long mIDInDB;


    /* set the elements to build the chunks file in the builder */
    public DChunk(Builder pBuilder) {

        // The builder's start position fills both the current begin and, separately, the initial
        // begin; begin moves as data arrives, beginInitial does not.
        this.mChunkId = pBuilder.mChunkId;
        this.mChunkBegin = pBuilder.mChunkStart;
        this.mChunkSize = pBuilder.mChunkSize;
        this.mChunkDownloaded = pBuilder.mChunkDownloaded;
        this.mStrAbsolutePath = pBuilder.mStrAbsolutePath;
        this.mState = pBuilder.mState;
        this.mChunkEnd = pBuilder.mChunkEnd;
        this.mFile = pBuilder.mFile;
        this.mChunkBeginInitial = pBuilder.mChunkBeginInitial;
        this.mIDInDB = pBuilder.mIDInDB;
        this.mChunkTotalDownloaded = pBuilder.mChunkTotalDownloaded;
    }

    /* return the id of the chunk */
    public int id() {

        return mChunkId;
    }

    /* return the current begin position of the chunk */
    public long begin() {

        return mChunkBegin;
    }

    /* set the new begin position */
    public void begin(long pBeginPosition) {

        // Moving begin forward records resume progress; beginInitial keeps the original start.
        this.mChunkBegin = pBeginPosition;
    }

    /**
     * The start position the chunk was created with, unchanged by begin(long).
     */
    public long beginInitial() {

        return mChunkBeginInitial;
    }

    /* return the size of the chunk */
    public long size() {

        return mChunkSize;
    }

    /* return the size that is downloaded of the chunk */
    public long downloaded() {

        return mChunkDownloaded;
    }

    /* return the state of the chunk */
    public DFileState state() {

        return mState;
    }

    /* set the state */
    public void state(DFileState pState) {

        this.mState = pState;
    }

    /* return the end position of the chunk */
    public long end() {

        return mChunkEnd;
    }

    /* return the chunk file path */
    public String path() {

        return mStrAbsolutePath;
    }

    /* return the parent file */
    public DFileDownload file() {

        return mFile;
    }

    /*
     * set the downloaded size of the chunk
     */
    public void downloaded(long pDownloadedChunkValue) {

        // Bytes done in this chunk; totalDownloaded is tracked apart from this value.
        this.mChunkDownloaded = pDownloadedChunkValue;
    }

    /*
     * set the id in the database
     */
    public void idINDB(long pId) {

        // The builder default of -1 means the chunk has no database row yet.
        this.mIDInDB = pId;
    }

    /*
     * return the id in db
     */
    public long idINDB() {

        return mIDInDB;
    }

    /*
     * the parent file
     */
    public void file(DFileDownload pFile) {

        // Back reference; keep it consistent with the parent's chunks() list.
        this.mFile = pFile;
    }

    /* return the total downloaded */
    public long totalDownloaded() {

        return mChunkTotalDownloaded;
    }

    /* set the total downloaded */
    public void totalDownloaded(long tChunkTotalDownloaded) {

        this.mChunkTotalDownloaded = tChunkTotalDownloaded;
    }

    /* builder to set the elements that will make the chunk download properties set */
    public static class Builder {

        // chunk id
        private int mChunkId;

        // chunk position begin
        private long mChunkStart;

        // chunk size
        private long mChunkSize;

        // chunk downloaded size
        private long mChunkDownloaded = 0;

        // chunk position initial beginning
        private long mChunkBeginInitial;

        // chunk total downloaded
        private long mChunkTotalDownloaded = 0;

        // chunk absolute path
        private String mStrAbsolutePath;

        // chunk state
        private DFileState mState;

        // chunk position end
        private long mChunkEnd;

        // back reference to the parent file
        private DFileDownload mFile;
        
        // id in database
        private long mIDInDB = -1;

        /**
         * Fields not set keep their defaults: downloaded and totalDownloaded 0, idINDB -1, the
         * rest zero or null.
         */
        public Builder id(int pChunkId) {

            this.mChunkId = pChunkId;

            return this;
        }

        public Builder initialBeginning(long pBegin) {

            this.mChunkBeginInitial = pBegin;

            return this;
        }

        public Builder totalDownloaded(long pValue) {

            this.mChunkTotalDownloaded = pValue;

            return this;
        }

        public Builder beginPosition(long pChunkBeginning) {

            this.mChunkStart = pChunkBeginning;

            return this;
        }

        public Builder size(long pChunkSize) {

            this.mChunkSize = pChunkSize;

            return this;
        }

        public Builder downloaded(long pChunkDownloaded) {

            this.mChunkDownloaded = pChunkDownloaded;

            return this;
        }

        public Builder path(String pStrPath) {

            this.mStrAbsolutePath = pStrPath;

            return this;
        }

        public Builder state(DFileState pState) {

            this.mState = pState;

            return this;
        }

        public Builder end(long pEndPosition) {

            this.mChunkEnd = pEndPosition;

            return this;
        }

        public Builder file(DFileDownload pFile) {

            this.mFile = pFile;

            return this;
        }

        public Builder idINDB(long pId) {

            this.mIDInDB = pId;

            return this;
        }

        /* build the chunk with the values set in the builder */
        public DChunk build() {

            // No checks are made here, so begin, end and size are not checked against each other.
            return new DChunk(this);
        }

    }
}
