/*
 * Application object holding app-wide data shared between components: the loaded content, its
 * version parameter and language, and whether an update check has run. At startup it initialises
 * ACRA in silent mode and routes crash reports to LocalReportSender in place of the default
 * sender.
 */
package ch.elrevio.sentierdubenou.logic;

import android.app.Application;

import ch.elrevio.sentierdubenou.common.DataContent;
import ch.elrevio.sentierdubenou.common.Parameter;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.ReportSender;

@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.SILENT)
public class SentierDuBenouApp extends Application
{
    /**
     * volatile, so a value written on one thread is seen by the others.
     */
    public volatile DataContent dataContent = null;
    public volatile Parameter dataVersionParameter = null;

    public volatile String dataVersionLanguage = null;
    public volatile Boolean dataUpdateChecked = false;


    public SentierDuBenouApp()
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        ACRA.init(this);
        ReportSender sender = new LocalReportSender(this);
        ACRA.getErrorReporter().setReportSender(sender);
    }
}
