// Stand-in for Android's AndroidHttpClient, gone from the platform after API 22: hands the requests
// to Apache HttpClient 4.5, honouring the JVM's proxy settings (http.proxyHost/http.proxyPort).
// Plain http only (the code's URLs are): the SDK jar's older org.apache.http.conn.ssl classes,
// found first on the classpath, break HttpClient 4.5's SSL socket factory.
package android.net.http;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class AndroidHttpClient
{
    private final CloseableHttpClient client;

    private AndroidHttpClient(CloseableHttpClient client)
    {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent)
    {
        // The platform class also sets 60-second connect and socket timeouts; none are set here.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        return new AndroidHttpClient(HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent)
                .setConnectionManager(connections).build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException
    {
        return client.execute(request);
    }

    @SuppressWarnings("deprecation")
    public ClientConnectionManager getConnectionManager()
    {
        return client.getConnectionManager();
    }

    public void close()
    {
        try
        {
            client.close();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
