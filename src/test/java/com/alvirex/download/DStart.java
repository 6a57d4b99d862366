package com.alvirex.download;

import com.alvirex.download.models.DFile;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.tools.adapters.DViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: Robolectric stands in for the device. Run with
 * mvn test -Dtest=DStart -Durls="URL ..." ; each URL is entered in the Add dialog, the downloads
 * run to their end (at most 5 minutes), then both tabs are printed and saved under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DStart {

    @Test
    public void start() throws Exception {

        final DHost tHost = new DHost();
        // An unset or blank urls property splits into one empty string, which the check below
        // skips.
        for (String tStrUrl : System.getProperty("urls", "").trim().split("\\s+")) {
            if (!tStrUrl.isEmpty()) {
                tHost.add(tStrUrl);
            }
        }
        // Waits until nothing is left downloading, or for at most 300000 ms, the 5-minute limit.
        tHost.drain(() -> tHost.downloading().isEmpty(), 300000);

        // Anything still listed here did not finish within the limit.
        for (DFileDownload tFile : tHost.downloading()) {
            System.out.println("downloading: " + tFile.name() + " " + tFile.state() + " " + tFile.downloaded() + "/" + tFile.size());
        }
        for (DFile tFile : tHost.downloaded()) {
            System.out.println("downloaded: " + tFile.name() + " " + tFile.size() + " bytes");
        }
        tHost.screenshot(DViewPagerAdapter.DOWNLOADING_TAB_INDEX, new File("target/downloading.png"));
        tHost.screenshot(DViewPagerAdapter.DOWNLOADED_TAB_INDEX, new File("target/downloaded.png"));
    }
}
