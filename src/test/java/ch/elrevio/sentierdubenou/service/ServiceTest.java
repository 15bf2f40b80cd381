/*
 * Tests DownloadParser, ExternalApi and ApiCaller directly, with no screen and no server. Bodies
 * come from byte arrays through the stream form of parseJson. One listener both records the
 * exception a task reports and answers progress callbacks with the cancel flag.
 */
package ch.elrevio.sentierdubenou.service;

import ch.elrevio.sentierdubenou.common.DataContent;
import ch.elrevio.sentierdubenou.common.FileContent;
import ch.elrevio.sentierdubenou.common.ParameterData;
import ch.elrevio.sentierdubenou.logic.ITaskDone;
import ch.elrevio.sentierdubenou.logic.LogicHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest
{
    /**
     * taskDone completes this with the reported exception, so a test can wait for it with a
     * timeout.
     */
    private final CompletableFuture<Exception> failure = new CompletableFuture<>();
    private boolean cancel;

    private final ITaskDone listener = new ITaskDone()
    {
        public void taskDone(int taskId, Object result, Exception ex)
        {
            failure.complete(ex);
        }

        // The answer is the cancel flag; cancelledDownloadLeavesNoFile sets it true before
        // parsing.
        public Boolean progression(long value, long max)
        {
            return cancel;
        }
    };

    /**
     * Each call gets a fresh, uncancelled token, and the body's length is passed as the size.
     */
    private Object parse(CallKind kind, byte[] body, boolean chunked) throws Exception
    {
        CancelToken token = new CancelToken();
        token.cancelled = false;
        return DownloadParser.parseJson(RuntimeEnvironment.getApplication(), kind, new ByteArrayInputStream(body), chunked, listener, body.length, token);
    }

    @Test
    public void eachKindIsDecoded() throws Exception
    {
        assertEquals("a\nb", DownloadParser.parseJson(CallKind.COMPLETE_REQUEST, "a\nb"));
        ParameterData version = (ParameterData) parse(CallKind.LAST_DATA_VERSION,
                "{\"data\":\n{\"intParameter\":3}}".getBytes("UTF-8"), false);
        assertEquals(3, version.data.intParameter);
        DataContent content = (DataContent) parse(CallKind.CURRENT_DATA,
                "{\"data\":[{\"id\":4,\"title\":\"Arr\u00eat\"}]}".getBytes("UTF-8"), true);
        assertEquals("Arrêt", content.data.get(0).title);
        // a character whose bytes fall in two 32K blocks of a chunked reply
        String head = "{\"data\":[{\"id\":4,\"title\":\"";
        // head is 26 ASCII characters, so the run of a is BUFFER_SIZE - 27 long. The two UTF-8
        // bytes of ê then land at offsets BUFFER_SIZE - 1 and BUFFER_SIZE, one on each side of the
        // block edge.
        String title = new String(new char[DownloadParser.BUFFER_SIZE - 1 - head.length()]).replace('\0', 'a') + "\u00ea";
        content = (DataContent) parse(CallKind.CURRENT_DATA, (head + title + "\"}]}").getBytes("UTF-8"), true);
        assertEquals(title, content.data.get(0).title);
        // The body is longer than one buffer and only its last byte is non-zero, so the compare
        // shows the file was copied whole, end included.
        byte[] file = new byte[40000];
        file[39999] = 7;
        FileContent downloaded = (FileContent) parse(CallKind.DOWNLOAD_FILE, file, false);
        assertArrayEquals(file, Files.readAllBytes(Paths.get(downloaded.temporaryBinaryFile)));

        // A non-numeric type makes decoding fail with a message naming the call kind.
        Exception invalid = assertThrows(Exception.class, () -> DownloadParser.parseJson(CallKind.CURRENT_DATA, "{\"data\":[{\"type\":\"x\"}]}"));
        assertTrue(invalid.getMessage().startsWith("Invalid JSON in DownloadParser.decodeKind() : CURRENT_DATA"));
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception
    {
        cancel = true;
        FileContent downloaded = (FileContent) parse(CallKind.DOWNLOAD_FILE, new byte[40000], false);
        assertNull(downloaded.temporaryBinaryFile);
        // The temporary file's folder must be empty afterwards, so a stopped download leaves
        // nothing behind.
        assertEquals(0, LogicHelper.tempFile(RuntimeEnvironment.getApplication()).getParentFile().list().length);
    }

    @Test
    public void urlsPerKind() throws Exception
    {
        String file = "http://trail.example/data/Videos/moulin.mp4";
        // File kinds use the given URL unchanged, while data kinds build theirs from the API base,
        // with the language in the query for CURRENT_DATA.
        assertEquals(file, ExternalApi.BuildCallUrl(CallKind.COMPLETE_REQUEST, "fr", file));
        assertEquals(file, ExternalApi.BuildCallUrl(CallKind.DOWNLOAD_FILE, "fr", file));
        assertEquals("http://api.example/api/api/parameter/1?json=true", ExternalApi.BuildCallUrl(CallKind.LAST_DATA_VERSION, "fr"));
        assertEquals("http://api.example/api/api/values?lang=de&json=true", ExternalApi.BuildCallUrl(CallKind.CURRENT_DATA, "de"));
    }

    @Test
    public void uploadReportsTheMissingPostBody() throws Exception
    {
        // LAST_DATA_VERSION has no post body; upload reports this through taskDone, and the test
        // waits up to 10 seconds for it.
        new ApiCaller(RuntimeEnvironment.getApplication(), 1, listener, CallKind.LAST_DATA_VERSION, "fr").upload();
        Exception ex = failure.get(10, TimeUnit.SECONDS);
        assertTrue(ex.getMessage(), ex.getMessage().startsWith("CallKind not defined in ExternalApi.BuildCallPostBody()"));
    }
}
