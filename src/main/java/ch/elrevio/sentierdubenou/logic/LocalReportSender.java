/*
 * ACRA report sender that appends each crash report as text to crashReport.txt in the app's local
 * data folder. The constructor creates the folder and fixes the file. send remaps the report's
 * fields to string keys and writes them only while external storage is mounted. Exceptions raised
 * while opening or writing the file are caught and dropped, so a failed write leaves no report and
 * does not reach ACRA.
 */
package ch.elrevio.sentierdubenou.logic;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.acra.ACRA;
import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class LocalReportSender implements ReportSender {

	private final Map<ReportField, String> mMapping = new HashMap<ReportField, String>();
	private File file;

	public LocalReportSender(Context ctx) {
		// The mkdirs result is ignored; if the folder can't be created, the failure only appears
		// later, when FileWriter throws inside send's catch.
		String fileFolderPath = LogicHelper.baseFileFolderPathForLocalData(ctx);
		File dir = new File(fileFolderPath);
		dir.mkdirs();
		this.file = new File(dir, "crashReport.txt");
	}

	@Override
	public void send(CrashReportData report) throws ReportSenderException {

		// Append the report to the local file
		if (isExternalStorageWritable()) {
			Map<String, String> finalReport = remap(report);
			// Write
			try {
				// The true argument opens the file in append mode, so reports pile up in one file,
				// each preceded by a separator.
				final FileWriter filewriter = new FileWriter(this.file, true);
				BufferedWriter out = new BufferedWriter(filewriter);
				try {
					out.write("\r\n\r\n*********************************************\r\n\r\n");
					Set<Map.Entry<String, String>> set = finalReport.entrySet();
					Iterator<Map.Entry<String, String>> i = set.iterator();
					while (i.hasNext()) {
						Map.Entry<String, String> me = i.next();
						// Entries are written one after another with no line break between them,
						// in HashMap iteration order, which does not follow the configured field
						// order.
						out.write("[" + me.getKey() + "]=" + me.getValue());
					}
				} finally {
					// Also reached when a write throws, so the writer never stays open.
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Maps each report field to a string key, using mMapping when it holds one for the field.
	 */
	private Map<String, String> remap(Map<ReportField, String> report) {
		// The configured custom report content sets which fields are written; ACRA's default field
		// list is used when none is configured.
		ReportField[] fields = ACRA.getConfig().customReportContent();
		if (fields.length == 0) {
			fields = ACRAConstants.DEFAULT_REPORT_FIELDS;
		}

		final Map<String, String> finalReport = new HashMap<String, String>(report.size());
		for (ReportField field : fields) {
			// A field with no entry in mMapping is keyed by field.toString(); a field missing from
			// the report is stored with a null value.
			if (mMapping != null && mMapping.get(field) != null) {
				finalReport.put(mMapping.get(field), report.get(field));
			} else {
				finalReport.put(field.toString(), report.get(field));
			}
		}
		return finalReport;
	}

	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts as writable, so read-only or removed media return false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
}
