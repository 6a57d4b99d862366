package com.alvirex.download.models;

import com.alvirex.download.tools.DFileType;
import com.alvirex.download.tools.DUtilities;

import java.io.File;

/* hold the local files information */
public class DFile {

    // abs path
    private String mAbsolutePath;

    // file size in bytes
    private long mSize;

    /* last modified */
    private long mTimestamp;

    // file name
    private String mName;

    // checked state
    private boolean mIsChecked;

    // file type from the extension
    private DFileType mType;

    /**
     * Name and type come from path(); if path() was never called both are null.
     */
    public DFile(Builder pBuilder) {

        this.mAbsolutePath = pBuilder.mAbsolutePath;
        this.mSize = pBuilder.mSize;
        this.mTimestamp = pBuilder.mTimestamp;
        this.mName = pBuilder.mName;
        this.mIsChecked = pBuilder.mIsChecked;
        this.mType = pBuilder.mType;
    }

    // ------------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------------
    
    /* path of the file */
    public String path() {

        return mAbsolutePath;
    }

    /* return the file size */
    public long size() {

        return mSize;
    }

    /* return the last modified date */
    public long timestamp() {

        return mTimestamp;
    }

    /* file name */
    public String name() {

        return mName;
    }

    /* whether the file is checked */
    public boolean checked() {

        return mIsChecked;
    }

    /* set the checked state */
    public void checked(boolean pChecked) {

        mIsChecked = pChecked;
    }

    /* file type */
    public DFileType type() {

        return mType;
    }

    // ------------------------------------------------------------------------------
    // Builder
    // ------------------------------------------------------------------------------

    /* builder of the file */
    public static class Builder {

        // abs path
        private String mAbsolutePath;

        // file size in bytes
        private long mSize;

        /* last modified */
        private long mTimestamp;
        
        // file name
        private String mName;

        // default is false it is not checked
        private boolean mIsChecked = false;

        // file type from the extension
        private DFileType mType;

        /* set the absolute path of the file */
        public Builder path(String pStrPath) {

            // A null path throws NullPointerException on the next line.
            this.mAbsolutePath = pStrPath;

            // Name is the text after the last separator; with no separator, lastIndexOf gives -1
            // and the whole path is kept.
            mName = mAbsolutePath.substring(mAbsolutePath.lastIndexOf(File.separator) + 1);
            
            // Extension is the text after the last dot; "a/readme" with no dot passes the whole
            // name "readme" on.
            mType = DUtilities.fileType(mName.substring(mName.lastIndexOf(".") + 1));

            return this;
        }

        public Builder size(long pSize) {

            this.mSize = pSize;

            return this;
        }

        public Builder checked(boolean pBChecked) {

            mIsChecked = pBChecked;

            return this;
        }
        
        public Builder timestamp(long pTimestamp) {
        
            mTimestamp = pTimestamp;
            
            return this;
        }
        
        /**
         * Calling path() later on the same builder changes name and type too, as all three are set
         * together.
         */
        public DFile build() {

            return new DFile(this);
        }

    }
    
}
