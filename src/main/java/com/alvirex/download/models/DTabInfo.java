package com.alvirex.download.models;

import android.app.ActionBar;
import android.os.Bundle;

import com.alvirex.download.control.DDownloadController;
import com.alvirex.download.fragments.generic.DDataSource;

/* hold the tab information */
public class DTabInfo {

    // controller
    public DDownloadController mController;

    // datasource
    public DDataSource mDataSource;

    // tab
    public ActionBar.Tab mTab;

    // fragment class
    public Class<?> mClass;

    // bundle
    public Bundle mData;

    /* set the values from the builder */
    public DTabInfo(DTabBuilder pBuilder) {

        // Public fields that carry one tab's fragment class, arguments, controller and data
        // source.
        this.mDataSource = pBuilder.mDataSource;
        this.mController = pBuilder.mController;
        this.mTab = pBuilder.mTab;
        this.mData = pBuilder.mData;
        this.mClass = pBuilder.mClass;
    }

    // ----------------------------------------------------------
    // Builder
    // ----------------------------------------------------------

    public static class DTabBuilder {

        // controller
        private DDownloadController mController;

        // datasource
        private DDataSource mDataSource;

        // tab
        private ActionBar.Tab mTab;

        // fragment class
        private Class<?> mClass;

        // bundle
        private Bundle mData;

        public DTabBuilder() {

        }

        /* build the tab info */
        public DTabInfo build() {

            // Nothing is required; unset fields stay null in the built DTabInfo.
            return new DTabInfo(this);
        }

        /* set the datasource */
        public DTabBuilder dataSource(DDataSource pDataSource) {

            this.mDataSource = pDataSource;

            return this;
        }

        /* set the controller */
        public DTabBuilder controller(DDownloadController pController) {

            this.mController = pController;

            return this;
        }

        /* set the tab */
        public DTabBuilder tab(ActionBar.Tab pTab) {

            this.mTab = pTab;

            return this;
        }

        /* set the bundle */
        public DTabBuilder bundle(Bundle pBundle) {

            this.mData = pBundle;

            return this;
        }

        /* set the fragment class */
        public DTabBuilder classFragment(Class<?> pClass) {

            this.mClass = pClass;

            return this;
        }
    }
}
